package ru.obvatro.www.vodeksp

/**
 * Stand-in for the ibox card reader (a device, not available here): no reader is ever connected,
 * so every payment ends in the failure action.
 */
class IboxCardReader {
    fun provestiPlatezh(summa: String, uspeh: () -> Unit, oshibka: () -> Unit) {
        MainActivity.vLogOsh("ibox: считыватель карт не подключен, платеж на $summa не проведен")
        oshibka()
    }
}

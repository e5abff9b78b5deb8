/*
 * Builds the confirmation query for a finished order into tekzaprosVZ and sends it by GET until
 * the server answers 200, at most twice. The results go into estpodtv and kodotv, which
 * markVypZakDone reads after joining this job.
 */
package ru.obvatro.www.vodeksp

import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * Фоновая отправка подтверждения выполнения заказа id_rn на сервер,
 * до 2 попыток до получения кода 200, с паузой 5 * sekund после неудачной.
 */
suspend fun sendVypZakConfirmation(
    activity: MainActivity,
    idRn: Ref.ObjectRef<String>,
    sledzak: Ref.ObjectRef<String>,
    estpodtv: Ref.BooleanRef,
    kodotv: Ref.IntRef,
) {
    // tekzaprosVZ is set before any sending because markVypZakDone adds it to spisNeotprVZ when
    // confirmation fails.
    activity.tekzaprosVZ = DatabaseHelper.sostzaprosVZ(
        activity.vodlogin,
        idRn.element,
        activity.tip4eka.toString(),
        activity.zf_summaPoluch,
        activity.zf_taraPoluch,
        activity.zf_novkolvo,
        activity.zf_novsum,
        activity.zf_isprShirota,
        activity.zf_isprDolgota,
        activity.scan_spisokKodov,
        sledzak.element
    )
    activity.spisokKodovTekSmeny = activity.spisokKodovTekSmeny + " " + activity.scan_spisokKodov

    var sCount = 0
    while (!estpodtv.element && sCount < 2) {
        try {
            val url = URL(
                "http://" + activity.vodip + ":" + activity.vodport + "/action=vypz&id_rn="
                    + activity.tekzaprosVZ
            )
            // This is counted before connecting, so a failed connection still uses up one of the
            // two attempts.
            sCount++
            with(url.openConnection() as HttpURLConnection) {
                setRequestProperty("Connection", "close")
                readTimeout = 5000
                connectTimeout = 5000
                // Reading responseCode sends the GET. For example, a 404 leaves estpodtv false,
                // which triggers the pause and a second attempt.
                kodotv.element = responseCode
                estpodtv.element = (kodotv.element == 200)
                disconnect()
                if (!estpodtv.element) {
                    Thread.sleep(5 * activity.sekund)
                    MainActivity.vLog("есть подтверждение выполнения заказа")
                }
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}

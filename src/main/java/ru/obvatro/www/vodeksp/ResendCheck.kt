package ru.obvatro.www.vodeksp

import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

/**
 * Повторный запрос копии чека по записи arr4ekov[i] вида "id_rn=tip4eka";
 * при ошибке выставляет [estosh].
 */
suspend fun resendCheck(
    tek4ek: Ref.ObjectRef<Array<String>>,
    arr4ekov: Array<String>,
    i: Int,
    activity: MainActivity,
    estosh: Ref.BooleanRef,
) {
    try {
        // An entry without "=" yields one element, so index 1 throws and sets estosh.
        tek4ek.element = arr4ekov[i].split("=").toTypedArray()
        activity.zaproskopii4eka(tek4ek.element[0], tek4ek.element[1])
    } catch (e: Exception) {
        estosh.element = true
    }
    // Waits 500 ms after every entry, whether or not it failed.
    delay(500)
}

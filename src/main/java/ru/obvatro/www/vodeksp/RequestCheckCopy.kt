/*
 * Requests a copy of the check whose id is held in idRn, and turns any failure into a log line.
 */
package ru.obvatro.www.vodeksp

import kotlin.jvm.internal.Ref

/**
 * Запрос копии чека id_rn;
 * только для tip4eka 1/10/2 при vodKKM == 3.
 */
suspend fun requestCheckCopy(activity: MainActivity, idRn: Ref.ObjectRef<String>) {
    try {
        // tip4eka is read once, so the type that is tested is the same type that is sent.
        val t = activity.tip4eka
        if ((t == 1 || t == 10 || t == 2) && activity.vodKKM == 3) {
            activity.zaproskopii4eka(idRn.element, t.toString())
        }
    } catch (e: Exception) {
        MainActivity.vLogOsh("Ошибка запроса копии чека ${idRn.element} $e")
    }
}

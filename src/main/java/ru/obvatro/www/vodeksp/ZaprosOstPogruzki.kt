/*
 * Repeatedly asks the activity to check readiness, pausing while a request is running.
 */
package ru.obvatro.www.vodeksp

import kotlin.jvm.internal.Ref

suspend fun zaprosOstPogruzki(hodov:Ref.IntRef, activity: MainActivity) {
    // If hodov already starts at 10, no polling happens.
    while (!MainActivity.ostatkiGotovy && hodov.element < 10) {
        if (MainActivity.idetZaprosOst) {
            Thread.sleep(6 * activity.sekund)
        }
        hodov.element++
        activity.ostatkiGotovyIliNet()
    }
}

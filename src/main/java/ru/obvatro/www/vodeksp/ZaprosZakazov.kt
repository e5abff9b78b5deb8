/*
 * Polls the server for orders over HTTP and hands each non-empty reply line other than "OK" to
 * obrOtvet. On failure it logs the error and sets estosh, clears tekspisokPoluch once three
 * minutes pass without a refresh, and then pauses.
 */
package ru.obvatro.www.vodeksp

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/** Запрос списка заказов у сервера. Каждая строка ответа, кроме "OK" и пустых, передаётся в obrOtvet.
 * При ошибке соединения через 3 минуты без обновления сбрасывается tekspisokPoluch.
*/

suspend fun MainActivity.zaprosZakazov(adres: Ref.ObjectRef<String>, tekvrem: Ref.LongRef) {
    // Only the login and password are URL-encoded; the URL is written into adres so the caller can
    // see it.
    adres.element="http://$vodip:$vodport/action=novz&login=${URLEncoder.encode(vodlogin, "UTF-8")}&pass=${URLEncoder.encode(vodpass, "UTF-8")}&ver=83&poluch=$tekspisokPoluch&otp4eki=$spisokpodtv4ekov"
    val url = URL(adres.element)
    val conn = url.openConnection() as HttpURLConnection
    try {
        conn.readTimeout = 10000//милисекунды
        conn.connectTimeout = 5000//милисекунды
        conn.inputStream.bufferedReader().use {
            it.lineSequence().forEach { line ->
                if (line != "OK" && line != "") {
                    obrOtvet(line)
                }
            }
        }
} catch (e: Exception) {
        val report = e.toString()
        Oshibka("Исключение при " + adres.element + " - " + report)
    estosh = true
    conn.disconnect()
    tekvrem.element = System.currentTimeMillis()
    // For example, if the last refresh was four minutes ago, 4 exceeds 3 minutes, so
    // tekspisokPoluch is emptied and the timer restarts.
    if ((tekvrem.element - posledobnsp > 3 * minut)) {
        tekspisokPoluch = ""
        posledobnsp = tekvrem.element
    }
    delay(2 * sekund)
}
}

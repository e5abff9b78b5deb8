/*
 * Sends a request to the URL in zapros with one-second timeouts, does nothing when zapros or vodip
 * is empty, and logs any exception through vLogOsh instead of throwing.
 */
package ru.obvatro.www.vodeksp

import java.net.HttpURLConnection
import java.net.URL
import ru.obvatro.www.vodeksp.MainActivity.Companion.vLogOsh

fun MainActivity.mttZvonok(zapros: String) {
    if ((zapros != "") && (vodip != "")) {
        try {
            val url = URL(zapros)
            val conn = url.openConnection() as HttpURLConnection;
            conn.readTimeout = 1000;
            conn.connectTimeout = 1000;
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            conn.setRequestProperty("Connection", "close");
            // Reading responseCode is what sends the request; the body is never read.
            conn.responseCode
            conn.disconnect()
        } catch (ex: Exception) {
            val report = ex.toString();
            vLogOsh("Исключение при попытке звонка через API $report запрос $zapros");
        }
    }
}

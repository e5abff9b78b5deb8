package ru.obvatro.www.vodeksp

import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * POST-отправка текста [tekstOstatki] по адресу [zapros];
 * ошибка передаётся в Oshibka(...).
 */
suspend fun sendKkmPropsRequest(zapros: String, tekstOstatki: String, activity: MainActivity) {
    try {
        with(URL(zapros).openConnection() as HttpURLConnection) {
            readTimeout = 5000
            connectTimeout = 5000
            requestMethod = "POST"
            doInput = true
            // doOutput has to be set before outputStream is requested, or writing the body throws.
            doOutput = true
            val outBOS = BufferedOutputStream(this.outputStream)
            // The body is encoded as UTF-8.
            val writer = BufferedWriter(OutputStreamWriter(outBOS, "UTF-8"))
            writer.write(tekstOstatki)
            writer.flush()
            writer.close()
            outBOS.close()
            responseCode // the buffered request goes out only when the response is read
        }
    } catch (ex: Exception) {
        // Any failure, including a 5 s timeout, goes to Oshibka and is not thrown.
        val report = ex.toString()
        activity.Oshibka("Исключение в запросе свойств ККМ у сервера $report")
    }
}

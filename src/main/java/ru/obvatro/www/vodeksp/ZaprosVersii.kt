package ru.obvatro.www.vodeksp

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/** Проверка версии */
suspend fun zaprosVersii(zapros:String, activity:MainActivity) {
    try {
        val url = URL(zapros) // URL-адрес
        val conn = url.openConnection() as HttpURLConnection // Открытие подключения
        conn.readTimeout = 5000 // Таймаут на прочтение информации
        conn.connectTimeout = 3000 // Таймаут на подключение
        var s: String?

        // Обработка ответа:
        val `in` = BufferedReader(InputStreamReader(conn.inputStream, "utf-8")) // Получение данных
        // With an empty response, vodVer keeps its previous value.
        while (`in`.readLine().also { s = it } != null) {
            // The last line wins. A non-numeric line throws, leaving the value parsed from earlier
            // lines.
            activity.vodVer = Integer.parseInt(s!!)
        }

        // Закрытие соединения:
        `in`.close()
        conn.disconnect()
    } catch (ex: Exception) {
        // Обработка ошибки:
        activity.Oshibka("Исключение в запросе номера версии у сервера " + ex.toString())
    }
}

/*
 * Sends a request whose body is ignored and records in estosh whether it failed, counting each
 * failure; nothing is sent when zapros or vodip is empty.
 */
package ru.obvatro.www.vodeksp

import java.net.HttpURLConnection
import java.net.URL

suspend fun zaprosKServeru(zapros:String, activity:MainActivity) {

    if (zapros != "" && activity.vodip != ""){
        try {
            // Установка соединения:
            val conn = URL(zapros).openConnection() as HttpURLConnection
            conn.readTimeout = 5000 // Таймаут на прочтение информации
            conn.connectTimeout = 1000 // Таймаут на подключение
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
            conn.setRequestProperty("Connection", "close") // поведение после запроса

            // Получение ответа:
            conn.responseCode
            conn.disconnect()

            activity.estosh = false
        }
        catch (ex: Exception){
            MainActivity.vLogOsh("Исключение в запросе к серверу " + ex.toString() + " запрос " + zapros)
            activity.estosh = true
            // Success clears estosh but never lowers this count.
            activity.kolvoOshibok++
        }
    }
}

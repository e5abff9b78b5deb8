package ru.obvatro.www.vodeksp

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/** Запрос токена у банка */
suspend fun zaprosTokenaSber(url: URL, activity: MainActivity){
    try {
        val conn = url.openConnection() as HttpURLConnection // Открытие подключения
        conn.readTimeout = 1000 // Таймаут на прочтение информации
        conn.connectTimeout = 1000 // Таймаут на подключение

        val inputStream: InputStream = conn.inputStream
        // Lines are appended to the token already held, so it should be empty before the call.
        BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader ->
            reader.lineSequence().forEach { line ->
                activity.tokenGarvera += line
            }
        }
        // Drops the "Bearer " prefix and surrounding whitespace, leaving the bare token.
        activity.tokenGarvera = activity.tokenGarvera.replace("Bearer ", "").trim()
        activity.tokenBankTime = System.currentTimeMillis()
        // A token shorter than 5 characters throws here and goes to the catch, which clears it.
        val uchastok : String = activity.tokenGarvera.substring(1,5)
        activity.vIstoriju("Получен токен эвотора " + uchastok + "...")
    } catch (e: Exception){
        activity.tokenGarvera = "" // неполный токен не остаётся до следующего запроса
        MainActivity.vLogOsh("Исключение в запросе токена Эвотор " + e.toString())
    }
}

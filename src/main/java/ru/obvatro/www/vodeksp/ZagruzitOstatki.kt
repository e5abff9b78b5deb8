/*
 * Downloads a text response, passes each line to the activity split on "#", and reports through
 * rez whether adding it succeeded; any exception is reported and sets rez to false.
 */
package ru.obvatro.www.vodeksp

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref

suspend fun zagruzitOstatki(zapros:String, rez:Ref.BooleanRef, activity:MainActivity){
    try {
        val url = URL(zapros) // URL-адрес
        val conn = url.openConnection() as HttpURLConnection // Открытие подключения
        conn.readTimeout = 5000 // Таймаут на прочтение информации
        conn.connectTimeout = 3000 // Таймаут на подключение

        var s:String?
        var z:Array<String>

        // Обработка ответа:
        val `in` = BufferedReader(InputStreamReader(conn.inputStream, "utf-8")) // Получение данных
        // rez keeps only the last line's result, and an empty response leaves it as the caller set
        // it.
        while (`in`.readLine().also { s = it } != null) {
            // For example, "a#b#c" becomes three fields.
            z = s!!.split("#").toTypedArray()
            rez.element = activity.dobavitOstTovara(z)
        }

        // Закрытие соединения:
        `in`.close()
        conn.disconnect()
    } catch (ex: Exception) {
        // Обработка ошибки:
        activity.Oshibka("Исключение в запросе остатков у сервера " + ex.toString())
        rez.element = false
    }
}

/*
 * Fetches cash register settings from the given request URL, splits each reply line on "#" and
 * passes the fields to poluchitParamKKM. Any exception is logged through Oshibka.
 */
package ru.obvatro.www.vodeksp

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

// запрос свойств используемого ККМ у сервера
suspend fun MainActivity.zaprosparamKKM(zapros: String) {
    try {
        val url = URL(zapros)
        val conn = url.openConnection() as HttpURLConnection
        conn.readTimeout = 5000//милисекунды
        conn.connectTimeout = 3000//милисекунды
        val br = BufferedReader(InputStreamReader(conn.inputStream, "utf-8"))
        var line: String?
        while (br.readLine().also { line = it } != null) {
            val nastr = line!!.split(Regex("#")).toTypedArray()
            poluchitParamKKM(nastr)
        }
        br.close()
        conn.disconnect()
        // Holds the calling thread for 10 seconds after a full read; this is skipped when an
        // exception occurs.
        Thread.sleep(10000)
    } catch (ex: Exception) {
        val report = ex.toString()
        Oshibka("Исключение в запросе свойств ККМ у сервера " + report)
    }
}

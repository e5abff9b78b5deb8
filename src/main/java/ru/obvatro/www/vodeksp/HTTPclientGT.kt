/*
 * Sends one HTTP request to a server that may be reachable at up to three configured addresses,
 * trying each one in turn until one returns 200 or 201. getIPsToTry builds the order of attempts,
 * putting first the address that last succeeded. executeServerRequest records each successful
 * address in _tekIP, so later calls try it first. Failures are reported through logFunction rather
 * than thrown, and the caller gets null when no address answers.
 */
package ru.obvatro.www.vodeksp

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class HTTPclientGT(
    private val name: String,
    var vodip: String,
    var vodip2: String,
    var vodip3: String,
    var vodport: String,
    private val protocol: String = "http://",
    private val logFunction: (String) -> Unit
) {

    /**
     * Holds the last address that returned 200 or 201; stays null until the first success.
     */
    private var _tekIP: String? = null
    var CONNECT_TIMEOUT_MS: Int = 3000
    var READ_TIMEOUT_MS: Int = 5000

    private fun getIPsToTry(): List<String> {
        var fallbackIps = listOfNotNull(
            vodip.takeIf { it.isNotEmpty() },
            vodip2.takeIf { it.isNotEmpty() },
            vodip3.takeIf { it.isNotEmpty() }
        )
        // Moves _tekIP to the front without duplicating it; with vodip="a", vodip2="b", vodip3=""
        // and _tekIP="b", the result is ["b","a"].
        if (!_tekIP.isNullOrEmpty()) {
            fallbackIps = fallbackIps.filter { it != _tekIP }
            fallbackIps = listOf(_tekIP!!) + fallbackIps
        }
        return fallbackIps
    }

    /**
     * _tekIP is not changed here, so an earlier successful address is still tried first even if it
     * is not among these three.
     */
    fun setIP(ip: String, ip2: String = "", ip3: String) {
        vodip = ip
        vodip2 = ip2
        vodip3 = ip3
    }

    /**
     * Основной метод для запросов
     */
    suspend fun executeServerRequest(
        komanda: String,
        getParams: String = "",
        postBody: String? = null
    ): String? {
        val ipsToTry = getIPsToTry()
        if (ipsToTry.isEmpty()) {
            logFunction("HTTPclient: no IP-adresses $name")
            return null
        }

        // For komanda "x": getParams "id=5" gives "/?action=x&id=5", "&id=5" is appended
        // unchanged, and "" gives "/?action=x". A one-character getParams gets no "&" because the
        // check needs a length above 1.
        var polnkomanda = "/?action=$komanda"
        if (getParams.length > 1 && !getParams.startsWith("&")) polnkomanda += "&"
        polnkomanda += getParams

        for (ip in ipsToTry) {
            try {
                val urlStr = protocol + ip + ":" + vodport + polnkomanda
                val url = URL(urlStr)
                val conn = url.openConnection() as HttpURLConnection
                // Any non-null postBody, even an empty one, makes the request a POST.
                conn.requestMethod = if (postBody != null) "POST" else "GET"
                conn.connectTimeout = CONNECT_TIMEOUT_MS
                conn.readTimeout = READ_TIMEOUT_MS

                if (postBody != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    val wr = OutputStreamWriter(conn.outputStream, "UTF-8")
                    wr.write(postBody)
                    wr.flush()
                    wr.close()
                } else {
                    conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                }

                val responseCode = conn.responseCode

                // Проверяем на 200 и 201 (успех)
                if (responseCode == 200 || responseCode == 201) {
                    val reader = BufferedReader(InputStreamReader(conn.inputStream, "UTF-8"))
                    val response = StringBuilder()
                    var line: String?
                    try {
                        while (reader.readLine().also { line = it } != null) {
                            // Each line gets a trailing newline, and trimEnd below removes the
                            // last one (along with any other trailing whitespace).
                            response.append(line).append("\n")
                        }
                    } catch (e: Throwable) {
                        reader.close()
                        throw e
                    }
                    reader.close()
                    conn.disconnect()

                    // Logs only when the successful address changes, not on every request.
                    if (ip != _tekIP) {
                        _tekIP = ip
                        logFunction("$komanda - uspeh $ip $name")
                    }
                    return response.toString().trimEnd()
                } else {
                    logFunction("$komanda $ip: response code $responseCode $name $urlStr")
                    // Пытаемся получить тело ошибки
                    try {
                        val errorStream = conn.errorStream
                        if (errorStream != null) {
                            val reader = BufferedReader(InputStreamReader(errorStream, "UTF-8"))
                            val errorResponse = reader.readText()
                            reader.close()
                            logFunction("$komanda $ip: error response: $errorResponse $name")
                        }
                    } catch (e: Exception) {
                        // Игнорируем
                    }
                    conn.disconnect()
                }
            } catch (e: Exception) {
                logFunction("$protocol$ip:$vodport$polnkomanda  error $ip: ошибка $e  $name")
            }
        }

        // Reached only when every address failed.
        logFunction("$komanda - all addresses are unavailable: $ipsToTry  $name")
        return null
    }
}

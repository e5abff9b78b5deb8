/*
 * Polls a URL and looks for a line starting with GOTOVO. When it finds one, it sets ostatkiGotovy,
 * loads the data through zagruzitOstatki, and returns true. idetZaprosOst is true while the
 * request runs and is cleared on both success and failure.
 */
package ru.obvatro.www.vodeksp

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import ru.obvatro.www.vodeksp.MainActivity.Companion.idetZaprosOst
import ru.obvatro.www.vodeksp.MainActivity.Companion.ostatkiGotovy
import ru.obvatro.www.vodeksp.MainActivity.Companion.vLog

//корутина для запроса на готовность остатков
suspend fun MainActivity.ostatkiGotovyIliNet(zapros:String):Boolean {
    var rez=false;
    try {
        val url = URL(zapros)
        val conn = url.openConnection() as HttpURLConnection;
        idetZaprosOst = true;
        conn.readTimeout = 5000;
        conn.connectTimeout=3000;
        // Getting inputStream sends the request; an HTTP error status throws here and ends in the
        // catch.
        val inputStream = conn.inputStream

        val reader = BufferedReader(InputStreamReader(inputStream, "utf-8"));
        while (true) {
            val line: String? = reader.readLine();
            if (line == null) break;
            if (line.startsWith("GOTOVO")) {
                rez=true;
                ostatkiGotovy = true;
                vLog("остатки готовы");
                break;
            }
        }
        reader.close()
        conn.disconnect()
        // Runs after the connection closes; if zagruzitOstatki throws, the catch resets rez to
        // false.
        if (rez) {zagruzitOstatki(); ostatkiGotovy=true;}
        idetZaprosOst=false;
    } catch (e: Exception) {
        val report = e.toString()
        Oshibka("Исключение в запросе готовности остатков $report")
        rez=false;
        idetZaprosOst=false;
    }
    return rez;
}

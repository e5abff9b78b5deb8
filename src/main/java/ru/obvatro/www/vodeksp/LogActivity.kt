/*
 * Shows the protokol table as an HTML list in a WebView and copies it to the clipboard. onCreate
 * opens a readable database through DatabaseHelper, finds the views and calls pro4itatLog. That
 * method reads each row ordered by vrem, builds the text into tekstLoga, copies it, and loads it
 * into logWV on the UI thread. The copy button puts tekstLoga on the clipboard again.
 */
package ru.obvatro.www.vodeksp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class LogActivity : AppCompatActivity() {
    var databaseHelper: DatabaseHelper? = null
    var db: SQLiteDatabase? = null
    var logWV: WebView? = null

    var tekstLoga: String = ""
    val scopeIO = CoroutineScope(Dispatchers.IO)

    fun pro4itatLog() {
        var Zapros: String
        var cursorLoga: Cursor
        var vrem: String
        var n = 0
        var br = "<br>"

        // This placeholder is replaced by the query result or the error text before anything is
        // shown.
        tekstLoga = "читаем данные из базы, версия БД " + db!!.getVersion()

        Zapros = "select vrem,soob,shirota,dolgota from protokol ORDER BY vrem"

        var tekstIzBD: String = "Список действий " + br


        try {
            cursorLoga = db!!.rawQuery(Zapros, null)
            // On an empty table moveToFirst returns false, so the loop is skipped and the count
            // stays 0.
            if (cursorLoga.moveToFirst()) {
                do {
                    vrem = cursorLoga.getString(0)
                    tekstIzBD +=vrem + "  " + cursorLoga.getString(1) + " [" + cursorLoga.getString(2) + "," + cursorLoga.getString(
                        3
                    ) + "]" + br
                    n++
                } while (cursorLoga.moveToNext())
            }
            cursorLoga.close()
            tekstIzBD +=  br + " Всего операций: (" + n +")"+ br + " версия БД " + db!!.version
        } catch (ex: Exception) {
            // Any query failure replaces the whole text with this message, so the list and the
            // count are dropped.
            tekstIzBD = "Ошибка запроса " + Zapros + " исключение " + ex.toString()
        }
        tekstLoga = tekstIzBD

        //сразу копируем историю действий в буфер обмена
        setClipboard(this, tekstIzBD)
        // When called from onCreate this already runs on the UI thread, so runOnUiThread executes
        // the block at once.
        runOnUiThread {
            val mimeType = "text/html"
            val encoding = "UTF-8"
            var html: String = "<HTML><TITLE>Действия</TITLE><BODY>" +
                    tekstLoga + "</BODY></HTML>"

            logWV!!.loadDataWithBaseURL("", html, mimeType, encoding, "")

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log)

        databaseHelper = DatabaseHelper(applicationContext)
        // получаем базу на чтение
        db = databaseHelper!!.readableDatabase

        tekstLoga =   "История операций"
        logWV = findViewById<WebView>(R.id.logV)
        findViewById<View>(R.id.kopirovatB).setOnClickListener { KopirovatBClick() }
        title = "История действий пользователя"
        pro4itatLog()

    }

    private fun setClipboard(context: Context, text: String) {
        val clipboard =
            context.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The same text is given as both the plain and the HTML content, so the plain form also
        // carries the literal <br> tags.
        var clip = ClipData.newHtmlText("Текст протокола",text,text)
        clipboard.setPrimaryClip(clip)


    }

    private fun otkrytWhatsapp() {
    }



    public fun KopirovatBClick() {
        setClipboard(this,tekstLoga)
    }
}

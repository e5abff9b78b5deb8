/*
 * Shows a stock sheet built from the ost_tov table, one TableLayout row per product with opening
 * stock, loaded, sold, remaining and planned quantities, and lets the user type loading amounts
 * and send them to a server. onCreate reads the host, port and login from default preferences,
 * opens the database and calls sformTabl. sformTabl adds a header row, then one row per grouped
 * query result through dobavitStrokuLL, which builds each cell through dobavitTV or dobavitEdit
 * and then ustCvet. The counters tekNomStr and tekNomStolb and the arrays kodyTovarovA and
 * naimTovarovA are shared state that keeps table rows, cell positions and product codes in step.
 * otpravitPogr later walks the same rows, saves each typed quantity locally and posts the
 * non-empty ones in a background coroutine.
 */
package ru.obvatro.www.vodeksp

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.content.SharedPreferences
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.SimpleCursorAdapter
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Ostatki : AppCompatActivity() {

    private lateinit var ll:TableLayout
    private lateinit var mSettings:SharedPreferences
    private var itogo:String? = null
    private var mItogoText: TextView? = null
    private var vodip:String=""
    private var vodport:String=""
    private var vodlogin:String=""
    /**
     * Index of the next cell within the current row; dobavitStrokuLL resets it to 0 after each
     * row, and ustCvet reads it to pick column styling.
     */
    private var tekNomStolb = 0
    /**
     * Number of rows already added to ll, header included; it is also the insert index of the next
     * row and the row label shown in it.
     */
    private var tekNomStr = 0
    private var spisok: ListView? = null
    private var userCursor: Cursor? = null
    private var userAdapter: SimpleCursorAdapter? = null
    private lateinit var db: SQLiteDatabase
    private lateinit var databaseHelper: DatabaseHelper
    var kodyTovarovA = arrayOf<String>()  // коды товаров выводимых на экран, нумерация с 1
    var naimTovarovA = arrayOf<String>("")
    var nomStolbPogruzki = 3 // столбец начиная с нуля из которого берём при нажатии на ОТПРАВИТЬ
    val prothttp = "http://"
    val scopeIO = CoroutineScope(Dispatchers.IO)

        override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ostatki)
        ll=findViewById(R.id.TLOst)
        val pogrB=findViewById<Button>(R.id.OtpravitPogrB)
            pogrB.setOnClickListener(){
                otpravitPogr()
            }
        mSettings=PreferenceManager.getDefaultSharedPreferences(this) // настройки берём
        // Each setting falls back to a built-in default and is trimmed, since these values are
        // concatenated straight into the request URL.
        vodip=mSettings.getString("pref_vod_ip", "192.168.1.101")!!.trim()
        vodport=mSettings.getString("pref_vodport", "10380")!!.trim()
        vodlogin=mSettings.getString("pref_login", "admin")!!.trim()
        databaseHelper=DatabaseHelper(applicationContext)
        db=databaseHelper.readableDatabase
            sformTabl()
    }

    override fun onDestroy() {
        db.close()
        super.onDestroy()
    }

    fun sformTabl() {
        tekNomStolb = 0
        tekNomStr = 0
        var vsegoStrokTovarov = 0
        // Index 0 of both arrays gets a blank placeholder for the header row, so entry i lines up
        // with table row i.
        kodyTovarovA = arrayOf()
        kodyTovarovA += ""
        naimTovarovA = arrayOf()
        naimTovarovA += ""
        // The header row is added before the open check, so even with a closed database the labels
        // appear and tekNomStr becomes 1.
        dobavitStrokuLL("Товар", "Утро", " + ", " - ", "Ост.", "Зак.")
        if (!db.isOpen()) return
        ll.setColumnShrinkable(1, true)
        val s = "select naim,SUM(nachost),SUM(prih1),SUM(rash),SUM(rashplan),tovar from ost_tov GROUP BY naim,tovar"

            val cursor:Cursor =db.rawQuery(s,null)
            if (cursor.moveToFirst()){
                do{
                    val naimTov = cursor.getString(0)
                    val nachost = cursor.getInt(1)
                    val pogruzka = cursor.getInt(2)
                    val rash = cursor.getInt(3)
                    // Shown as the still-planned remainder: with SUM(rashplan)=8 and SUM(rash)=3
                    // the last column reads 5.
                    val rashplan = cursor.getInt(4) - rash
                    // Closing stock: 10 at the start plus 5 loaded minus 3 sold gives 12.
                    val kon_ost = nachost + pogruzka - rash
                    val kodTovara = cursor.getString(5)
                    dobavitStrokuLL(naimTov,nachost.toString(),pogruzka.toString(),rash.toString(),kon_ost.toString(),rashplan.toString())
                    kodyTovarovA += kodTovara
                    naimTovarovA += naimTov
                    vsegoStrokTovarov += 1
                } while (cursor.moveToNext())
            }
            cursor.close()
            // The count in the title covers product rows only, not the header.
            runOnUiThread {
                title = "Ведомость остатков товаров (" + vsegoStrokTovarov + " строк)"
            }
        }

        /**
         * tekNomStolb counts the columns added through this method. tvNomStr is added separately
         * and is not counted, so column 3 (nomStolbPogruzki) is the loading field and column 5 is
         * the remaining stock. tekNomStr > 0 leaves the header row unstyled.
         */
        fun ustCvet(tv: TextView, row: TableRow, tekst: String) {
        // The view is attached first and styled afterwards; the column checks below use
        // tekNomStolb before it is incremented at the end.
        row.addView(tv)
        tv.gravity = Gravity.CENTER
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        // Text that is exactly "0" is shown blank, including in editable loading fields, so a zero
        // loading amount is read back as an empty string in otpravitPogr.
        if (tekst == "0") tv.text = "" // не показываем нули
        else {
                tv.text = tekst
            }
        // Rows after the header get khaki on the remaining-stock column and teal on the loading
        // column, and both use the larger 20dp text.
        if (tekNomStolb == 5 && tekNomStr > 0) tv.setBackgroundColor(resources.getColor(R.color.khaki, theme))
        if (tekNomStolb == nomStolbPogruzki && tekNomStr > 0) tv.setBackgroundColor(resources.getColor(R.color.teal_200, theme))
        if ((tekNomStolb == 5 || tekNomStolb == nomStolbPogruzki) && tekNomStr > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        tekNomStolb++
    }

    fun dobavitTV(row: TableRow, tekst: String) {
        val tv = TextView(this) // создаём отображение для значения текстовое
        ustCvet(tv, row, tekst)
    }

    /**
     * The loading cell in data rows accepts digits only, so otpravitPogr reads digits or an empty
     * string from it.
     */
    fun dobavitEdit(row: TableRow, tekst: String) {
        val et = EditText(this) // создаём редактируемое поле
            et.inputType = InputType.TYPE_CLASS_NUMBER
            et.minWidth  = 3
        ustCvet(et, row, tekst)
    }

    /**
     * Builds one row from six values: the header call passes labels, data calls pass numbers as
     * text. Whether tekNomStr is 0 decides the label in the number column and whether the loading
     * cell is editable.
     */
    fun dobavitStrokuLL(naimTovara: String, ost:String, pogruzka:String, rashodFakt: String, kon_ost:String, rashodPlan:String) {
        val row = TableRow(this)
        val lp = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT)
        row.layoutParams = lp
        val tvNomStr = TextView(this) // тут показываем номера строк
        row.addView(tvNomStr)
        if (tekNomStr > 0) dobavitTV(row, tekNomStr.toString()) //column 1 всегда присутствует под #
        else dobavitTV(row, "№") //column 1 всегда присутствует // кроме 0й, где №

        // Names longer than 20 characters are cut to their first 20.
        if (naimTovara.length > 20) dobavitTV(row, naimTovara.substring(0, 20))
        else dobavitTV(row, naimTovara)

        dobavitTV(row, ost)
        if (tekNomStr > 0 ) dobavitEdit(row, pogruzka) //4  для остальных
        else dobavitTV(row, pogruzka) //  для 0й строки без редактирования

        dobavitTV(row, rashodFakt)
        dobavitTV(row, kon_ost)
        dobavitTV(row, rashodPlan)
        // Row 0 is silver, odd rows whiteSmoke and other even rows antiqueWhite, so data rows
        // alternate.
        var tekCvet = R.color.antiqueWhite
        if (tekNomStr % 2 > 0) tekCvet = R.color.whiteSmoke // разный цвет для 2-х соседних строк
        if (tekNomStr < 1) tekCvet = R.color.silver // серый для строки с подписями
        row.setBackgroundColor(resources.getColor(tekCvet, theme))
        // Inserting at tekNomStr appends rows in order as long as ll holds only rows added here.
        ll.addView(row, tekNomStr)
        // Resetting the column counter and advancing the row counter must come last, after every
        // cell of this row has been styled.
        tekNomStolb = 0
        tekNomStr++
    }

    /**
     * Collects loading quantities from every data row, stores each one through databaseHelper and,
     * if at least one is non-empty, posts codes and quantities to the server.
     */
    fun otpravitPogr() { // кнопка отправить погрузку
        // With nomOtpr equal to 1 the child index below is 3+1-1+1 = 4: after tvNomStr, number,
        // name and opening stock comes the loading EditText.
        val nomOtpr = 1 // номер отправки
        val zapros = prothttp + vodip + ":" + vodport + "/action=pogruzka&login=" + vodlogin + "&nom=" + nomOtpr
        var kodyTovarov = ""
        var kolvoTovarov = ""
        var strokSKolvom = 0
        // Rows 1 to tekNomStr-1 are the data rows; row i uses kodyTovarovA[i] and naimTovarovA[i].
        for (i in 1..tekNomStr-1) {
            val row = ll.getChildAt(i) as TableRow
            // +1: первым дочерним элементом строки идёт tvNomStr, не учитываемый в нумерации столбцов
            val kolvoT = row.getChildAt(nomStolbPogruzki+nomOtpr-1+1) as EditText
            val kolvoStr = kolvoT.text.toString()
            // Every row is stored locally, even when its field is empty.
            databaseHelper.obnovitIliDobavitPogruzku(db,nomOtpr,kodyTovarovA[i],naimTovarovA[i],kolvoStr)
            // Only non-empty quantities go into the request, separated by '#': codes A, B, C with
            // quantities 2, empty and 5 give "A#C" and "2#5".
            if (kolvoStr != "") {
                if (strokSKolvom > 0) {
                    kodyTovarov += "#"
                    kolvoTovarov += "#"
                }
                kodyTovarov += kodyTovarovA[i]
                kolvoTovarov += kolvoT.text
                strokSKolvom++
            }
        }
            if (strokSKolvom>0) {
                // The body is the codes, then &kolvo= and the quantities, e.g. A#C&kolvo=2#5; the
                // action, login and send number travel in the URL.
                val tekstOstatki = kodyTovarov + "&kolvo=" + kolvoTovarov
                // Network work runs on the IO dispatcher so the UI thread is not blocked.
                scopeIO.launch {
                    try {
                        val url = URL(zapros)
                        val conn = url.openConnection() as HttpURLConnection
                        conn.requestMethod = "POST"
                        conn.setDoOutput(true)
                        val osw = OutputStreamWriter(conn.getOutputStream())
                        conn.connect()
                        osw.write(tekstOstatki)
                        osw.flush()
                        osw.close()
                        // The response code is read but not checked; reading it waits for the
                        // server's answer.
                        conn.getResponseCode()
                        conn.disconnect()
                    } catch (ex: Exception) {
                        // Any failure while connecting, writing or reading is caught and only
                        // written to the log through MainActivity.vLog.
                        val report = ex.toString()
                        MainActivity.vLog("Исключение в запросе свойств ККМ у сервера " + report)
                    }
                }
            }
        }

}

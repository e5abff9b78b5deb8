/*
 * Runs the driver's day from one activity whose public fields hold the state shared with fragments
 * and helpers: settings, the selected order (tek*), the order screen's result (zf_*) and pending
 * server exchanges as separator-joined strings. onCreate opens the database, fills the list
 * adapter and starts a scopeIO loop. Every 5 seconds that loop fetches orders, resends unsent
 * confirmations and checks, and refreshes the list when orders came in. spisokItemClick loads an
 * order into tek*. When the order screen closes, priSmeneFragmenta reads zf_sost and routes to
 * card, SBP or direct completion, or reports a refusal. onDestroy cancels scopeIO, ending the
 * loop.
 */
package ru.obvatro.www.vodeksp

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.SoundEffectConstants
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Список заказов на день: опрос сервера, заказ, оплата, отметка выполнения и отказа.
 */
class MainActivity : AppCompatActivity() {
    var db: SQLiteDatabase? = null
    var databaseHelper: DatabaseHelper? = null
    var userAdapter: GTAdapter? = null
    val scopeIO = CoroutineScope(Dispatchers.IO)
    /**
     * Milliseconds: sekund is 1000 and minut is 60000, so the SBP token limit of 10 * minut is
     * 600000 ms.
     */
    val sekund = 1000L
    val minut = 60 * sekund

    // настройки
    var vodip = ""
    var vodip2 = ""
    var vodip3 = ""
    var vodport = "10380"
    var vodlogin = ""
    var vodpass = ""
    var redaktirovatKolvo = true
    var ibox_est = false
    var sbp_est = true
    var tolko2Gis = false
    private var klientGT: HTTPclientGT? = null

    var tekShirota = ""
    var tekDolgota = ""

    // фрагменты
    var tekFragment = 0
    /**
     * Values that tekFragment takes, one per screen: list, order, SBP and map.
     */
    val tfSpisokMain = 1
    val tfZakaz = 2
    val tfSBP = 3
    val tfMap = 4

    var tip4eka = 0             // 1-нал,2-платкарта,3-безнал.р/с,4-нал без чека,5-ibox,10-СБП
    var vodKKM = 0              // 3 - копии чеков выдает сервер
    var vodVer = 83
    var estosh = false
    var kolvoOshibok = 0
    var estRu4nKorrekt = false
    private var idetOptimiz = false
    private var izNastroek = false     // back from the settings: the GPS service starts again with them

    // СБП
    var tokenGarvera = ""
    var tokenBankTime = 0L
    var testQR = "TEST_QR"      // код, который не уходит в банк и считается оплаченным
    var idetProverkaStatusaQR = false
    private var sbpOtmechenZakaz = ""

    // результат zakazFragment и SBPFragment
    var zf_sost = 0             // 2 - выполнен, 3 - отказ, далее состояния оплаты
    var zf_idz = ""
    var zf_dopinf = ""
    var zf_kodprob = 0
    var zf_isprShirota = ""
    var zf_isprDolgota = ""
    var zf_summaPoluch = ""
    var zf_taraPoluch = ""
    var zf_taravsego = ""
    var zf_novkolvo = ""
    var zf_novsum = ""
    var zf_summaZakazaSIzm = 0.0F
    var zf_tekQRid = ""
    var zf_qrStatus = ""
    var zf_pokazSBPzakon4en = false
    /**
     * Extra zf_sost states set through ustSost: 11 when an SBP code is formed, 12 when a payment
     * finishes and 13 when it fails; SBP uses 12 and 13 as well.
     */
    val z_plat_sbp_qr_sform = 11
    val z_plat_nfc_ili_ibox_gotovo = 12
    val z_plat_nfc_ili_ibox_oshibka = 13

    // обмен с сервером
    var scan_spisokKodov = ""
    var tekvypz = ""
    var tekzaprosVZ = ""
    var spisNeotprVZ = ""
    var spisNeotpr4ekov = ""
    var spisvypz = ""
    var spisokKodovTekSmeny = ""
    var tekspisokPoluch = ""
    var spisokpodtv4ekov = ""
    var posledobnsp = 0L

    // текущий заказ
    var tekzid = ""
    var tekzidrn = ""
    var tekznaim = ""
    var tekzadres = ""
    var tekztel = ""
    var tekzavtor = ""
    var tekztelavtora = ""
    var tekznomernakl = ""
    var tekzbeznal: String? = ""
    var tekzvrem = ""
    var tekzdolg = ""
    var tekzdolgtara = ""
    var tekzkoplate = ""
    var tekzsumma = ""
    var tekzShirota = ""
    var tekzDolgota = ""
    var tekzkolvoMarkTov = 0
    var tekzTaraTreb = 0
    var tektov1 = ""
    var tektov2 = ""
    var tektov3 = ""
    var tekkol1 = ""
    var tekkol2 = ""
    var tekkol3 = ""
    var teksum1 = ""
    var teksum2 = ""
    var teksum3 = ""
    var tekspisokMarkTov = ""
    var tekspisokTovVTare = ""

    /**
     * Looked up from the nav_host fragment on every use, so it only works once setContentView has
     * run.
     */
    private val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Settings come first because the database calls below pass vodlogin and the loops build
        // URLs from vodip and vodport.
        ustNastrojki()
        databaseHelper = DatabaseHelper(applicationContext)
        db = databaseHelper!!.writableDatabase
        databaseHelper!!.udalitStarZakazy(db!!, tekData())
        // Confirmations and checks not yet sent come from databaseHelper, so the resend pass in
        // the loop picks them up after a restart.
        spisNeotprVZ = databaseHelper!!.spisokNeotpSMark(db!!, vodlogin)
        spisNeotpr4ekov = databaseHelper!!.spisNeotpr4ekov
        spisokKodovTekSmeny = databaseHelper!!.spisokKMTekSmeny(db!!)
        // The adapter starts on a cursor with the _id<0 condition and gets its real rows from
        // obnSpisok right after; db is handed to it before that call.
        userAdapter = GTAdapter(this, R.layout.item, db!!.rawQuery("select * from zakaz where _id<0", null),
            arrayOf("vrem", "ochered", "kontr", "adres", "zak", "itogo", "comm"),
            intArrayOf(R.id.col_vrem, R.id.col_ochered, R.id.col_kontr, R.id.col_adres, R.id.col_zakaz, R.id.col_summa, R.id.col_comment), 0)
        userAdapter!!.db = db
        userAdapter!!.obnSpisok(databaseHelper!!.nomerved)
        setContentView(R.layout.activity_main)

        // Without fine location the service starts only after the permission dialog answers, in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            zapustitServis()
        else ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1)

        // One-off requests: the version, then paramkkm, whose answer poluchitParamKKM reads.
        scopeIO.launch {
            zaprosVersii("http://$vodip:$vodport/action=versija&login=$vodlogin", this@MainActivity)
            zaprosparamKKM("http://$vodip:$vodport/action=paramkkm&login=$vodlogin")
        }
        scopeIO.launch {
            // adres and tekvrem live outside the loop, so whatever zaprosZakazov stores in them
            // carries into the next pass.
            val adres = Ref.ObjectRef<String>().apply { element = "" }
            val tekvrem = Ref.LongRef()
            while (isActive) {
                // Cleared on each pass; the list is redrawn on the main thread only if the order
                // request set it again.
                estzak = false
                if (vodip != "") zaprosZakazov(adres, tekvrem)
                povtoritNeotpravlennoe()
                if (estzak) withContext(Dispatchers.Main) { obnSpisok(false) }
                // delay is cancellable, so cancelling scopeIO from onDestroy also stops the loop
                // while it sleeps.
                delay(5 * sekund)
            }
        }
    }

    /**
     * Starts the service whatever the user answered.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        zapustitServis()
    }

    private fun zapustitServis() {
        // On API 26 and later ContextCompat starts it as a foreground service, which the platform
        // then requires to call startForeground promptly.
        ContextCompat.startForegroundService(this, Intent(this, LocServiceGoogle::class.java))
    }

    override fun onStart() {
        super.onStart()
        (application as vodEkspApp).isTargetActivityStarted = true
    }

    override fun onResume() {
        super.onResume()
        // Settings are re-read on every resume, so changes made in NastrActivity take effect,
        // including a new klientGT.
        ustNastrojki()
        if (izNastroek) {
            izNastroek = false
            // Stopped before it is started, so the service is created again rather than just
            // getting another start.
            stopService(Intent(this, LocServiceGoogle::class.java))
            zapustitServis()
        }
    }

    override fun onStop() {
        (application as vodEkspApp).isTargetActivityStarted = false
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels every coroutine launched on scopeIO, including the polling loop and any pending
        // server requests.
        scopeIO.cancel()
        super.onDestroy()
    }

    fun ustNastrojki() {
        val nastr = PreferenceManager.getDefaultSharedPreferences(this)
        vodip = nastr.getString("pref_vod_ip", "")!!.trim()
        vodip2 = nastr.getString("pref_vod_ip2", "")!!.trim()
        vodip3 = nastr.getString("pref_vod_ip3", "")!!.trim()
        vodport = nastr.getString("pref_vodport", "10380")!!.trim()
        vodlogin = nastr.getString("pref_login", "admin")!!.trim()
        vodpass = nastr.getString("pref_pass", "")!!.trim()
        redaktirovatKolvo = nastr.getBoolean("pref_red_kolvo", true)
        sbp_est = nastr.getBoolean("pref_sbp", true)
        ibox_est = nastr.getBoolean("pref_ibox", false)
        tolko2Gis = nastr.getBoolean("pref_2gis", false)
        // klientGT is rebuilt with all three server addresses each time settings are read, so it
        // uses the current ones.
        klientGT = HTTPclientGT("vodeksp", vodip, vodip2, vodip3, vodport) { vLog(it) }
    }

    /**
     * Today's date as year-month-day, the form given to dobavit and udalitStarZakazy.
     */
    private fun tekData(): String = SimpleDateFormat("yyyy-MM-dd").format(Date())

    fun Oshibka(s: String) {
        vLogOsh(s)
        // estosh is the flag povtoritNeotpravlennoe reads after each resend to decide whether to
        // drop the entry.
        estosh = true
    }

    fun vIstoriju(s: String) {
        DatabaseHelper.vIstoriju(db!!, s, tekShirota, tekDolgota)
    }

    fun ustKoord() {
        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        try {
            // GPS is asked first, then network. If neither has a fix the method returns, and
            // tekShirota and tekDolgota keep their previous values, which are empty at start.
            val loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) ?: return
            tekShirota = loc.latitude.toString()
            tekDolgota = loc.longitude.toString()
        } catch (e: SecurityException) {
            // Thrown when location permission is missing; the coordinates stay as they were.
            vLogOsh("Нет прав на координаты $e")
        }
    }

    fun ustKoordVZ() {
        ustKoord()
        // The history line records the order and payment type with the coordinates just taken.
        vIstoriju("Выполнен заказ $tekvypz (${DatabaseHelper.tip4ekaStr(tip4eka)})")
    }

    // повторная отправка подтверждений и запросов чеков, не дошедших до сервера
    private suspend fun povtoritNeotpravlennoe() {
        // Entries carry a separator prefix, e.g. "#@#@#12#@#@#15". Splitting gives "", "12" and
        // "15", and the filter drops the empty head.
        for (z in spisNeotprVZ.split("#@#@#").filter { it != "" }) {
            zaprosKServeru("http://$vodip:$vodport/action=vypz&id_rn=$z", this)
            // After a successful resend of 12 the string above becomes "#@#@#15"; while estosh is
            // set, the entry stays for the next pass.
            if (!estosh) spisNeotprVZ = spisNeotprVZ.replace("#@#@#$z", "")
        }
        // Checks use the same separator; each one is resent through resendCheck with its own error
        // flag.
        val arr4ekov = spisNeotpr4ekov.split("#@#@#").filter { it != "" }.toTypedArray()
        val tek4ek = Ref.ObjectRef<Array<String>>()
        for (i in arr4ekov.indices) {
            val oshibka = Ref.BooleanRef()
            resendCheck(tek4ek, arr4ekov, i, this, oshibka)
            // A check is dropped only when resendCheck left its error flag false.
            if (!oshibka.element) spisNeotpr4ekov = spisNeotpr4ekov.replace("#@#@#" + arr4ekov[i], "")
        }
    }

    /** Строка заказа: поля DatabaseHelper.dobavit через #, первым id_rn, вторым очередь (README). */
    fun obrOtvetZak(arr: Array<String>): Boolean {
        // A line shorter than 38 fields is reported and skipped without touching the database.
        if (arr.size < 38) {
            Oshibka("Неполная строка заказа ${arr[0]}: полей ${arr.size} из 38")
            return false
        }
        val a = arr.map { it.trim() }
        // a[0] is the id_rn and a[36] the value for the poluch list. A line already in that list
        // returns false before anything is written, so repeated server answers add no duplicates.
        if (!dobVSpisokPoluch(a[0], a[36])) return false
        // dobavit takes the queue position a[1] before the id_rn a[0], then today's date and the
        // remaining fields in order.
        databaseHelper!!.dobavit(db!!, a[1], a[0], tekData(), a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9],
            a[10], a[11], a[12], a[13], a[14], a[15], a[16], a[17], a[18], a[19], a[20], a[21], a[22], a[23],
            a[24], a[25], a[26], a[27], a[28], a[29], a[30], a[31], a[32], a[33], a[34], a[35], a[36], a[37])
        // товары накладной: t1, t2 и позиции t3 через "~", описания "код,gtin,тара,маркировка" в поле tovar
        val naim = listOf(a[22], a[23]) + a[24].split("~")
        // E.g. a[22] "A", a[23] "" and a[24] "B~C" give the names A, "", B, C. Quantities and sums
        // line up by the same index, and empty names are skipped.
        val kolvo = listOf(a[25], a[26]) + a[27].split("~")
        val summa = listOf(a[28], a[29]) + a[30].split("~")
        val opisanija = a[17].split("~")
        // The invoice's earlier rows are removed first, so a re-sent order replaces its stock rows
        // instead of adding to them.
        databaseHelper!!.ubratNaklIzOst(db!!, a[0])
        for (i in naim.indices) {
            if (naim[i] == "") continue
            // Missing description parts default: the code to the name, gtin to empty, and tara and
            // marking to "0".
            val op = opisanija.getOrElse(i) { "" }.split(",")
            val k = GTStrToFloat(kolvo.getOrNull(i))
            val s = GTStrToFloat(summa.getOrNull(i))
            // Unit price is sum over quantity, e.g. 300 for 2 gives 150; with quantity 0 the sum
            // itself is stored.
            databaseHelper!!.dobavitNaklVOst(db!!, a[0], op[0].ifEmpty { naim[i] }, naim[i], op.getOrElse(1) { "" },
                k.toString(), op.getOrElse(2) { "0" }, (if (k == 0.0F) s else s / k).toString(), op.getOrElse(3) { "0" })
        }
        return true
    }

    /** Записи "ключ=значение" через запятую уходят на сервер как poluch=; повтор не добавляется. */
    fun dobVSpisokPoluch(kluch: String, znach: String): Boolean {
        // E.g. "" plus 12=3 gives "12=3", then 15=0 gives "12=3,15=0"; adding 12=3 again returns
        // false and changes nothing.
        val zapis = "$kluch=$znach"
        if (tekspisokPoluch.split(",").contains(zapis)) return false
        tekspisokPoluch += (if (tekspisokPoluch == "") "" else ",") + zapis
        return true
    }

    fun otmenaZakaza(id_rn: String) {
        // State 7 with a fixed note marks the order cancelled. The list refresh is posted to the
        // UI thread, so this can run from a background coroutine.
        databaseHelper!!.zakazOtmenen(db!!, id_rn, 7, "Отменен офисом")
        vIstoriju("Заказ $id_rn отменен офисом")
        runOnUiThread { obnSpisok(false) }
    }

    suspend fun pe4atkopii4eka(arr: Array<String>) {
        try {
            // arr[0] is the id_rn and arr[2] the check type, "1" when absent; connection errors
            // thrown by zaproskopii4eka end up in Oshibka.
            zaproskopii4eka(arr[0].trim(), arr.getOrElse(2) { "1" }.trim())
        } catch (e: Exception) {
            Oshibka("Исключение в запросе копии чека ${arr[0]} $e")
        }
    }

    fun poluchitParamKKM(arr: Array<String>) {
        // Only a third field changes vodKKM, and a non-number keeps the current value.
        if (arr.size > 2) vodKKM = GTStrToInt(arr[2], vodKKM)
    }

    fun poluchitOstatki(arr: Array<String>) {
        // The ready flag is cleared before the new load is launched.
        ostatkiGotovy = false
        scopeIO.launch { zaprosOstPogruzki(Ref.IntRef(), this@MainActivity) }
    }

    suspend fun ostatkiGotovyIliNet(): Boolean =
        ostatkiGotovyIliNet("http://$vodip:$vodport/action=ostgotovy&login=$vodlogin")

    suspend fun zagruzitOstatki() =
        zagruzitOstatki("http://$vodip:$vodport/action=ostatki&login=$vodlogin", Ref.BooleanRef(), this)

    /** Строка остатков kod#naim#gtin#prihod#ost; true, если по ней добавлена строка погрузки. */
    fun dobavitOstTovara(arr: Array<String>): Boolean {
        // True only for at least 5 fields and a trimmed code not yet in kodyTovarovOst. E.g. " B2"
        // against "A1,B2" gives false. The overload gets the verdict either way.
        val rez = arr.size >= 5 && !kodyTovarovOst.split(",").contains(arr[0].trim())
        dobavitOstTovara(rez, arr)
        return rez
    }

    fun obnSpisok(perenumerovat: Boolean) {
        // Renumbering touches every row before the adapter is refreshed with nomerved; the title
        // totals follow.
        if (perenumerovat) databaseHelper!!.perenumerovatVseStroki(db!!)
        userAdapter!!.obnSpisok(databaseHelper!!.nomerved)
        summaVypZak()
    }

    fun summaVypZak() {
        // Counts rows whose vyp is not 0 and sums their nal and taravsego for the title.
        val c = db!!.rawQuery("select COUNT(id_rn), SUM(nal), SUM(taravsego) from zakaz where NOT (vyp=0)", null)
        c.moveToFirst()
        title = "Выполнено ${c.getInt(0)}, нал. ${zakazFragment.GTFloatToStr(c.getFloat(1))} руб., бут. ${c.getInt(2)}"
        c.close()
    }

    fun spisokItemClick(id: Long, position: Int) {
        val c = db!!.rawQuery("select * from zakaz where _id=?", arrayOf(id.toString()))
        if (c.moveToFirst()) {
            // Reads a column by name and passes it through DatabaseHelper.snn; a missing column
            // throws.
            fun p(pole: String) = DatabaseHelper.snn(c.getString(c.getColumnIndexOrThrow(pole)))
            // tekzid is the local _id, while tekzidrn is the id_rn used for SBP requests and goods
            // lookups.
            tekzid = id.toString()
            tekzidrn = p("id_rn")
            tekznaim = p("kontr")
            tekzadres = p("adres")
            tekztel = p("tlf")
            tekzavtor = p("avtor")
            tekztelavtora = p("telavtora")
            tekznomernakl = p("nomernakl")
            tekzbeznal = p("beznal")
            tekzvrem = p("vrem")
            tekzdolg = p("dolg")
            tekzdolgtara = p("dolgtara")
            tekzkoplate = p("koplate")
            tekzsumma = p("itogo")
            tekzShirota = p("shirota")
            tekzDolgota = p("dolgota")
            tekzkolvoMarkTov = GTStrToInt(p("marktov"), 0)
            tekzTaraTreb = GTStrToInt(p("taratreb"), 0)
            tektov1 = p("t1"); tektov2 = p("t2"); tektov3 = p("t3")
            tekkol1 = p("k1"); tekkol2 = p("k2"); tekkol3 = p("k3")
            teksum1 = p("s1"); teksum2 = p("s2"); teksum3 = p("s3")
        }
        c.close()
        // Runs after the cursor is closed and uses the tekzidrn just loaded.
        tekspisokMarkTov = tovaryZakaza("marktov")
        tekspisokTovVTare = tovaryZakaza("tara")
        zf_sost = 0
        zf_tekQRid = ""
        zf_qrStatus = ""
        zf_pokazSBPzakon4en = false
        // оплата без экрана заказа (MyDialogFragment): сумма к оплате, без изменений прежнего заказа
        zf_summaPoluch = tekzkoplate
        zf_taraPoluch = ""
        zf_taravsego = ""
        zf_novkolvo = ""
        zf_novsum = ""
        zf_isprShirota = ""
        zf_isprDolgota = ""
    }

    // наименования товаров текущего заказа с признаком (тара или маркировка) в ost_tov, через "~"
    private fun tovaryZakaza(priznak: String): String {
        var rez = ""
        // priszak goes straight into the SQL and is only "marktov" or "tara" in this class. Each
        // name gets a trailing "~", e.g. "A~B~", and no match gives "".
        val c = db!!.rawQuery("select naim from ost_tov where id_rn=? and $priznak='1'", arrayOf(tekzidrn))
        while (c.moveToNext()) rez += c.getString(0) + "~"
        c.close()
        return rez
    }

    /** Вызывается после закрытия zakazFragment: zf_sost 2 - оплата по tip4eka, 3 - отказ. */
    fun priSmeneFragmenta() {
        // Payment type 5 goes through IboxCardReader and is marked done only on its success
        // callback. Type 10 opens SBP when it is enabled. Anything else, including 10 with SBP
        // off, is marked done at once.
        if (zf_sost == 2) when {
            tip4eka == 5 -> IboxCardReader().provestiPlatezh(zf_summaPoluch, { otmetitVypZak() }, IboxOshibkaAction(this))
            tip4eka == 10 && sbp_est -> oplataSBP()
            else -> otmetitVypZak()
        }
        if (zf_sost == 3) {
            // Marks the row not done by its local id and gets back the id_rn used in history and
            // in the request; the list is renumbered before the request goes out.
            val id_rn = DatabaseHelper.zakaznevyp(db!!, zf_idz, zf_kodprob)
            vIstoriju("Не выполнен заказ $id_rn, причина $zf_kodprob $zf_dopinf")
            obnSpisok(true)
            val zapros = "http://$vodip:$vodport/action=nevypz&id_rn=$id_rn&kodprob=$zf_kodprob&komm=" +
                URLEncoder.encode(zf_dopinf, "UTF-8") + "&login=$vodlogin"
            scopeIO.launch { zaprosKServeru(zapros, this@MainActivity) }
        }
    }

    fun otmetitVypZak() {
        scopeIO.launch {
            // The order id is wrapped in fresh refs for markVypZakDone. The list refresh with
            // renumbering waits until that call returns and runs on the main thread.
            markVypZakDone(this@MainActivity, Ref.ObjectRef<String>().apply { element = zf_idz },
                Ref.ObjectRef<String>().apply { element = "" }, Ref.BooleanRef(), Ref.IntRef())
            withContext(Dispatchers.Main) { obnSpisok(true) }
        }
    }

    fun nal4ek() {
        tip4eka = 1
        // Paying from the list skips the order screen, so zf_idz comes from the row chosen in
        // spisokItemClick.
        zf_idz = tekzid
        otmetitVypZak()
    }

    fun platkart() {
        tip4eka = 2
        zf_idz = tekzid
        otmetitVypZak()
    }

    /** Номер и QR чека от сервера ("номер#qr"); ошибка соединения уходит вызывающему. */
    suspend fun zaproskopii4eka(id_rn: String, tip4eka: String) {
        val conn = URL("http://$vodip:$vodport/action=kopija4eka&id_rn=$id_rn&tip4eka=$tip4eka&login=$vodlogin")
            .openConnection() as HttpURLConnection
        // 3 s to connect and 5 s to read; a timeout throws to the caller.
        conn.connectTimeout = 3000
        conn.readTimeout = 5000
        // limit 2 keeps any # inside the QR text: "123#ab#c" gives "123" and "ab#c".
        val otvet = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }.trim().split("#", limit = 2)
        conn.disconnect()
        // An answer without # records nothing.
        if (otvet.size < 2) return
        if (databaseHelper!!.otmetitNomer4eka(db!!, id_rn, otvet[0], otvet[1])) vIstoriju("Чек ${otvet[0]} по заказу $id_rn")
        // Each confirmed id is appended with a leading comma, e.g. "" becomes ",15"; a repeat is
        // not added.
        if (!spisokpodtv4ekov.split(",").contains(id_rn)) spisokpodtv4ekov += ",$id_rn"
    }

    fun Pozvonit(tel: String) {
        // With a server address the call goes through the server's zvonok request; otherwise the
        // phone dialer opens with the number.
        if (vodip != "") scopeIO.launch { mttZvonok("http://$vodip:$vodport/action=zvonok&tel=${URLEncoder.encode(tel, "UTF-8")}&login=$vodlogin") }
        else zvonokPoNomeru(tel)
    }

    fun zvonokPoNomeru(tel: String) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel")))
    }

    fun otkrytNavigator() {
        val intent = if (tolko2Gis)
            // This link takes longitude before latitude, while the geo: link below takes latitude
            // first.
            Intent(Intent.ACTION_VIEW, Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/$tekzDolgota,$tekzShirota"))
        else Intent(Intent.ACTION_VIEW, Uri.parse("geo:$tekzShirota,$tekzDolgota?q=$tekzShirota,$tekzDolgota"))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no app handles the link, it is reported instead of crashing.
            Oshibka("Нет навигатора для ${intent.data}")
        }
    }

    fun naKarte() {
        navController.navigate(R.id.mapFragment)
    }

    // СБП: токен, затем qr-код на сервере; дальше статус проверяет SBPFragment
    private fun oplataSBP() {
        navController.navigate(R.id.SBPFragment)
        // Once this order's payment has been accepted, the screen only shows that result and no
        // new code is requested.
        if (zf_pokazSBPzakon4en) return
        zf_tekQRid = ""
        zf_qrStatus = ""
        scopeIO.launch {
            // A missing token, or one older than 10 minutes, is cleared and requested again before
            // the code.
            if (tokenGarvera == "" || System.currentTimeMillis() - tokenBankTime > 10 * minut) {
                tokenGarvera = ""
                zaprosTokenaSber(URL("http://$vodip:$vodport/action=token&login=$vodlogin"), this@MainActivity)
            }
            // The sum is sent as zf_summaZakazaSIzm's float text, e.g. 450.0.
            val qrid = klientGT!!.executeServerRequest("sbpqr", "id_rn=$tekzidrn&summa=$zf_summaZakazaSIzm&token=$tokenGarvera")
            // A null or empty answer sets state 13 with an error in history. Otherwise the id is
            // kept for status checks and state 11 is set.
            if (qrid.isNullOrEmpty()) {
                ustSost(z_plat_nfc_ili_ibox_oshibka, "Не удалось сформировать qr-код СБП")
            } else {
                zf_tekQRid = qrid
                ustSost(z_plat_sbp_qr_sform, "Сформирован qr-код СБП $qrid")
            }
        }
    }

    fun proverkaStatusaSBP() {
        // Set while a check runs and cleared at its end.
        idetProverkaStatusaQR = true
        scopeIO.launch {
            val status = klientGT!!.executeServerRequest("sbpstatus", "qrid=$zf_tekQRid&token=$tokenGarvera")
            // A null answer keeps the last known status, so the when below acts on it again.
            if (status != null) zf_qrStatus = status
            // Only ACCEPTED, REJECTED and EXPIRED act; CREATED or an empty status leaves the state
            // for the next check.
            when (zf_qrStatus) {
                "ACCEPTED" -> alfaGotovo("Платеж СБП принят, код $zf_tekQRid")
                "REJECTED", "EXPIRED" -> ustSost(z_plat_nfc_ili_ibox_oshibka, statusSBPTekstom(zf_qrStatus))
            }
            idetProverkaStatusaQR = false
        }
    }

    fun statusSBPTekstom(status: String): String = when (status) {
        "" -> "Ожидание ответа банка"
        "CREATED" -> "Код создан, ожидание оплаты"
        "ACCEPTED" -> "Платеж принят"
        "REJECTED" -> "Платеж отклонен"
        "EXPIRED" -> "Срок действия кода истек"
        else -> "Статус платежа: $status"
    }

    /** Оплата принята: заказ отмечается выполненным (СБП) один раз. */
    @Synchronized
    fun alfaGotovo(tekst: String) {
        // Together with @Synchronized, this guard makes a second acceptance for the same zf_idz
        // return here, e.g. from overlapping status checks, so the order is marked once.
        if (sbpOtmechenZakaz == zf_idz) return
        sbpOtmechenZakaz = zf_idz
        zf_pokazSBPzakon4en = true
        ustSost(z_plat_nfc_ili_ibox_gotovo, tekst)
        // Payment type 10 is set before otmetitVypZak launches the marking.
        tip4eka = 10
        otmetitVypZak()
    }

    fun ustSost(sost: Int, tekst: String) {
        zf_sost = sost
        vIstoriju(tekst)
    }

    fun setIdetOptimiz(idet: Boolean) {
        idetOptimiz = idet
    }

    fun zvukPerestroeno() {
        window.decorView.playSoundEffect(SoundEffectConstants.CLICK)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.m_vypz -> startActivity(Intent(this, VypZ::class.java))
            R.id.m_problemz -> startActivity(Intent(this, ProblemZ::class.java))
            R.id.m_ostatki -> startActivity(Intent(this, Ostatki::class.java))
            R.id.m_log -> startActivity(Intent(this, LogActivity::class.java))
            R.id.m_nastr -> {
                izNastroek = true
                startActivity(Intent(this, NastrActivity::class.java))
            }
            R.id.m_karta -> naKarte()
            R.id.m_optimiz -> {
                // A second tap while a run is going only logs to history and returns.
                if (idetOptimiz) {
                    vIstoriju("Оптимизация маршрута уже идет")
                    return true
                }
                setIdetOptimiz(true)
                // Fresh coordinates are taken first and passed to RouteOptimizerThread.
                ustKoord()
                val optimizator = RouteOptimizerThread(this, tekShirota, tekDolgota)
                scopeIO.launch {
                    // finally clears the flag even when the optimization throws.
                    try { optimizator.runOptimization(db!!) } finally { setIdetOptimiz(false) }
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        const val id_start = "START"
        var kodyTovarovOst = ""         // коды товаров, уже записанных в погрузку, через запятую
        var idetZaprosOst = false       // идет запрос готовности остатков
        var ostatkiGotovy = false       // остатки на сервере готовы и загружены
        var estzak = false              // в ответе сервера были заказы

        fun vLog(s: String) {
            Log.d("voda", s)
        }

        fun vLogOsh(s: String) {
            Log.e("voda", s)
        }

        /**
         * Null, blank or non-numeric text gives 0; "12,5" also gives 0, since a comma is not a
         * decimal point here.
         */
        fun GTStrToFloat(s: String?): Float = s?.trim()?.toFloatOrNull() ?: 0.0F

        /**
         * E.g. " 7 " gives 7, and "x" gives umolch.
         */
        fun GTStrToInt(s: String, umolch: Int): Int = s.trim().toIntOrNull() ?: umolch
    }
}

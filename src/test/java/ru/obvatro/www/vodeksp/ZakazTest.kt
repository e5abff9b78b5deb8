package ru.obvatro.www.vodeksp

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import officeserver.OfficeServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** One order from the list to the report, driven through the order screen against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ZakazTest {
    /**
     * Port 0 lets the server take a free loopback port; JUnit builds a new test instance per test,
     * so each test gets its own server.
     */
    private var server: OfficeServer = Stend.server()
    private lateinit var kontroller: ActivityController<MainActivity>
    private val ma get() = kontroller.get()

    private fun zapustit(vararg nastr: Pair<String, Any>) {
        Stend.nastroit(server.port(), *nastr)
        kontroller = Stend.zapustit()
        // Both conditions depend on answers from the server, so every test starts only after the
        // list holds all three orders and vodKKM is 3.
        Stend.zhdat { ma.userAdapter!!.count == 3 && ma.vodKKM == 3 }
    }

    /**
     * The trailing space makes the action match as a whole word, so "vypz" never picks up an
     * "nevypz" line; gives "" when no such request was logged.
     */
    private fun zapros(action: String) = server.log().lastOrNull { it.startsWith("$action ") } ?: ""

    @After
    fun stop() {
        // The activity is torn down before the server goes away, so it is not left talking to a
        // closed port.
        kontroller.pause().stop().destroy()
        server.stop()
    }

    @Test
    fun zakazPokazyvaetDannyeITovary() {
        zapustit()
        // Row 1 of the fresh list is order 102.
        ma.otkrytZakaz(1)
        assertEquals(ma.tfZakaz, ma.tekFragment)
        assertEquals("ООО Ромашка", ma.findViewById<TextView>(R.id.teknaim).text.toString())
        assertEquals("пр. Победы, 20, офис 3", ma.findViewById<TextView>(R.id.tekadres).text.toString())
        assertEquals("Петрова Анна", ma.findViewById<TextView>(R.id.tekavtor).text.toString())
        assertEquals("НК-102 терминал", ma.findViewById<TextView>(R.id.tekznomernakl).text.toString())
        assertEquals("200", ma.findViewById<TextView>(R.id.dolg).text.toString())
        val tabl = ma.findViewById<TableLayout>(R.id.tablTovara)
        val naim = (0 until tabl.childCount).map { ((tabl.getChildAt(it) as TableRow).getChildAt(0) as TextView).text.toString() }
        // Four table rows, the second with an empty first cell.
        assertEquals(listOf("Вода 19л", "", "Помпа", "Стаканы"), naim)
        // Goods listed here are joined with a trailing "~".
        assertEquals("Вода 19л~", ma.tekspisokTovVTare)
    }

    @Test
    fun oplataNalichnymiSChekomSIzmenennymKolichestvom() {
        zapustit()
        ma.otkrytZakaz(0)
        val tabl = ma.findViewById<TableLayout>(R.id.tablTovara)
        ((tabl.getChildAt(0) as TableRow).getChildAt(1) as EditText).setText("3")
        // Order 101 has 2 bottled water at 500 and 1 marked water at 50, so 1050; with the first
        // row set to 3 it becomes 3*500 + 50 = 1550.
        assertEquals("1550", ma.findViewById<EditText>(R.id.teksumma).text.toString())
        ma.nazhat(R.id.kkmB)
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)
        assertEquals(ma.tfSpisokMain, ma.tekFragment)
        // The receipt QR lands in the database only after the background exchange with the server,
        // so wait for it.
        Stend.zhdat { ma.pole("select qr4ek from zakaz where id_rn='101'") != "" }
        val vypz = zapros("vypz")
        assertTrue(vypz, vypz.contains("id_rn=101, tip4eka=1") && vypz.contains("summapol=1550") &&
            vypz.contains("est_izmkol=1, k1=3.0, s1=1500.0") && vypz.contains("sledzak=102,103"))
        assertTrue(zapros("kopija4eka").contains("id_rn=101, tip4eka=1"))
        // Confirmed orders are collected as comma-prefixed ids.
        assertEquals(",101", ma.spisvypz)
        assertEquals("1|чек_н|1550.0|1", ma.pole("select vyp||'|'||tip4eka||'|'||nal||'|'||est_4ek from zakaz where id_rn='101'"))
        // The done order leaves the list: 3 rows become 2.
        assertEquals(2, ma.userAdapter!!.count)
    }

    @Test
    fun iboxBezSchityvatelyaZakanchivaetsyaChekomNaNalichnye() {
        // With pref_ibox on and no reader present, the card button still ends with a tip4eka=1
        // report for 102.
        zapustit("pref_ibox" to true)
        ma.otkrytZakaz(1)
        ma.nazhat(R.id.platkartB)
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)
        Stend.zhdat { zapros("vypz") != "" }
        assertTrue(zapros("vypz").contains("id_rn=102, tip4eka=1"))
    }

    @Test
    fun nesovpadenieFormyRaschetaSprashivaetPodtverzhdenie() {
        zapustit()
        ma.otkrytZakaz(0)
        ma.nazhat(R.id.beznalB)
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)       // "Да, вернуться": nothing happens
        assertEquals(ma.tfZakaz, ma.tekFragment)
        ma.nazhat(R.id.beznalB)
        dialogKnopka(DialogInterface.BUTTON_NEGATIVE)       // "Ошибки нет" goes on to the bank transfer dialog
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)
        Stend.zhdat { zapros("vypz") != "" }
        assertTrue(zapros("vypz").contains("id_rn=101, tip4eka=3"))
        // A bank transfer is stored as "б/н" with no cash (nal 0.0), unlike the cash receipt.
        assertEquals("б/н|0.0", ma.pole("select tip4eka||'|'||nal from zakaz where id_rn='101'"))
    }

    @Test
    fun bezServeraPodtverzhdenieZhdetIUhoditPosleZapuska() {
        zapustit()
        val port = server.port()
        // The server is stopped after startup, so the report and the receipt request cannot go
        // out.
        server.stop()
        ma.otkrytZakaz(0)
        ma.nazhat(R.id.kkmB)
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)
        // Both unsent queues hold the order as "#@#@#"-prefixed entries, and spisvypz stays empty
        // until the server confirms.
        Stend.zhdat { ma.spisNeotprVZ.startsWith("#@#@#101&tip4eka=1") && ma.spisNeotpr4ekov == "#@#@#101=1" }
        assertEquals("", ma.spisvypz)
        // Restarted on the same port, so the address saved in the preferences reaches it again.
        server = Stend.server(port = port)
        // Nothing is pressed again; within 20 s the app must resend from its queues and empty
        // both.
        Stend.zhdat(20) { ma.spisNeotprVZ == "" && ma.spisNeotpr4ekov == "" }
        assertTrue(zapros("vypz").contains("id_rn=101, tip4eka=1"))
        // A fresh server numbers its first receipt 1, so the stored QR contains "&i=1".
        assertTrue(ma.pole("select qr4ek from zakaz where id_rn='101'").contains("&i=1"))
    }

    @Test
    fun otkazNetDomaVidenVProblemZ() {
        zapustit()
        ma.otkrytZakaz(1)
        ma.nazhat(R.id.OtmSpravaB)
        val menju = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        // The popup item is fired through its listener, as a tap on it would.
        shadowOf(menju).onMenuItemClickListener.onMenuItemClick(menju.menu.findItem(R.id.m_netdoma))
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)       // explanation left empty
        Stend.zhdat { zapros("nevypz") != "" }
        assertTrue(zapros("nevypz"), zapros("nevypz").contains("id_rn=102, kodprob=1, komm="))
        // After the "not at home" choice, order 102 is flagged nevyp=1 and gets queue value 200.
        assertEquals("1|200", ma.pole("select nevyp||'|'||ochered from zakaz where id_rn='102'"))
        assertEquals(2, ma.userAdapter!!.count)
        val problemZ = org.robolectric.Robolectric.buildActivity(ProblemZ::class.java).setup().get()
        val spisok = problemZ.findViewById<android.widget.ListView>(R.id.SpisokLV)
        // The problem-orders screen lists that one order.
        assertEquals(1, spisok.adapter.count)
        problemZ.finish()
    }

    @Test
    fun ispravlennyeKoordinatyUhodyatSPodtverzhdeniem() {
        // The GPS fix is set before the app starts, so it is the location the app reads when the
        // coordinates are corrected.
        val lm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER,
            android.location.Location("gps").apply { latitude = 55.7963; longitude = 49.1088 })
        zapustit()
        ma.otkrytZakaz(0)
        ma.nazhat(R.id.isprKoordB)
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)       // «Да»
        ma.nazhat(R.id.kkmB)
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)
        Stend.zhdat { zapros("vypz") != "" }
        // The corrected coordinates in the report are exactly the fix set above.
        assertTrue(zapros("vypz"), zapros("vypz").contains("isprshirota=55.7963, isprdolgota=49.1088"))
        ma.otkrytZakaz(0)                                   // 102
        ma.nazhat(R.id.isprKoordB)
        dialogKnopka(DialogInterface.BUTTON_NEGATIVE)       // «Нет»: nothing to correct
        ma.nazhat(R.id.platkartB)
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)
        Stend.zhdat { zapros("vypz").contains("id_rn=102") }
        // Declining the correction leaves every "ispr" field out of 102's report.
        assertTrue(zapros("vypz"), !zapros("vypz").contains("ispr"))
    }

    @Test
    fun zvonkiINavigator() {
        zapustit()
        ma.otkrytZakaz(0)
        ma.nazhat(R.id.tektlf)
        Stend.zhdat { zapros("zvonok") != "" }
        // A tap on the phone field is reported to the server with the number.
        assertTrue(zapros("zvonok").contains("tel=+79001112233"))
        ma.nazhat(R.id.tekadres)
        val app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        // A tap on the address opens a geo URI with the order's coordinates as both point and
        // query.
        assertEquals("geo:59.2205,39.8915?q=59.2205,39.8915", app.nextStartedActivity.dataString)
        // With vodip cleared, a tap on the author field is expected to open the dialer with
        // +79005556677.
        ma.vodip = ""
        ma.nazhat(R.id.tekavtor)
        val nabor = app.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, nabor.action)
        assertEquals("tel:+79005556677", nabor.dataString)
    }

    @Test
    fun dialogChekaZakanchivaetZakazKartoj() {
        zapustit()
        ma.otkrytZakaz(0)                                   // 101 paid first with a changed quantity
        ((ma.findViewById<TableLayout>(R.id.tablTovara).getChildAt(0) as TableRow).getChildAt(1) as EditText).setText("3")
        ma.nazhat(R.id.kkmB)
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)
        Stend.zhdat { zapros("vypz").contains("id_rn=101") }
        ma.otkrytZakaz(0)                                   // 102: 1500 due
        // The receipt dialog is shown by hand under the tag "4ek" and idled so its buttons exist.
        MyDialogFragment().show(ma.supportFragmentManager, "4ek")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        dialogKnopka(DialogInterface.BUTTON_NEUTRAL)        // "Платежной картой" -> platkart
        Stend.zhdat { zapros("vypz").contains("id_rn=102") }
        // 102 is due 1500 and paid by card (tip4eka=2); the quantity change made in 101 must not
        // carry over, so est_izmkol=0 and no k1.
        assertTrue(zapros("vypz"), zapros("vypz").contains("id_rn=102, tip4eka=2, tarapol=, summapol=1500, ") &&
            zapros("vypz").contains("est_izmkol=0") && !zapros("vypz").contains("k1="))
    }

    @Test
    fun vypolnennyeZakazyICheckQR() {
        zapustit()
        ma.otkrytZakaz(0)
        ma.nazhat(R.id.kkmB)
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)
        Stend.zhdat { ma.pole("select qr4ek from zakaz where id_rn='101'") != "" }
        // With 101 done the list is 102, 103, so row 1 is 103.
        ma.otkrytZakaz(1)                                   // 103 by bank transfer: no receipt
        ma.nazhat(R.id.beznalB)
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)
        Stend.zhdat { ma.pole("select vyp from zakaz where id_rn='103'") == "1" }
        // Only 101's 1050 counts as cash: the bank transfer for 103 adds nothing.
        assertTrue(ma.title.toString(), ma.title.toString().startsWith("Выполнено 2, нал. 1050"))

        val vypZ = org.robolectric.Robolectric.buildActivity(VypZ::class.java).setup().get()
        assertTrue(vypZ.findViewById<TextView>(R.id.itogovypz).text.startsWith("Адресов 2, нал.1050"))     // done orders only
        val spisok = vypZ.findViewById<android.widget.ListView>(R.id.SpisokLV)
        assertEquals(2, spisok.adapter.count)
        shadowOf(spisok).performItemClick(1)                // 103: only a click
        // The sleep and idle give a background start time to happen before asserting that none
        // did.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(vypZ).nextStartedActivity)
        shadowOf(spisok).performItemClick(0)
        var qr: Intent? = null
        // The QR screen may be started from a background reply, so the started intent is polled
        // and kept once it appears.
        Stend.zhdat { qr != null || shadowOf(vypZ).nextStartedActivity?.also { qr = it } != null }
        val ekranQR = org.robolectric.Robolectric.buildActivity(QRGeneratorActivity::class.java, qr).setup().get()
        assertEquals("Иванов Иван", ekranQR.findViewById<TextView>(R.id.col_kontr).text.toString())
        assertEquals("НК-101", ekranQR.findViewById<TextView>(R.id.col_nomernakl).text.toString())
        assertTrue(ekranQR.findViewById<android.widget.ImageView>(R.id.qrIV).drawable != null)
        vypZ.finish()
    }

    @Test
    fun taraIIzmenenieKolichestvaVStroke() {
        zapustit()
        ma.otkrytZakaz(0)                                   // 101: 2 x bottled water, 1 x marked water, 2 bottles due
        // The order screen fragment is taken from the nav host to call its recalculation directly.
        val ekran = ma.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.fragments[0] as zakazFragment
        val tabl = ma.findViewById<TableLayout>(R.id.tablTovara)
        fun jachejka(stroka: Int, stolbec: Int) = (tabl.getChildAt(stroka) as TableRow).getChildAt(stolbec) as EditText
        jachejka(0, 1).setText("1")
        jachejka(1, 1).setText("3")
        ekran.taraIIzmKolvaVStroke()
        // New quantities and sums per row: 1 x 500 = 500 and 3 x 50 = 150.
        assertEquals("&k1=1.0&k2=3.0", ma.zf_novkolvo)
        assertEquals("&s1=500.0&s2=150.0", ma.zf_novsum)
        assertEquals("0~0", ma.zf_taraPoluch)
        assertEquals("1", ma.zf_taravsego)                 // no bottles typed: 2 due - 1 fewer bottled
        assertEquals(3, ma.tekzkolvoMarkTov)                // 1 marked + 2 more
        // 500 + 150 = 650.
        assertEquals(650.0F, ma.zf_summaZakazaSIzm)
        jachejka(0, 3).setText("4")
        ekran.taraIIzmKolvaVStroke()
        assertEquals("4~0", ma.zf_taraPoluch)
        assertEquals("4", ma.zf_taravsego)                 // typed bottles win
    }

    @Test
    fun peretaskivanieStrokiMenjaetOchered() {
        zapustit()
        val spisok = ma.findViewById<DragListView>(R.id.SpisokLV)
        // The list is measured and laid out by hand so its rows exist and have positions for the
        // touches.
        spisok.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY))
        spisok.layout(0, 0, 480, 1600)
        fun seredina(i: Int) = spisok.getChildAt(i).let { (it.top + it.bottom) / 2f }
        // The touch x falls inside the col_vrem cell of the first row.
        val x = spisok.getChildAt(0).findViewById<TextView>(R.id.col_vrem).left + 10f
        val vniz = seredina(2)
        fun kasanie(dejstvie: Int, y: Float) = spisok.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, dejstvie, x, y, 0))
        // The window manager shadow counts attached views, which shows when the floating row image
        // is added and removed.
        val okna = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWindowManagerImpl>(ma.windowManager)
        val bylo = okna.views.size
        kasanie(android.view.MotionEvent.ACTION_DOWN, seredina(0))
        assertEquals(bylo + 1, okna.views.size)                     // the row's floating image
        kasanie(android.view.MotionEvent.ACTION_CANCEL, seredina(0))
        assertEquals(bylo, okna.views.size)                         // a cancelled drag takes it away
        kasanie(android.view.MotionEvent.ACTION_DOWN, seredina(0))
        kasanie(android.view.MotionEvent.ACTION_UP, seredina(0))    // released in place: the queue stays
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Queue values stay 1, 2, 3 after a release without a move.
        assertEquals("101:1,102:2,103:3", ma.pole("select group_concat(id_rn||':'||ochered) from (select * from zakaz order by id_rn)"))
        kasanie(android.view.MotionEvent.ACTION_DOWN, seredina(0))
        kasanie(android.view.MotionEvent.ACTION_MOVE, vniz)
        // Dragging row 0 down to row 2's middle and releasing reorders the list.
        kasanie(android.view.MotionEvent.ACTION_UP, vniz)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("102,103,101", (0..2).joinToString(",") { i ->
            ma.userAdapter!!.cursor.let { it.moveToPosition(i); it.getString(it.getColumnIndexOrThrow("id_rn")) } })
        // 101 moved to the end takes queue value 3.
        assertEquals("3", ma.pole("select ochered from zakaz where id_rn='101'"))
    }
}

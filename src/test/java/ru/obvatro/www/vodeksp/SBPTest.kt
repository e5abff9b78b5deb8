/*
 * Drives SBP QR payment of order 101 through MainActivity against a local server. The cases are
 * building the code and screen, expiry returning to the list, failure with no server, leaving by
 * Back, a test code being reported once, and payment with SBP switched off. oplatitPoSBP builds a
 * fresh server, settings and activity for each test, so server and controller are nullable fields
 * filled there and closed in stop(). The last test checks HTTPclientGT on its own.
 */
package ru.obvatro.www.vodeksp

import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import officeserver.OfficeServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** SBP payment by QR code against the stand-in, a billing service that never reports a payment. */
@RunWith(RobolectricTestRunner::class)
class SBPTest {
    private var server: OfficeServer? = null
    private var kontroller: ActivityController<MainActivity>? = null
    /**
     * A getter, so ma always reads the current controller; used before oplatitPoSBP it throws.
     */
    private val ma get() = kontroller!!.get()

    private fun zaprosy(action: String) = server!!.log().filter { it.startsWith("$action ") }

    // order 101 (cash invoice): qrplatB asks first, then "Ошибки нет" and the SBP dialog
    private fun oplatitPoSBP(qrZhizn: Int = 120, sbp: Boolean = true, bezServera: Boolean = false) {
        // qrZhizn goes to Stend.server: the expiry test passes 1 instead of 120 and then waits for
        // EXPIRED.
        server = Stend.server(qrZhizn)
        Stend.nastroit(server!!.port(), "pref_sbp" to sbp)
        kontroller = Stend.zapustit()
        Stend.zhdat { ma.userAdapter!!.count == 3 }
        // The server is stopped after the list has loaded but before paying, so only the payment
        // requests fail.
        if (bezServera) server!!.stop()
        ma.otkrytZakaz(0)
        ma.nazhat(R.id.qrplatB)
        // The first dialog is answered with the negative button, and the one after it with the
        // positive.
        dialogKnopka(DialogInterface.BUTTON_NEGATIVE)
        dialogKnopka(DialogInterface.BUTTON_POSITIVE)
    }

    @After
    fun stop() {
        // Safe calls, because a test can fail before these are set and the client test never
        // starts an activity.
        kontroller?.pause()?.stop()?.destroy()
        server?.stop()
    }

    @Test
    fun ekranPokazyvaetQRIStatus() {
        oplatitPoSBP()
        assertEquals(ma.tfSBP, ma.tekFragment)
        Stend.zhdat { ma.findViewById<TextView>(R.id.pojasnSBP_TV).text.toString() == "Код создан, ожидание оплаты" }
        // A created code has an id starting with "AD", and the order state is z_plat_sbp_qr_sform.
        assertTrue(ma.zf_tekQRid.startsWith("AD"))
        assertEquals(ma.z_plat_sbp_qr_sform, ma.zf_sost)
        assertTrue(ma.findViewById<ImageView>(R.id.QRcodeIV).drawable != null)
        // Exactly one sbpqr request, carrying order 101, its sum 1050.0 and the app's current
        // token.
        assertTrue(zaprosy("sbpqr").single().contains("id_rn=101, summa=1050.0, token=" + ma.tokenGarvera))
    }

    @Test
    fun istekshijKodVozvrashaetKZakazu() {
        oplatitPoSBP(qrZhizn = 1)
        Stend.zhdat(20) { ma.zf_qrStatus == "EXPIRED" && ma.tekFragment == ma.tfSpisokMain }
        assertEquals(ma.z_plat_nfc_ili_ibox_oshibka, ma.zf_sost)
        // The SBP view is gone, the order is still not done and the list still holds all 3 orders.
        assertTrue(ma.findViewById<TextView>(R.id.summaSBP_TV) == null)
        assertEquals("0", ma.pole("select vyp from zakaz where id_rn='101'"))
        assertEquals(3, ma.userAdapter!!.count)
    }

    @Test
    fun bezServeraPlatezhNeProhodit() {
        oplatitPoSBP(bezServera = true)                     // the code fails before the screen is built
        Stend.zhdat { ma.tekFragment == ma.tfSpisokMain }
        // A fixed pause, then a wait whose condition is already true, before checking that nothing
        // was marked done.
        Thread.sleep(1500)
        Stend.zhdat { true }
        assertEquals(ma.z_plat_nfc_ili_ibox_oshibka, ma.zf_sost)
        assertEquals("0", ma.pole("select vyp from zakaz where id_rn='101'"))
        assertEquals("Не удалось сформировать qr-код СБП", ma.pole("select soob from protokol where soob like 'Не удалось%'"))
    }

    @Test
    fun nazadPriOproseStatusaVozvrashaetKSpisku() {
        oplatitPoSBP()
        Stend.zhdat { ma.zf_qrStatus == "CREATED" }
        ma.onBackPressed()
        Stend.zhdat { ma.tekFragment == ma.tfSpisokMain }
        Thread.sleep(1500)
        // The poll count is taken after one pause and compared after another; any growth would
        // mean polling went on after the screen closed.
        val oprosov = zaprosy("sbpstatus").size
        Thread.sleep(2500)
        Stend.zhdat { true }
        assertEquals(oprosov, zaprosy("sbpstatus").size)             // the closed screen polls no more
        assertEquals("0", ma.pole("select vyp from zakaz where id_rn='101'"))
    }

    @Test
    fun testovyjKodOtmechaetZakazOdinRaz() {
        oplatitPoSBP()
        Stend.zhdat { ma.zf_tekQRid != "" }
        // With testQR equal to the shown code id, the order is expected to be marked qr(СБП) and
        // the list shown again.
        ma.testQR = ma.zf_tekQRid
        Stend.zhdat(20) { ma.pole("select tip4eka from zakaz where id_rn='101'") == "qr(СБП)" && ma.tekFragment == ma.tfSpisokMain }
        ma.priSmeneFragmenta()                              // the same payment again: no new code, no second report
        Thread.sleep(1500)
        Stend.zhdat { true }
        // Exactly one code request and one done report, and nomvyp 1.
        assertEquals(1, zaprosy("sbpqr").size)
        assertEquals(1, zaprosy("vypz").size)
        assertEquals("1", ma.pole("select nomvyp from zakaz where id_rn='101'"))
    }

    @Test
    fun bezSBPPlatezhVneshnij() {
        oplatitPoSBP(sbp = false)
        Stend.zhdat { zaprosy("vypz").isNotEmpty() }
        // With pref_sbp off, the same steps report the order with tip4eka 10 and never ask for a
        // QR code.
        assertTrue(zaprosy("vypz").single().contains("id_rn=101, tip4eka=10"))
        assertTrue(zaprosy("sbpqr").isEmpty())
    }

    @Test
    fun klientGTPerehodytNaVtorojAdres() {
        server = Stend.server()
        // The first address given is not the server's and the second is, so the "84" answer means
        // the client moved on to the second. Once the server stops, both fail and null comes back.
        val klient = HTTPclientGT("test", "127.0.0.2", "127.0.0.1", "", server!!.port().toString()) { }
        runBlocking {
            assertEquals("84", klient.executeServerRequest("versija"))
            server!!.stop()
            assertNull(klient.executeServerRequest("versija"))
        }
    }
}

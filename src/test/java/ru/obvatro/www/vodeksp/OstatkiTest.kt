/*
 * Covers stock on board, the ost_tov rows with vidop=2. This includes the one-time load from the
 * server and the reload on the OSTATKI command. It also covers the Ostatki table with its totals
 * and the sending of loaded amounts, and the version and KKM property requests. Each test gets a
 * fresh local server and MainActivity, and sees what the app sent by filtering the server's
 * request log by action name. ostatkiGotovy and idetZaprosOst are read through the MainActivity
 * class rather than an instance, so their state is not tied to one activity.
 */
package ru.obvatro.www.vodeksp

import android.widget.EditText
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Stock on board: loading from the server, the Ostatki table and its sending, KKM type and version. */
@RunWith(RobolectricTestRunner::class)
class OstatkiTest {
    private val server = Stend.server()
    private val kontroller = Stend.run { nastroit(server.port()); zapustit() }
    private val ma = kontroller.get()

    /**
     * Log lines start with the action name and a space, so "ostatki " does not also match a longer
     * action that begins with the same letters.
     */
    private fun zaprosy(action: String) = server.log().filter { it.startsWith("$action ") }

    @After
    fun stop() {
        kontroller.pause().stop().destroy()
        server.stop()
    }

    @Test
    fun ostatkiSServeraZagruzhajutsyaOdinRaz() {
        Stend.zhdat { MainActivity.ostatkiGotovy && ma.pole("select count(*) from ost_tov where vidop=2") == "3" }
        // The in-progress flag is expected to be cleared once the load has finished.
        assertFalse(MainActivity.idetZaprosOst)
        assertEquals("Вода 19л|4600000000011|20.0|0.0", ma.pole("select naim||'|'||gtin||'|'||nachost||'|'||prih1 from ost_tov where vidop=2 and tovar='V19'"))
        server.vOchered("0#OSTATKI")
        // Waiting for a second ostatki request and readiness again means the reload has run before
        // the count is checked.
        Stend.zhdat { zaprosy("ostatki").size == 2 && MainActivity.ostatkiGotovy }
        assertEquals("3", ma.pole("select count(*) from ost_tov where vidop=2"))      // known codes are not added again
        // dobavitOstTovara takes code, name, an empty field and the amounts. A four-element array
        // is rejected, while with five elements the fifth is kept: for PMP, 7 becomes nachost.
        assertFalse(ma.dobavitOstTovara(arrayOf("X1", "Товар", "", "1")))            // a short line is not stored
        assertTrue(ma.dobavitOstTovara(arrayOf("PMPE", "Помпа эл.", "", "0", "2")))
        assertTrue(ma.dobavitOstTovara(arrayOf("PMP", "Помпа", "", "0", "7")))        // a code inside another is its own
        assertEquals("7", ma.pole("select nachost from ost_tov where vidop=2 and tovar='PMP'"))
        assertEquals("", ma.pole("select tovar from ost_tov where tovar='X1'"))
    }

    @Test
    fun tablicaOstatkovIOtpravkaPogruzki() {
        Stend.zhdat { ma.userAdapter!!.count == 3 && ma.pole("select count(*) from ost_tov where vidop=2") == "3" }
        // Marking order 101 done before Ostatki opens gives the table a non-zero outflow for
        // water.
        DatabaseHelper.zakazvyp(ma.db!!, ma.pole("select _id from zakaz where id_rn='101'"), 1, "1050", "", "", "")
        val ostatki = Robolectric.buildActivity(Ostatki::class.java).setup()
        val tabl = ostatki.get().findViewById<TableLayout>(R.id.TLOst)
        // Returns the text of cells 1 to the end of a row; cell 0 is skipped.
        fun stroka(i: Int) = (tabl.getChildAt(i) as TableRow).let { r -> (1 until r.childCount).map { (r.getChildAt(it) as TextView).text.toString() } }
        assertEquals(listOf("№", "Товар", "Утро", " + ", " - ", "Ост.", "Зак."), stroka(0))
        // The header row and the last row are left out of the search.
        val voda = (1 until tabl.childCount - 1).first { stroka(it)[1] == "Вода 19л" }
        assertEquals(listOf("20", "", "2", "18", "4"), stroka(voda).drop(2))        // 20 + 0 - 2; 6 planned - 2 done
        ostatki.get().findViewById<android.view.View>(R.id.OtpravitPogrB).performClick()
        // The fixed pause gives any send time to reach the log before checking that none happened.
        Thread.sleep(500)
        assertTrue(zaprosy("pogruzka").isEmpty())                                     // nothing typed: nothing sent
        ((tabl.getChildAt(voda) as TableRow).getChildAt(4) as EditText).setText("5")
        ostatki.get().findViewById<android.view.View>(R.id.OtpravitPogrB).performClick()
        Stend.zhdat { zaprosy("pogruzka").isNotEmpty() }
        // The single pogruzka request carries product code V19 and kolvo 5, and the local prih1 is
        // set to the same 5.
        assertTrue(zaprosy("pogruzka").single().endsWith("body=V19&kolvo=5"))
        assertEquals("5", ma.pole("select prih1 from ost_tov where vidop=2 and tovar='V19'"))
        ostatki.pause().stop().destroy()
    }

    @Test
    fun paramKKMVersijaISvojstvaKKM() {
        // Waits until the KKM type 3 and version 84 from the server are in place, so the asserts
        // below start from known values.
        Stend.zhdat { ma.vodKKM == 3 && ma.vodVer == 84 }
        runBlocking {
            zaprosVersii("http://127.0.0.1:${server.port()}/action=token", ma)                // not a number: kept
            assertEquals(84, ma.vodVer)
            sendKkmPropsRequest("http://127.0.0.1:${server.port()}/action=kkmprops&login=vod1", "ККМ 3", ma)
            assertTrue(server.log().any { it.startsWith("kkmprops ") && it.endsWith("body=ККМ 3") })
            // estosh is cleared and the server stopped, so only the failing kkmprops call can set
            // the flag.
            ma.estosh = false
            server.stop()
            sendKkmPropsRequest("http://127.0.0.1:${server.port()}/action=kkmprops&login=vod1", "ККМ 3", ma)
            assertTrue(ma.estosh)
        }
    }
}

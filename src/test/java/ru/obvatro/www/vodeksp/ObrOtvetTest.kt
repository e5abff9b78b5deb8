/*
 * Feeds lines of the server's novz answer to MainActivity.obrOtvet and checks what lands in the
 * order tables. It also drives zaprosZakazov and commands queued on a local test server. Each test
 * gets its own server; its port is written to the settings before MainActivity is started. Each
 * test first waits until the adapter holds the three orders loaded at start, and stop() closes the
 * activity and then the server.
 */
package ru.obvatro.www.vodeksp

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lines of the server's novz answer, each through obrOtvet as the polling loop hands them on. */
@RunWith(RobolectricTestRunner::class)
class ObrOtvetTest {
    private val server = Stend.server()
    private val kontroller = Stend.run { nastroit(server.port()); zapustit() }
    private val ma = kontroller.get()

    @After
    fun stop() {
        kontroller.pause().stop().destroy()
        server.stop()
    }

    @Test
    fun strokaZakazaZapisyvaetsyaOdinRaz() {
        Stend.zhdat { ma.userAdapter!!.count == 3 }
        // An existing line for order 103 is reused as order 104. Replacing the leading "103#3#"
        // with "104#4#" changes the id and the queue place, which the query below reads back as 4,
        // and keeps the field layout valid.
        val stroka = java.io.File("stubs/server/zakazy.txt").readLines().first { it.startsWith("103#") }.replaceFirst("103#3#", "104#4#")
        runBlocking {
            assertFalse(ma.obrOtvet("104"))                                   // one field: nothing happens
            assertTrue(ma.obrOtvet(stroka))
            assertFalse(ma.obrOtvet(stroka))                                  // the same version again is not new
            // Changing the id to 105 and cutting everything after the last # leaves a line one
            // field short; the 105 query below shows nothing was stored.
            assertFalse(ma.obrOtvet(stroka.replaceFirst("104#", "105#").substringBeforeLast("#")))  // a field short
        }
        // dataz is expected to be the current date as yyyy-MM-dd, computed when the assertion
        // runs.
        assertEquals("4|ИП Сидоров|" + java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date()),
            ma.pole("select ochered||'|'||kontr||'|'||dataz from zakaz where id_rn='104'"))
        assertEquals("", ma.pole("select _id from zakaz where id_rn='105'"))
        assertEquals("Вода 19л|1.0|600.0", ma.pole("select naim||'|'||rashplan||'|'||cena from ost_tov where id_rn='104'"))
        // tekspisokPoluch gets the entry "104=1" for the stored line.
        assertTrue(ma.tekspisokPoluch.contains("104=1"))
    }

    @Test
    fun zaprosZakazovKodiruetParolIOtmechaetOshibku() {
        Stend.zhdat { ma.userAdapter!!.count == 3 }
        // A password containing &, a space and # checks encoding. The server log shows decoded
        // values, so the full string arriving means it was not cut at & or #.
        ma.vodpass = "a&b c#1"
        val adres = Ref.ObjectRef<String>().apply { element = "" }
        runBlocking { ma.zaprosZakazov(adres, Ref.LongRef()) }
        assertTrue(server.log().toString(), server.log().any { it.contains("pass=a&b c#1, ") })
        server.stop()
        // estosh is cleared first, so only the request against the stopped server can set it.
        ma.estosh = false
        runBlocking { ma.zaprosZakazov(adres, Ref.LongRef()) }
        assertTrue(ma.estosh)                                             // a failed request is an error
    }

    @Test
    fun komandyServeraVOtvetePoluchenija() {
        // Waiting for vodKKM 3 as well lets the PARAMKKM command below show a visible change to 2.
        Stend.zhdat { ma.userAdapter!!.count == 3 && ma.vodKKM == 3 }
        // Queued in order: an incomplete order line, the cancel for 103 twice, a PROBIT for 101
        // and a PARAMKKM with value 2.
        server.vOchered("106#1#неполная строка")
        server.vOchered("103#OTMENA")
        server.vOchered("103#OTMENA")
        server.vOchered("101#PROBIT#1")
        server.vOchered("0#PARAMKKM#2")
        Stend.zhdat { ma.vodKKM == 2 && ma.pole("select qr4ek from zakaz where id_rn='101'") != "" }
        assertEquals("7|300|Отменен офисом", ma.pole("select nevyp||'|'||ochered||'|'||comm from zakaz where id_rn='103'"))
        // The cancel is sent twice, but the protocol is expected to hold one entry for it.
        assertEquals("1", ma.pole("select count(*) from protokol where soob like 'Заказ 103 отменен%'"))
        // The cancelled order leaves the list, so the count drops from 3 to 2.
        assertEquals(2, ma.userAdapter!!.count)
        // PROBIT for 101 adds ",101" to spisokpodtv4ekov: a leading comma, then one id.
        assertEquals(",101", ma.spisokpodtv4ekov)
        assertEquals("", ma.pole("select _id from zakaz where id_rn='106'"))
    }
}

/*
 * Checks DatabaseHelper's order rules on a writable database of the test application, with no
 * activity running. The rules covered are marking an order done (zakazvyp), building the
 * done-report query, picking the next three orders, renumbering and moving orders in the queue,
 * and storing a receipt number only once. Two zakazFragment helpers are covered as well: rounding
 * a sum for display and classifying the payment form by its text. The zakaz helper inserts orders
 * with fixed values except id, queue place and bottles due; small query helpers read single values
 * or the open queue.
 */
package ru.obvatro.www.vodeksp

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The order rules the payment, report and queue jobs rest on (DatabaseHelper, zakazFragment). */
@RunWith(RobolectricTestRunner::class)
class PravilaZakazaTest {
    private val pomoshnik = DatabaseHelper(RuntimeEnvironment.getApplication())
    private val db: SQLiteDatabase = pomoshnik.writableDatabase

    /**
     * Only id_rn, ochered and taraz vary. taraz is the bottle count zakazvyp uses when it gets an
     * empty count: order A has 2 and ends with taravsego 2.
     */
    private fun zakaz(id_rn: String, ochered: String, taraz: String = "2") = pomoshnik.dobavit(db, ochered, id_rn, "2026-12-17",
        "Клиент $id_rn", "Адрес $id_rn", null, null, "59.2", "39.9", "-", "100", "наличные", null, null, null, null, null, null,
        null, null, null, null, "100", "Вода", "", "", "1", "", "", "100", "", "", taraz, null, "0", "1", "1", "1", "0")

    private fun id(id_rn: String) = pole("select _id from zakaz where id_rn=?", id_rn)
    /**
     * Returns the first column of the first row, or "" for SQL null. On an empty result getString
     * would throw, so it is used only on queries that return a row.
     */
    private fun pole(sql: String, vararg args: String) = db.rawQuery(sql, args).use { it.moveToFirst(); it.getString(0) ?: "" }
    /**
     * Returns the ids of open orders (vyp=0 and nevyp=0) in queue order, joined with commas; the
     * sequence ends when moveToNext returns false.
     */
    private fun ochered() = db.rawQuery("select id_rn from zakaz where vyp=0 and nevyp=0 order by ochered", null)
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.joinToString(",") }

    @Test
    fun zakazvypTaraINalichnye() {
        zakaz("A", "1", taraz = "2"); zakaz("B", "2", taraz = "3"); zakaz("C", "3", taraz = "5")
        // Adds a stock line for order A with quantity 2.0, which shows up as rash 2 after A is
        // marked done.
        pomoshnik.dobavitNaklVOst(db, "A", "V19", "Вода 19л", "", "2.0", "1", "500.0", "0")
        // zakazvyp returns the id_rn of the order it marked.
        assertEquals("A", DatabaseHelper.zakazvyp(db, id("A"), 1, "1050", "1~0", "", ""))
        DatabaseHelper.zakazvyp(db, id("B"), 2, "500", "", "999", "")
        DatabaseHelper.zakazvyp(db, id("C"), 4, "", "", "7", "01'02")
        // nomvyp counts 1, 2, 3 in the order the orders were marked done; types 1, 2 and 4 give
        // чек_н, картой and н-.
        fun stroka(id_rn: String) = pole("select nomvyp||'|'||tip4eka||'|'||nal||'|'||taravsego||'|'||ochered||'|'||ifnull(kmark,'') from zakaz where id_rn=?", id_rn)
        assertEquals("1|чек_н|1050.0|2|100|", stroka("A"))      // "" takes the bottles due; cash kept, parked at 100
        assertEquals("2|картой|0.0|0|2|", stroka("B"))          // "999" forces 0; card keeps nal and place
        assertEquals("3|н-|0.0|7|100|01~--~02", stroka("C"))    // empty cash is 0; apostrophes stored as ~--~
        assertEquals("2", pole("select rash from ost_tov where id_rn='A'"))
    }

    @Test
    fun sostzaprosVZ() {
        // With no correction arguments both change flags are 0 and no sums, coordinates or kodMark
        // are added. Passing them sets both flags to 1 and appends them in the order shown.
        assertEquals("7&tip4eka=1&tarapol=2~0&summapol=1050&login=vod&zf_estIzmZakaza=0&est_izmkol=0&sledzak=8,9",
            DatabaseHelper.sostzaprosVZ("vod", "7", "1", "1050", "2~0", "", "", "", "", "", "8,9"))          // no correction
        assertEquals("7&tip4eka=2&tarapol=&summapol=0&login=vod&zf_estIzmZakaza=1&est_izmkol=1&k1=3.0&&s1=150.0" +
            "&isprshirota=55.7963&isprdolgota=49.1088&kodMark=0102&sledzak=",
            DatabaseHelper.sostzaprosVZ("vod", "7", "2", "0", "", "&k1=3.0", "&s1=150.0", "55.7963", "49.1088", "0102", ""))
    }

    @Test
    fun sled3zakazaIPeremeshenieVOcheredi() {
        // With no orders there is nothing to list, so the result is "".
        assertEquals("", DatabaseHelper.sled3zakaza(db))
        zakaz("A", "2"); zakaz("B", "5"); zakaz("C", "9"); zakaz("D", "12")
        // Marking A done removes it from the next three. E, added later at place 1, then comes
        // first and pushes D out.
        DatabaseHelper.zakazvyp(db, id("A"), 3, "", "", "", "")
        assertEquals("B,C,D", DatabaseHelper.sled3zakaza(db))
        zakaz("E", "1")
        assertEquals("E,B,C", DatabaseHelper.sled3zakaza(db))
        // Renumbering gives the open orders places 1 to 4 in their current order: E, B, C, D.
        pomoshnik.perenumerovatVseStroki(db)
        assertEquals("1,2,3,4", pole("select group_concat(ochered) from (select ochered from zakaz where vyp=0 order by ochered)"))
        // Moving D up by 2 from place 4 puts it at place 2. Moving E down by 2 from place 1 then
        // puts it at place 3.
        pomoshnik.PeremestitZakazVverh(db, id("D"), 2)
        assertEquals("E,D,B,C", ochered())
        pomoshnik.PeremestitZakazVniz(db, id("E"), 2)
        assertEquals("D,B,E,C", ochered())
    }

    @Test
    fun nomer4ekaOtmechaetsyaOdinRaz() {
        zakaz("A", "1")
        // The first number is stored and the call returns true; a second call for the same order
        // returns false and keeps 5 with its QR text.
        assertTrue(pomoshnik.otmetitNomer4eka(db, "A", "5", "t=1&i=5"))
        assertFalse(pomoshnik.otmetitNomer4eka(db, "A", "6", "t=1&i=6"))
        assertEquals("5|t=1&i=5", pole("select est_4ek||'|'||qr4ek from zakaz where id_rn='A'"))
    }

    @Test
    fun summaBlizkajaKCelojPokazyvaetsjaCeloj() {
        // 149.9996 is close enough to 150 to print as a whole number.
        assertEquals("150", zakazFragment.GTFloatToStr(149.9996F))
    }

    @Test
    fun formaRaschetaPoNachaluStroki() {
        // The bare MainActivity is never started; it only holds tekzbeznal for the four checks.
        val ekran = zakazFragment().apply { ma = MainActivity() }
        fun formy(forma: String): String {
            ekran.ma!!.tekzbeznal = forma
            // Each form text gives four flags in the order cash, non-cash, card, SBP, e.g. "1001"
            // for a form that counts as both cash and SBP.
            return listOf(ekran.etoNal(), ekran.etoBeznal(), ekran.etoPlatKart(), ekran.etoSBP()).joinToString("") { if (it) "1" else "0" }
        }
        assertEquals("1000", formy("Наличные"))
        assertEquals("0100", formy("Безналичный"))
        assertEquals("0100", formy("предварительная оплата"))
        assertEquals("0100", formy("НДС 20%"))
        assertEquals("0010", formy("Терминал"))
        assertEquals("0010", formy("платежная карта"))
        assertEquals("0010", formy("картой"))
        assertEquals("1001", formy("СБП"))                     // SBP counts as cash too, as etoNal says
        assertEquals("1001", formy("QR-код"))
        assertEquals("1000", formy("оплата безнал"))            // only the start of the text counts
    }
}

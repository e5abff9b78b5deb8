/*
 * Exercises route optimisation two ways. One goes through the menu of a started MainActivity and
 * reads the result back from protokol history, the zakaz queue and the adapter. The other builds
 * RouteOptimizerThread directly, with adresa, distanceMatrix and the start time set by hand.
 * Orders sit on one north-south line at 0.09° steps, so a route's length is the sum of index
 * differences. The direct tests cover delivery windows from the order time, fitnessFunction
 * penalties, a symmetric distance matrix and 2-opt removing a crossing.
 */
package ru.obvatro.www.vodeksp

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.obvatro.www.vodeksp.RouteOptimizerThread.Address
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.roundToInt

/** Route optimisation: the menu item through RouteOptimizerThread, and the rules it optimises by. */
@RunWith(RobolectricTestRunner::class)
class MarshrutTest {
    private var kontroller: ActivityController<MainActivity>? = null

    @After
    fun stop() {
        kontroller?.destroy()
    }

    /**
     * shirota, when given, becomes the GPS last-known fix at longitude 40.0, which ustKoord then
     * passes to the optimizer.
     */
    private fun zapustit(shirota: Double? = null): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        if (shirota != null) shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(
            LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = shirota; longitude = 40.0 })
        kontroller = Stend.zapustit()
        return kontroller!!.get()
    }

    // order "адрес k" at k*10 km north of 59.0, 40.0, at queue position och
    private fun zakaz(ma: MainActivity, k: Int, och: Int, vrem: String = "") = ma.databaseHelper!!.dobavit(ma.db!!, "$och", "$k", null, "K$k",
        "адрес $k", "", "", "${59.0 + 0.09 * k}", "40.0", vrem, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null)

    private fun stroki(ma: MainActivity, sql: String): List<String> = ma.db!!.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    private fun protokol(ma: MainActivity, nachalo: String) = stroki(ma, "select soob from protokol").filter { it.startsWith(nachalo) }

    @Test
    fun optimizacijaDaetPerestanovkuKoroche() {
        val ma = zapustit(59.0)
        val zaputannyj = listOf(4, 1, 6, 2, 5, 3)
        zaputannyj.forEachIndexed { i, k -> zakaz(ma, k, i + 1) }
        // Length in 10 km units from the start at 0: the scrambled order 4,1,6,2,5,3 gives
        // 4+3+5+4+3+2 = 21, the sorted one 6.
        fun dlina(put: List<Int>) = (listOf(0) + put).zipWithNext { a, b -> abs(a - b) }.sum()

        shadowOf(ma).clickMenuItem(R.id.m_optimiz)
        // The second tap comes while the first run is still going and must only log that
        // optimisation is already running.
        shadowOf(ma).clickMenuItem(R.id.m_optimiz)
        assertEquals(1, protokol(ma, "Оптимизация маршрута уже идет").size)
        // Waits up to 60 s for the optimizer to set estRu4nKorrekt.
        Stend.zhdat(60) { ma.estRu4nKorrekt }

        // Truncated to the minute, since the record's time is parsed with the default
        // SimpleDateFormat pattern, which shows no seconds.
        val nachalo = System.currentTimeMillis() / 60000 * 60000
        val zapis = protokol(ma, "Маршрут изменен").single()
        assertTrue(zapis, zapis.contains("адресов доставки: 6\n"))
        val konec = java.text.SimpleDateFormat().parse(Regex("выполнен в (.*)\n").find(zapis)!!.groupValues[1])!!.time
        assertTrue(zapis, konec - nachalo in 60 * 60000L..3 * 3600000L)        // 6 stops 10 km apart: 1 to 3 h
        // The route order is read from the ")адрес k" items of the history record.
        val put = Regex("\\)адрес (\\d)").findAll(zapis).map { it.groupValues[1].toInt() }.toList()
        assertEquals((1..6).toList(), put.sorted())
        assertTrue("$put", dlina(put) < dlina(zaputannyj))
        // Queue positions are renumbered 1 to 6 and follow the logged route, both in the table and
        // in the adapter's cursor.
        assertEquals((1..6).map { "$it" }, stroki(ma, "select ochered from zakaz order by ochered"))
        assertEquals(put.map { "адрес $it" }, stroki(ma, "select adres from zakaz order by ochered"))
        val spisok = ma.userAdapter!!.cursor
        assertEquals(put.map { "адрес $it" }, (0 until spisok.count).map { spisok.moveToPosition(it); spisok.getString(spisok.getColumnIndexOrThrow("adres")) })
        assertEquals(ma.tfMap, ma.tekFragment)
    }

    @Test
    fun menshe2AdresovNichegoNeMenjaet() {
        val ma = zapustit(59.0)
        repeat(2) {
            shadowOf(ma).clickMenuItem(R.id.m_optimiz)
            // Waiting for the it+1-th record means the first run has finished before the second
            // tap.
            Stend.zhdat { protokol(ma, "Нет адресов для оптимизации").size == it + 1 }
        }
        assertTrue(protokol(ma, "Маршрут изменен").isEmpty())
        // With no route change, estRu4nKorrekt stays false and the list screen stays current.
        assertFalse(ma.estRu4nKorrekt)
        assertEquals(ma.tfSpisokMain, ma.tekFragment)
    }

    @Test
    fun oknoDostavkiIzVremeniZakaza() {
        val ma = zapustit(59.0)
        zakaz(ma, 1, 1, "10:00-12:00"); zakaz(ma, 2, 2, "-")
        // Called directly, loadAddresses fills adresa from the zakaz table.
        val adresa = RouteOptimizerThread().apply { loadAddresses(ma.db!!) }.adresa
        // "10:00-12:00" becomes minutes 600 to 720, while "-" and the leading entry before the two
        // orders have no window, 0 to 0.
        assertEquals(listOf(0 to 0, 600 to 720, 0 to 0), adresa.map { it.nachVrem to it.konVrem })
    }

    @Test
    fun fitnessShtrafujetOpozdanieIOzhidanie() {
        // one stop 10 km away: 12 min at 50 km/h plus 4 min unloading, leaving at 10:00 arrives 10:16
        fun cena(nach: Int = 0, kon: Int = 0) = RouteOptimizerThread().run {
            adresa += listOf(Address("START", 0, "", 0.0, 0.0), Address("1", 1, "a", 0.0, 0.0, nach, kon))
            distanceMatrix = arrayOf(intArrayOf(0, 10000), intArrayOf(10000, 0))
            maxNum = 2
            // startTime is in minutes after midnight: 600 is 10:00.
            startTime = 600
            fitnessFunction(listOf(0, 1))
        }
        assertEquals(10000.0, cena(kon = 630), 0.0)  // on time
        assertEquals(10006.0, cena(kon = 610), 0.0)  // 6 min late, within maxOpzd: only the minutes
        assertEquals(20026.0, cena(kon = 590), 0.0)  // 26 min late: distance doubled plus the minutes
        assertEquals(10044.0, cena(nach = 660), 0.0) // 44 min wait, over maxOpzd: the minutes
        assertEquals(10000.0, cena(nach = 625), 0.0) // 9 min wait: no penalty
        assertEquals(16, RouteOptimizerThread().run {       // the result's times count the same 16 min
            distanceMatrix = arrayOf(intArrayOf(0, 10000), intArrayOf(10000, 0))
            // Leaving at 600 across the 10000 m entry takes 16 min.
            calculateTimeBetweenAddresses(Address("START", 0, "", 0.0, 0.0), Address("1", 1, "a", 0.0, 0.0), 0, 1, 600)
        })
    }

    @Test
    fun matricaRasstojanijSimmetrichna() {
        val o = RouteOptimizerThread()
        listOf(59.0 to 40.0, 59.3 to 40.6, 59.6 to 39.2, 58.9 to 41.0).forEachIndexed { i, (s, d) -> o.adresa += Address("$i", i, "a$i", s, d) }
        val m = o.createDistanceMatrix()
        // Every pair i, j gives the same value both ways, and the diagonal is 0.
        for (i in m.indices) for (j in m.indices) assertEquals(if (i == j) 0 else m[i][j], m[j][i])
        // 0.01° of latitude is about 1113.2 m (0.01 × 111.32 km); Rasst must be within 0.5 m of
        // that.
        assertEquals(1113.2, o.Rasst(Address("x", 0, "", 59.0, 40.0), Address("y", 0, "", 59.01, 40.0)), 0.5)
    }

    @Test
    fun dvaOptUbiraetPeresechenie() {
        // 0 -> (1,0) -> (2,1) -> (1,1) -> (2,0): the second and fourth legs cross; uncrossed it is 4 km
        val tochki = listOf(0.0 to 0.0, 1.0 to 0.0, 1.0 to 1.0, 2.0 to 1.0, 2.0 to 0.0)
        // Distances are in metres, 1000 per unit: the crossing route 0,1,3,2,4 totals
        // 1000+1414+1000+1414 = 4828.
        val m = Array(5) { i -> IntArray(5) { j -> (1000 * hypot(tochki[i].first - tochki[j].first, tochki[i].second - tochki[j].second)).roundToInt() } }
        val put = mutableListOf(0, 1, 3, 2, 4)
        RouteOptimizerThread().improveBy2Opt(put, m)
        // 2-opt keeps the start at index 0 and visits every point once.
        assertEquals(0, put[0])
        assertEquals((0..4).toList(), put.sorted())
        assertEquals("$put", 4000, put.zipWithNext { a, b -> m[a][b] }.sum())
    }
}

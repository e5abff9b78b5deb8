/*
 * Starts MainActivity under Robolectric against the Stend test server, with fine location granted
 * and a GPS last-known fix at 59.21, 39.88. Before each test it waits until the list holds three
 * orders. One test opens the map from the menu and checks the car marker at that fix and the order
 * markers with their titles, snippet and position. The other opens the map while a database
 * transaction holds up its query, leaves before it loads and expects no uncaught exception. After
 * each test the activity is destroyed and the server stopped.
 */
package ru.obvatro.www.vodeksp

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Map of the day's stops: the menu's map item shows the car and one numbered marker per active order. */
@RunWith(RobolectricTestRunner::class)
class KartaTest {
    private val server = Stend.server()
    private var kontroller: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    @After
    fun stop() {
        kontroller?.destroy()
        server.stop()
    }

    private fun zapustit(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(
            LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.21; longitude = 39.88 })
        Stend.nastroit(server.port())
        kontroller = Stend.zapustit()
        val ma = kontroller!!.get()
        // Both tests depend on the three orders the polling loop fetches from the server.
        Stend.zhdat { ma.userAdapter!!.count == 3 }
        return ma
    }

    @Test
    fun kartaPokazyvaetAvtoIZakazyPoOcheredi() {
        val ma = zapustit()

        shadowOf(ma).clickMenuItem(R.id.m_karta)
        // Four overlays: the car marker and one per order.
        Stend.zhdat { ma.findViewById<MapView>(R.id.osmMap)?.overlays?.size == 4 }

        assertEquals(ma.tfMap, ma.tekFragment)
        val markery = ma.findViewById<MapView>(R.id.osmMap).overlays.filterIsInstance<Marker>()
        val avto = markery.first { it.title.startsWith("текущие координаты") }
        assertEquals(59.21, avto.position.latitude, 1e-9)
        assertEquals(39.88, avto.position.longitude, 1e-9)
        assertEquals(listOf("1) ул. Ленина, 5, кв. 12", "2) пр. Победы, 20, офис 3", "3) ул. Мира, 44"),
            markery.filter { it !== avto }.map { it.title })
        assertEquals("10:00-12:00 Звонить за час", markery.first { it.title.startsWith("1)") }.snippet)
        assertEquals(59.2135, markery.first { it.title.startsWith("2)") }.position.latitude, 1e-9)
    }

    @Test
    fun zakrytajaDoZagruzkiKartaNeRisuetsja() {
        val ma = zapustit()
        var sboj: Throwable? = null                          // what would crash the app
        val obrabotchik = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> sboj = e }
        ma.db!!.beginTransaction()                          // the map's query waits for the database
        shadowOf(ma).clickMenuItem(R.id.m_karta)
        // Runs the main looper so the map fragment is created before the back press leaves it.
        shadowOf(Looper.getMainLooper()).idle()
        ma.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        ma.db!!.endTransaction()
        // Gives the map's background query, now unblocked, time to finish after the map is gone.
        Thread.sleep(500)
        Stend.zhdat { ma.tekFragment == ma.tfSpisokMain }
        // The handler is restored before the assert, so a failing assert does not leave it
        // replaced.
        Thread.currentThread().uncaughtExceptionHandler = obrabotchik
        assertNull(sboj)
    }
}

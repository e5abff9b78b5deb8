/*
 * Runs LocServiceGoogle under Robolectric, with location permissions granted and the GPS provider
 * enabled, against a local server that logs every koord request. The first test covers GPS
 * listening only with fine location, the start intent MainActivity sends, the foreground
 * notification, sending a location with the new-orders alert, and the broadcast ping and stop
 * commands. The second sends locations in three cases where no alert may appear. The tests set and
 * wait on isTargetActivityStarted on the application object and on the service's posledop and
 * posledperedkoord timestamps.
 */
package ru.obvatro.www.vodeksp

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.net.HttpURLConnection
import java.net.URL

/** LocServiceGoogle: уведомление сервиса, отправка координат, оповещение о новых заказах, широковещательные команды. */
@RunWith(RobolectricTestRunner::class)
class ServisTest {
    private val server = Stend.server()
    private val app = RuntimeEnvironment.getApplication() as vodEkspApp
    private val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val lbm = LocalBroadcastManager.getInstance(app)
    private var servis: ServiceController<LocServiceGoogle>? = null
    /**
     * One fixed location, reused for every send in both tests.
     */
    private val mesto = Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.2205; longitude = 39.8915 }

    @Before
    fun podgotovit() {
        // Settings point at the server's port before any service or activity is built.
        Stend.nastroit(server.port())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun stop() {
        servis?.destroy()
        server.stop()
    }

    private fun koordZaprosov() = server.log().count { it.startsWith("koord ") }

    @Test
    fun servisPeredaetKoordinatyIBuditVoditelja() {
        // With fine location denied, a created service is expected to register no GPS listener; it
        // is destroyed right away.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)    // approximate location only: no GPS
        Robolectric.buildService(LocServiceGoogle::class.java).create().also {
            assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
        }.destroy()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val ma = Stend.zapustit()
        // Starting MainActivity starts the service; this intent is reused below, so the service is
        // built from what the app sent.
        val zapusk = shadowOf(app).nextStartedService
        assertEquals(LocServiceGoogle::class.java.name, zapusk.component!!.className)
        ma.pause().stop().destroy()
        // Once MainActivity is destroyed the application flag must read false, the state in which
        // an alert is allowed.
        assertTrue(!app.isTargetActivityStarted)

        servis = Robolectric.buildService(LocServiceGoogle::class.java, zapusk).create()
        val s = servis!!.get()
        // The foreground notification uses id 931, separate from the 930 alert, and its title
        // names the server host.
        assertEquals(931, shadowOf(s).lastForegroundNotificationId)
        assertEquals("Сервер 127.0.0.1", shadowOf(s).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        // The service itself is expected to be the only GPS listener.
        assertEquals(listOf(s), shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER))

        shadowOf(lm).simulateLocation(mesto)
        // The test waits for alert 930 first; by then the koord request with location, login and
        // ver must be in the log.
        Stend.zhdat { shadowOf(nm).getNotification(930) != null }
        assertTrue(server.log().toString(), server.log().contains("koord {action=koord, shirota=59.2205, dolgota=39.8915, login=vod1, ver=83}"))
        val opoveshenie = shadowOf(nm).getNotification(930)
        assertEquals("Есть новые заказы", opoveshenie.extras.getString(Notification.EXTRA_TITLE))
        // Tapping the alert opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(opoveshenie.contentIntent).savedIntent.component!!.className)

        var otvetov = 0
        val priemnik = object : BroadcastReceiver() {
            override fun onReceive(c: Context?, i: Intent?) { otvetov++ }
        }
        // BROADCAST_ZAPROS is expected to be answered with BROADCAST_SRV_STARTED, which the
        // receiver counts; the receiver is removed before the stop command.
        lbm.registerReceiver(priemnik, IntentFilter("ru.obvatro.www.vodeksp.BROADCAST_SRV_STARTED"))
        lbm.sendBroadcast(Intent("ru.obvatro.www.vodeksp.BROADCAST_ZAPROS"))
        Stend.zhdat { otvetov > 0 }
        lbm.unregisterReceiver(priemnik)
        // BROADCAST_STOP_SRV makes the service stop itself and leave the foreground.
        lbm.sendBroadcast(Intent("ru.obvatro.www.vodeksp.BROADCAST_STOP_SRV"))
        Stend.zhdat { shadowOf(s).isStoppedBySelf }
        assertTrue(shadowOf(s).isForegroundStopped)
    }

    /** Не будит: приложение на экране; прошло меньше 3 минут с прошлого оповещения; ответ "0". */
    @Test
    fun nikogoNeBuditBezPovoda() {
        servis = Robolectric.buildService(LocServiceGoogle::class.java).create()
        val s = servis!!.get()
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, mesto)
        // Each send notes the koord count and the time, then waits for a new request and for
        // posledperedkoord to reach that time, so the answer checked belongs to this send.
        fun otpravit() {
            val bylo = koordZaprosov()
            val t = System.currentTimeMillis()
            s.onLocationChanged(mesto)
            Stend.zhdat { koordZaprosov() > bylo && s.posledperedkoord >= t }
            Thread.sleep(300)  // поток сервиса успевает разобрать ответ
            Stend.zhdat { true }
            assertNull(shadowOf(nm).getNotification(930))
        }
        // First case: the app is marked as on screen.
        app.isTargetActivityStarted = true
        otpravit()
        app.isTargetActivityStarted = false
        // The last alert is set 2 minutes back, inside the 3-minute window, so the second send
        // must not alert either.
        s.posledop = System.currentTimeMillis() - 2 * 60 * 1000
        otpravit()
        // все заказы получены приложением: на koord сервер отвечает "0"
        val c = URL("http://127.0.0.1:${server.port()}/action=novz&login=vod1&poluch=101=1,102=1,103=1").openConnection() as HttpURLConnection
        c.inputStream.readBytes()
        c.disconnect()
        // posledop 0 puts the last alert far in the past, so only the "0" answer is left to keep
        // the alert away.
        s.posledop = 0
        otpravit()
    }
}

package ru.obvatro.www.vodeksp

import android.os.Looper
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import officeserver.OfficeServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.file.Paths

/** Test bench: the office server stand-in on a free loopback port and MainActivity pointed at it. */
object Stend {
    fun server(qrZhizn: Int = 120, port: Int = 0): OfficeServer =
        OfficeServer.start(port, Paths.get("stubs/server/zakazy.txt"), qrZhizn)

    fun nastroit(port: Int, vararg dop: Pair<String, Any>) {
        MainActivity.kodyTovarovOst = ""                   // process-wide state of the stock loading
        MainActivity.ostatkiGotovy = false
        val e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("pref_vod_ip", "127.0.0.1").putString("pref_vodport", port.toString()).putString("pref_login", "vod1")
        for ((k, v) in dop) if (v is Boolean) e.putBoolean(k, v) else e.putString(k, v.toString())
        e.commit()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun zapustit(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Runs the main looper until the condition holds (IO work lands through it), at most [sekund]. */
    fun zhdat(sekund: Int = 15, uslovie: () -> Boolean) {
        val konec = System.currentTimeMillis() + sekund * 1000L
        while (!uslovie() && System.currentTimeMillis() < konec) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("условие не выполнено за $sekund с", uslovie())
    }
}

/** The first column of the first row of a query over the app's database ("" for NULL or none). */
fun MainActivity.pole(sql: String, vararg args: String): String =
    db!!.rawQuery(sql, args).use { if (it.moveToFirst()) it.getString(0) ?: "" else "" }

/** Opens the list row at [pozicija] as the driver does and returns the order screen. */
fun MainActivity.otkrytZakaz(pozicija: Int) {
    shadowOf(findViewById<android.widget.ListView>(R.id.SpisokLV)).performItemClick(pozicija)
    shadowOf(Looper.getMainLooper()).idle()
}

fun MainActivity.nazhat(id: Int) {
    findViewById<android.view.View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Presses a button of the dialog shown last (DialogInterface.BUTTON_POSITIVE etc.). */
fun dialogKnopka(knopka: Int) {
    (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(knopka).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

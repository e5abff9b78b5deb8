/*
 * Checks that values set on the NastrActivity settings screen reach MainActivity, the Ostatki
 * screen and the LocServiceGoogle service. The test starts MainActivity and opens settings through
 * its menu. It writes text, list and checkbox preferences straight onto MySettingsFragment, then
 * leaves settings and resumes MainActivity. Each reader is then checked: MainActivity through its
 * public fields, Ostatki through private fields read by reflection, and the service after it is
 * created afresh. Every activity controller started goes into one list, so teardown can close them
 * all.
 */
package ru.obvatro.www.vodeksp

import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

/** Все ключи настроек задаются на экране NastrActivity и доходят до MainActivity, Ostatki и LocServiceGoogle
 *  (адреса на loopback, порт 1: опрос MainActivity сразу получает отказ). */
@RunWith(RobolectricTestRunner::class)
class NastrojkiTest {
    /**
     * Holds every activity controller this test starts, in start order, so stop() can tear each
     * one down.
     */
    private val kontrollery = mutableListOf<ActivityController<*>>()
    /**
     * Stays null until the service is created near the end of the test, hence the safe call in
     * stop().
     */
    private var servis: ServiceController<LocServiceGoogle>? = null

    @After
    fun stop() {
        servis?.destroy()
        // Controllers are closed in reverse start order, so screens opened from MainActivity are
        // destroyed before MainActivity itself.
        kontrollery.reversed().forEach { it.pause().stop().destroy() }
    }

    /**
     * Clicks the given menu item on MainActivity and returns the Intent it started, so the next
     * screen is built from exactly what the app sent.
     */
    private fun otkryt(ma: MainActivity, punkt: Int): android.content.Intent {
        shadowOf(ma).clickMenuItem(punkt)
        return shadowOf(ma).nextStartedActivity
    }

    @Test
    fun nastrojkiChitajutMainActivityOstatkiIServis() {
        val ma = Stend.zapustit().also { kontrollery += it }
        val nastr = Robolectric.buildActivity(NastrActivity::class.java, otkryt(ma.get(), R.id.m_nastr)).setup()
        kontrollery += nastr
        // MainActivity is paused while settings are edited, so the resume() below is a real return
        // to it.
        ma.pause()
        val frag = nastr.get().supportFragmentManager.findFragmentById(R.id.setfrl) as MySettingsFragment
        val tekst = mapOf("pref_vod_ip" to "127.0.0.5", "pref_vod_ip2" to "127.0.0.6", "pref_vod_ip3" to "127.0.0.7",
            "pref_vodport" to "1", "pref_login" to "vod7", "pref_pass" to "sekret", "pref_adrsinhr" to "voda")
        // Setting text, value or checked state on the preference objects writes each value under
        // its key, so no dialog has to be driven.
        for ((k, v) in tekst) frag.findPreference<EditTextPreference>(k)!!.text = v
        frag.findPreference<ListPreference>("pref_vesti_protokol")!!.value = "1"
        val flagi = mapOf("pref_red_kolvo" to false, "pref_sbp" to false, "pref_ibox" to true, "pref_2gis" to true)
        for ((k, v) in flagi) frag.findPreference<CheckBoxPreference>(k)!!.isChecked = v
        // Settings are paused and stopped before MainActivity resumes, the order a user leaving
        // settings would produce.
        nastr.pause().stop()
        ma.resume()
        val app = shadowOf(RuntimeEnvironment.getApplication())      // the GPS service starts again with the new values
        // The service is expected to be stopped first and then started again; nextStoppedService
        // and nextStartedService each take one recorded intent.
        assertEquals(LocServiceGoogle::class.java.name, app.nextStoppedService.component!!.className)
        assertEquals(LocServiceGoogle::class.java.name, app.nextStartedService.component!!.className)

        val m = ma.get()
        assertEquals(listOf("127.0.0.5", "127.0.0.6", "127.0.0.7", "1", "vod7", "sekret"),
            listOf(m.vodip, m.vodip2, m.vodip3, m.vodport, m.vodlogin, m.vodpass))
        assertEquals(listOf(false, false, true, true), listOf(m.redaktirovatKolvo, m.sbp_est, m.ibox_est, m.tolko2Gis))

        val ost = Robolectric.buildActivity(Ostatki::class.java, otkryt(m, R.id.m_ostatki)).setup().also { kontrollery += it }.get()
        // Ostatki keeps these values in private fields, so they are read by name through
        // reflection; renaming a field breaks this at run time, not at compile time.
        val pole = { imja: String -> Ostatki::class.java.getDeclaredField(imja).apply { isAccessible = true }.get(ost) }
        assertEquals(listOf("127.0.0.5", "1", "vod7"), listOf("vodip", "vodport", "vodlogin").map(pole))

        // The service is created without a start intent, so what it shows comes from its own
        // onCreate.
        servis = Robolectric.buildService(LocServiceGoogle::class.java).create()
        val s = servis!!.get()
        assertEquals(listOf("127.0.0.5", "127.0.0.6", "1", "vod7", "https://ipsync.example/ipadr.php?token="),
            listOf(s.vodip, s.vodip2, s.vodport, s.vodlogin, s.adrsinhr))
        // The protocol list value "1" set above is expected to show as vestilog true.
        assertEquals(true, s.vestilog)
    }
}

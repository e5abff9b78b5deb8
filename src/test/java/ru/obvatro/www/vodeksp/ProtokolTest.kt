/*
 * Writes two protocol entries through MainActivity.vIstoriju, one with current coordinates and one
 * with empty ones, and then opens LogActivity from the menu. The screen is expected to put the log
 * text on the clipboard when it opens and to load the same lines as HTML into its WebView. Once
 * the clipboard has been emptied, the copy button is expected to put that text back. Controllers
 * are kept in a list and closed in reverse order.
 */
package ru.obvatro.www.vodeksp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** LogActivity показывает строки протокола, записанные vIstoriju, и копирует их в буфер обмена. */
@RunWith(RobolectricTestRunner::class)
class ProtokolTest {
    private val kontrollery = mutableListOf<ActivityController<*>>()

    @After
    fun stop() {
        kontrollery.reversed().forEach { it.pause().stop().destroy() }
    }

    @Test
    fun protokolPokazyvaetsjaIKopiruetsja() {
        val ma = Stend.zapustit().also { kontrollery += it }.get()
        // The coordinates are set just before each call, so each entry keeps the pair in place
        // when it was written.
        ma.tekShirota = "59.2205"
        ma.tekDolgota = "39.8915"
        ma.vIstoriju("Заказ 101 отменен офисом")
        ma.tekShirota = ""
        ma.tekDolgota = ""
        ma.vIstoriju("Оптимизация маршрута уже идет")

        shadowOf(ma).clickMenuItem(R.id.m_log)
        val log = Robolectric.buildActivity(LogActivity::class.java, shadowOf(ma).nextStartedActivity).setup()
            .also { kontrollery += it }.get()
        // The clipboard is read right after the screen opens, before any button is pressed.
        val bufer = log.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val tekst = bufer.primaryClip!!.getItemAt(0).text.toString()
        // A time as hh:mm:ss, two spaces, the message, then [latitude,longitude].
        val stroka = Regex("""\d\d:\d\d:\d\d {2}Заказ 101 отменен офисом \[59\.2205,39\.8915]""")
        assertTrue(tekst, stroka.containsMatchIn(tekst))
        // Empty coordinates still give brackets with only the comma.
        assertTrue(tekst, tekst.contains(" Оптимизация маршрута уже идет [,]"))
        assertTrue(tekst, tekst.contains("Всего операций: (2)"))
        val html = shadowOf(log.findViewById<WebView>(R.id.logV)).lastLoadDataWithBaseURL.data
        assertTrue(html, stroka.containsMatchIn(html) && html.contains("Всего операций: (2)"))

        // The clipboard is emptied first, so the check shows the button itself copied the text.
        bufer.setPrimaryClip(ClipData.newPlainText("", ""))
        log.findViewById<android.view.View>(R.id.kopirovatB)!!.performClick()
        assertEquals(tekst, bufer.primaryClip!!.getItemAt(0).text.toString())
    }
}

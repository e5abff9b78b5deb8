package ru.obvatro.www.vodeksp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import officeserver.OfficeServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app starts and shows the served orders. Also the README's start command: with
 * -Dvodeksp.port=N it uses the stand-in already running on 127.0.0.1:N, prints the list screen
 * and writes target/spisok.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZapuskTest {
    private val vneshnij = System.getProperty("vodeksp.port")
    /**
     * A server is made only when no external port is given, so stop has nothing to close
     * otherwise.
     */
    private val server: OfficeServer? = if (vneshnij == null) Stend.server() else null

    @After
    fun stop() {
        server?.stop()
    }

    @Test
    fun prilozhenieZapuskaetsjaIPokazyvaetZakazy() {
        Stend.nastroit(vneshnij?.toInt() ?: server!!.port())
        val ma = Stend.zapustit().get()
        assertEquals(ma.tfSpisokMain, ma.tekFragment)
        Stend.zhdat { ma.userAdapter!!.count >= 3 }
        val spisok = ma.findViewById<DragListView>(R.id.SpisokLV)
        // Without measure and layout the list has no child rows to read.
        spisok.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        spisok.layout(0, 0, 1080, 1920)
        val stroki = (0 until spisok.childCount).map { tekst(spisok.getChildAt(it)) }
        println(ma.title)
        stroki.forEach { println(it) }
        // The first two rows are expected to show the first two served orders' names and the first
        // one's address.
        assertTrue(stroki[0], stroki[0].contains("Иванов Иван") && stroki[0].contains("ул. Ленина, 5, кв. 12"))
        assertTrue(stroki[1].contains("ООО Ромашка"))
        val ekran = ma.window.decorView
        val kartinka = Bitmap.createBitmap(ekran.width, ekran.height, Bitmap.Config.ARGB_8888)
        ekran.draw(Canvas(kartinka))
        File("target/spisok.png").outputStream().use { kartinka.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Flattens a row into its non-empty texts, depth first, joined with " | ".
     */
    private fun tekst(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).map { tekst(v.getChildAt(it)) }.filter { it != "" }.joinToString(" | ")
        else -> ""
    }
}

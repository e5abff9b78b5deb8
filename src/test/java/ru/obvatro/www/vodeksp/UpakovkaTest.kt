/*
 * Checks that packaging coefficients written through one PackagingStorage are read back by a fresh
 * instance over the same SharedPreferences, in both directions: a package code gives its factor, a
 * unit code gives the reciprocal and its package code. The second test writes the stored text
 * directly, pinning the line format and which malformed lines are skipped.
 */
package ru.obvatro.www.vodeksp

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** PackagingStorage: коэффициенты упаковки в SharedPreferences GTIN_UPAK. */
@RunWith(RobolectricTestRunner::class)
class UpakovkaTest {
    private val kontekst: Context = RuntimeEnvironment.getApplication()
    /**
     * Reads the raw text that PackagingStorage keeps under STORAGE_KEY, used both as the
     * preferences file name and as the key inside it.
     */
    private val prefs = kontekst.getSharedPreferences(PackagingStorage.STORAGE_KEY, Context.MODE_PRIVATE)

    @Test
    fun koefficientySohranjajutsjaINahodjatsjaVObeStorony() {
        PackagingStorage(kontekst).apply {
            addItem(PackagingInfo("кор", "шт", 12.0))
            addItem(PackagingInfo("уп", "бут", 6.0))
            // A second "уп" entry; the assertions below expect lookups to give the one added last
            // (4.0, not 6.0).
            addItem(PackagingInfo("уп", "бут", 4.0))
        }
        val h = PackagingStorage(kontekst)
        assertEquals(12.0, h.koeffUpak("кор"), 0.0)
        // A unit code gives the reciprocal of its package factor: "шт" under "кор" with 12.0 gives
        // 1/12.
        assertEquals(1.0 / 12, h.koeffUpak("шт"), 1e-12)
        assertEquals(4.0, h.koeffUpak("уп"), 0.0)
        assertEquals("шт", h.reverseCode("кор"))
        assertEquals("уп", h.reverseCode("бут"))
        // An unknown code gives 0.0 from koeffUpak and null from reverseCode.
        assertEquals(0.0, h.koeffUpak("паял"), 0.0)
        assertNull(h.reverseCode("паял"))
    }

    /** Строка "упаковка,единица,коэффициент"; строки не из трех полей или с нечисловым коэффициентом пропускаются. */
    @Test
    fun formatStrokIPlohieStroki() {
        PackagingStorage(kontekst).addItem(PackagingInfo("кор", "шт", 12.0))
        // One entry per line, newline-terminated, with the factor written as a Double ("12.0").
        assertEquals("кор,шт,12.0\n", prefs.getString(PackagingStorage.STORAGE_KEY, null))

        // Of these lines only "паял,кор,40" and "уп,бут,6" are valid; the one-field line, the
        // non-numeric "много", the four-field line and the empty line are dropped.
        prefs.edit().putString(PackagingStorage.STORAGE_KEY, "паял,кор,40\nплохая строка\nя,шт,много\nа,б,в,2\n\nуп,бут,6").commit()
        val h = PackagingStorage(kontekst)
        assertEquals(40.0, h.koeffUpak("паял"), 0.0)
        assertEquals(6.0, h.koeffUpak("уп"), 0.0)
        assertEquals(0.0, h.koeffUpak("я"), 0.0)
        assertNull(h.reverseCode("а"))
        assertNull(h.reverseCode("плохая строка"))
    }
}

/*
 * Round-trips the payment library's Credentials, Credentials_V2 and Device classes through an
 * Android Parcel and checks that equal objects come back. It also hand-builds parcels with a newer
 * version block, to check that the readers skip data they do not use. A marker string written
 * after each object is read back by prochitat, which proves the reader consumed exactly its own
 * bytes. The integration factory is checked to return a new object on each call.
 */
package ru.obvatro.www.vodeksp

import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.garvera.integration.entities.credentials.Credentials
import ru.garvera.integration.entities.credentials.v2.Credentials_V2
import ru.garvera.integration.entities.device.Device

/** Классы библиотеки кассы: Parcel туда и обратно, пропуск данных новой версии, фабрика интеграции. */
@RunWith(RobolectricTestRunner::class)
class ParcelTest {
    /** Читает из посылки объект и следующее за ним значение: оно должно прочитаться как записано. */
    private fun <T> prochitat(p: Parcel, creator: Parcelable.Creator<T>): T {
        // Writing leaves the position at the end, so reading must start again from 0.
        p.setDataPosition(0)
        val rez = creator.createFromParcel(p)
        assertEquals("после объекта", p.readString())
        // The parcel goes back to the pool here, so p must not be touched after this.
        p.recycle()
        return rez
    }

    private fun <T : Parcelable> tudaObratno(o: T, creator: Parcelable.Creator<T>): T {
        val p = Parcel.obtain()
        o.writeToParcel(p, 0)
        p.writeString("после объекта")
        return prochitat(p, creator)
    }

    @Test
    fun klassyBibliotekiPerezhivajutParcelIFabrikaDaetNovyj() {
        val kr = Credentials("Bearer abc", "u42", "7701234567")
        assertEquals(kr, tudaObratno(kr, Credentials.CREATOR))
        val kr2 = Credentials_V2("Bearer abc", "u42")
        assertEquals(kr2, tudaObratno(kr2, Credentials_V2.CREATOR))
        for (d in listOf(Device("T-1", 1234567890123L), Device("T-2"))) assertEquals(d, tudaObratno(d, Device.CREATOR))
        assertNotSame(IntegrationEvoFactory(), IntegrationEvoFactory())
    }

    /** Посылка новой версии (блок: версия, размер, данные): лишние данные пропускаются. */
    @Test
    fun dannyeNovojVersiiPropuskajutsja() {
        fun blok(p: Parcel, versija: Int, vararg dannye: Long) {
            p.writeInt(versija)
            // The size is the data length in bytes, 8 per Long, so two values give 16.
            p.writeInt(dannye.size * 8)
            dannye.forEach { p.writeLong(it) }
        }
        // The third string is null, and the expected object is the two-argument Credentials.
        val pk = Parcel.obtain().apply { writeString("Bearer abc"); writeString("u42"); writeString(null) }
        // Version 5 with two longs: the marker must still read correctly after them, so both must
        // be skipped.
        blok(pk, 5, 11L, 22L)
        pk.writeString("после объекта")
        assertEquals(Credentials("Bearer abc", "u42"), prochitat(pk, Credentials.CREATOR))

        val pd = Parcel.obtain().apply { writeString("T-1") }
        blok(pd, 3, 77L, 99L)
        pd.writeString("после объекта")
        // For Device, the first long of the version-3 block becomes its second field, 77, and the
        // remaining 99 is skipped.
        assertEquals(Device("T-1", 77L), prochitat(pd, Device.CREATOR))
    }
}

/*
 * Flattens credentials into a Parcel as token, userId and inn in that fixed order, with no version
 * or size trailer. Creator reads them back in the same order, and CREATOR exposes it for
 * Parcelable lookup.
 */
package ru.garvera.integration.entities.credentials.v2

import android.os.Parcel
import android.os.Parcelable

data class Credentials_V2(
    val token: String,
    val userId: String,
    val inn: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(token)
        writeString(userId)
        writeString(inn)
    }

    class Creator : Parcelable.Creator<Credentials_V2> {
        override fun createFromParcel(source: Parcel): Credentials_V2 = with(source) {
            // The `!!` holds for parcels written here, since token and userId are non-null. A
            // parcel holding null in either slot throws NullPointerException.
            Credentials_V2(readString()!!, readString()!!, readString())
        }

        override fun newArray(size: Int): Array<Credentials_V2?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}

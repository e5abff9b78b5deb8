/*
 * Flattens credentials into a Parcel as three nullable strings (token, userId, inn) followed by a
 * versioned trailer: a version int, a size int, then a data block that is currently empty.
 * createFromParcel reads the same fields in the same order, so the write order and the read order
 * must stay in step. The size lets a reader jump past trailer data it does not understand.
 */
package ru.garvera.integration.entities.credentials

import android.os.Parcel
import android.os.Parcelable

import ru.garvera.integration.utils.KParcelable

/**
 * @property token   value of the token
 * @property userId user id
 */
data class Credentials(
    val token: String?, val userId: String?, val inn: String? = null
) : KParcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int): Unit = with(parcel) {
        writeString(token)
        writeString(userId)
        writeString(inn)
        // Versioned block: version, size of the data, then the data itself (empty here)
        writeInt(VERSION)
        // A zero is written as a placeholder for the size and is overwritten later, once the data
        // length is known.
        val dataSizePosition = dataPosition()
        writeInt(0)
        val startDataPosition = dataPosition()
        val endDataPosition = dataPosition()
        // Nothing is written between the two positions, so dataSize is always 0 here.
        val dataSize = endDataPosition - startDataPosition
        setDataPosition(dataSizePosition)
        writeInt(dataSize)
        // Returning to the end position keeps any later writes to the parcel from overwriting the
        // block.
        setDataPosition(endDataPosition)
    }

    companion object {
        private const val VERSION = 1
        @JvmField
        val CREATOR: Parcelable.Creator<Credentials> = object : Parcelable.Creator<Credentials> {
            override fun createFromParcel(parcel: Parcel): Credentials = with(parcel) {
                val token = readString()
                val userId = readString()
                val inn = readString()

                val dataVersion = readInt()
                val dataSize = readInt()
                val startDataPosition = dataPosition()
                // Skip data written by a newer version
                if (dataVersion > VERSION) {
                    // For example, with dataVersion 2 and dataSize 8, reading resumes 8 bytes past
                    // the size int, after the unknown data.
                    setDataPosition(startDataPosition + dataSize)
                }
                Credentials(token, userId, inn)
            }

            override fun newArray(size: Int): Array<Credentials?> {
                return arrayOfNulls(size)
            }
        }
    }
}

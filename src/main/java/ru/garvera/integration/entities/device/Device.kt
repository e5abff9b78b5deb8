package ru.garvera.integration.entities.device

import android.os.Parcel
import android.os.Parcelable

import ru.garvera.integration.utils.KParcelable

/**
 * Информация об устройстве - терминале
 *
 * Device information - terminal
 *
 * @property deviceId terminal id
 */
data class Device(
    val deviceId : String,
    val qrId : Long? = null
    ) : KParcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(deviceId)
        // Versioned block: version, size of the data, then the data itself
        writeInt(VERSION)
        // Remember where the size goes, since it is known only after the data.
        val dataSizePosition = dataPosition()
        writeInt(0)
        val startDataPosition = dataPosition()

        // writeLong takes 8 bytes, so dataSize is 8 with a qrId and 0 without.
        if (qrId != null) { writeLong(qrId) }

        val endDataPosition = dataPosition()
        val dataSize = endDataPosition - startDataPosition
        setDataPosition(dataSizePosition)
        writeInt(dataSize)
        // Return to the end so the next write follows the block instead of overwriting it.
        setDataPosition(endDataPosition)
    }
    companion object {
        private const val VERSION = 2
        @JvmField
        val CREATOR: Parcelable.Creator<Device> = object : Parcelable.Creator<Device> {
            override fun createFromParcel(parcel: Parcel): Device = with(parcel) {

                // toString() turns a null string into the text "null" rather than failing.
                val deviceId = readString().toString()
                var qrId: Long? = null
                val dataVersion = readInt()
                val dataSize = readInt()
                val startDataPosition = dataPosition()
                // qrId is written only when present, so read it only if the block holds data
                if (dataVersion >= 2 && dataSize > 0) {
                    qrId = readLong()
                }
                // Skip data written by a newer version
                if (dataVersion > VERSION) {
                    setDataPosition(startDataPosition + dataSize)
                }
                Device(deviceId, qrId)
            }

            override fun newArray(size: Int): Array<Device?> {
                return arrayOfNulls(size)
            }
        }
    }
}

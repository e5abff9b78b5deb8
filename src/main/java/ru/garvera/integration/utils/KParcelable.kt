/*
 * Gives Parcelable implementers a default describeContents that reports no special contents.
 */
package ru.garvera.integration.utils

import android.os.Parcelable

interface KParcelable : Parcelable {
    override fun describeContents() = 0
}

/*
 * Carries no data through a Parcel: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so every parceled instance comes back fresh and empty.
 */
package dev.audio.timeruler.bean

import android.os.Parcel
import android.os.Parcelable

/** A cut fragment handed to the cut screen. */
class AudioFragmentBean() : Parcelable {
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AudioFragmentBean> {
        override fun createFromParcel(parcel: Parcel): AudioFragmentBean = AudioFragmentBean(parcel)

        override fun newArray(size: Int): Array<AudioFragmentBean?> = arrayOfNulls(size)
    }
}

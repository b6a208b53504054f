package dev.audio.timeruler.multitracks

import android.os.Parcel
import android.os.Parcelable

/**
 * One track of the multi-track editor as the timeline holds it: the piece [startUs]..[endUs] of [path], placed at
 * [offsetUs], with its volume and fades (µs). Handed to the fade dialog as a parcel.
 */
data class AudioTrackData(
    val trackId: Long,
    val instanceId: Long,
    val layoutIndex: Int,
    val path: String,
    val startUs: Long,
    val endUs: Long,
    val offsetUs: Long = 0L,
    val volume: Float = 1f,
    val fadeInUs: Long = 0L,
    val fadeOutUs: Long = 0L,
) : Parcelable {
    val id: Long get() = trackId

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(trackId)
        dest.writeLong(instanceId)
        dest.writeInt(layoutIndex)
        dest.writeString(path)
        dest.writeLong(startUs)
        dest.writeLong(endUs)
        dest.writeLong(offsetUs)
        dest.writeFloat(volume)
        dest.writeLong(fadeInUs)
        dest.writeLong(fadeOutUs)
    }

    companion object CREATOR : Parcelable.Creator<AudioTrackData> {
        override fun createFromParcel(source: Parcel) = AudioTrackData(
            source.readLong(), source.readLong(), source.readInt(), source.readString() ?: "", source.readLong(),
            source.readLong(), source.readLong(), source.readFloat(), source.readLong(), source.readLong()
        )

        override fun newArray(size: Int) = arrayOfNulls<AudioTrackData>(size)
    }
}

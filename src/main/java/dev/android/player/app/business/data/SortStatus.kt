/*
 * Carries a sort key and an integer order across Android parcels; writeToParcel writes the key and
 * then the order, and the creator reads them back in that same order, so the two must change
 * together.
 */
package dev.android.player.app.business.data

import android.os.Parcel
import android.os.Parcelable

class SortStatus : Parcelable {
    var key: String
    var order: Int

    constructor(key: String, order: Int) {
        this.key = key
        this.order = order
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(key)
        out.writeInt(order)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SortStatus> = SortStatusCreator()
    }

    class SortStatusCreator : Parcelable.Creator<SortStatus> {
        override fun newArray(size: Int): Array<SortStatus?> {
            return arrayOfNulls<SortStatus>(size)
        }

        /**
         * Throws a NullPointerException if the parcel holds a null string where the key should be.
         */
        override fun createFromParcel(parcel: Parcel): SortStatus {
            return SortStatus(
                parcel.readString()!!, parcel.readInt()
            )
        }
    }
}

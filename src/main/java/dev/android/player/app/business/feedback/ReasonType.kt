/*
 * Holds one reason text and whether it is selected, and writes both to a Parcel and rebuilds them
 * from it in matching field order.
 */
package dev.android.player.app.business.feedback

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class ReasonType(
    val content: String?,
    var selected: Boolean,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        // Stored as a byte, 1 for true and 0 for false; reading treats any nonzero byte as true.
        parcel.writeByte((if (selected) 1 else 0).toByte())
    }

    /**
     * Equality looks only at content, so two reasons with the same text but different selection
     * are equal; hashCode also uses only content.
     */
    override fun equals(other: Any?): Boolean {
        val dataType = other as? ReasonType
        return TextUtils.equals(content, dataType?.content)
    }

    override fun hashCode(): Int {
        var result = content?.hashCode() ?: 0
        return result
    }

    companion object {
        @JvmField
        val CREATOR = ReasonTypeCreator()
    }

    class ReasonTypeCreator : Parcelable.Creator<ReasonType> {
        override fun newArray(size: Int): Array<ReasonType?> {
            return arrayOfNulls<ReasonType>(size)
        }

        override fun createFromParcel(parcel: Parcel): ReasonType {
            return ReasonType(
                parcel.readString(), parcel.readByte().toInt() != 0
            )
        }
    }
}

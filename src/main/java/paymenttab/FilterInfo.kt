/*
 * Carries a payment tab's pack and tracking source between screens as a Parcelable; the Builder
 * gathers both before build, and the pack travels in the parcel as its enum name.
 */
package paymenttab

import android.os.Parcel
import android.os.Parcelable
import payment.PackType

/** One tab of the multi-tab payment screen: the pack it sells and the source its purchases are tracked under. */
class FilterInfo(val packType: PackType?, val source: String?) : Parcelable {

    class Builder {
        private var packType: PackType? = null
        private var source: String? = null

        fun packType(packType: PackType?) = apply { this.packType = packType }

        fun source(source: String?) = apply { this.source = source }

        fun build() = FilterInfo(packType, source)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packType?.name)
        parcel.writeString(source)
    }

    companion object CREATOR : Parcelable.Creator<FilterInfo> {
        /**
         * Reads back in the order writeToParcel wrote, pack name then source; a null name gives a
         * null pack, and a name PackType lacks makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel): FilterInfo =
            FilterInfo(parcel.readString()?.let { PackType.valueOf(it) }, parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<FilterInfo>(size)
    }
}

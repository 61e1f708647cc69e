package com.evernote.ui.new_tier

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable

/**
 * The account's current subscription as the pricing answer describes it. Passed between screens
 * as a Parcelable that carries the serialized object.
 */
@Keep
class TierData : Serializable, Parcelable {
    /** Days left in the current paid period. */
    @JvmField var daysLeft: Int = 0
    /** 1: the credit lowers the price, 2: the credit covers it, 3: no credit applies. */
    @JvmField var creditPlan: Int = 3
    /** Such as "ALIPAY" or "ITUNES_..."; empty when none. */
    @JvmField var currentPaymentType: String = ""

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(this)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TierData> {
            override fun createFromParcel(source: Parcel): TierData = source.readSerializable() as TierData
            override fun newArray(size: Int): Array<TierData?> = arrayOfNulls(size)
        }
    }
}

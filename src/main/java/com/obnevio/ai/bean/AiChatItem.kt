/*
 * Holds one chat entry with its client id, summary, item type and export flag, and copies it to a
 * Parcel and back. writeToParcel and the private Parcel constructor must keep the same field
 * order. The type is sent as its enum name.
 */
package com.obnevio.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import chat.ChatItemType

@Keep
class AiChatItem(
    var clientId: String = "",
    var summary: String = "",
    var type : ChatItemType= ChatItemType.QUESTION,
    var canExport: Boolean = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clientId)
        parcel.writeString(summary)
        // Because the name is sent rather than the ordinal, ChatItemType.valueOf in the reader
        // throws IllegalArgumentException if the receiving side does not know that name.
        parcel.writeString(type.name)
        parcel.writeInt(if (canExport) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<AiChatItem> {
        override fun createFromParcel(parcel: Parcel): AiChatItem {
            return AiChatItem(parcel)
        }

        override fun newArray(size: Int): Array<AiChatItem?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
        clientId = parcel.readString()!!,
        summary = parcel.readString()!!,
        type = ChatItemType.valueOf(parcel.readString()!!),
        canExport = parcel.readInt() != 0
    )

}

/*
 * Carries one member who can be mentioned in a comment, with a sharing privilege, and makes it
 * Parcelable. writeToParcel writes the six fields in a fixed order, storing both enums by name.
 * createFromParcel reads them back in that same order, so the two methods must change together.
 */
package com.obnevio.supernote.comment.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.evernote.sharing.NewSharingPresenter.SharingPrivilege
import membertype.MemberType as MemberSource

data class AttentionJalsaVan(
    val name: String,
    val email: String,
    val userId: Int,
    val avatarUrl: String?,
    val source: MemberSource,
    var privilege: SharingPrivilege
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeInt(userId)
        parcel.writeString(avatarUrl)
        parcel.writeString(source.name)
        parcel.writeString(privilege.name)
    }

    companion object CREATOR : Parcelable.Creator<AttentionJalsaVan> {

        /**
         * Name, email and both enum names must be non-null in the parcel, or !! throws; an enum
         * name with no matching constant makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel): AttentionJalsaVan {
            return AttentionJalsaVan(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                MemberSource.valueOf(parcel.readString()!!),
                SharingPrivilege.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<AttentionJalsaVan>(size)
    }

}

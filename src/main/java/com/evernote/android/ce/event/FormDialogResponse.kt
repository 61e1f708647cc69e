package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable

/**
 * The answer of a form dialog the editor asked for; passed back to the editor screen in an intent.
 */
class FormDialogResponse : CeEvent(), Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FormDialogResponse> = object : Parcelable.Creator<FormDialogResponse> {
            override fun createFromParcel(source: Parcel): FormDialogResponse = FormDialogResponse()

            override fun newArray(size: Int): Array<FormDialogResponse?> = arrayOfNulls(size)
        }
    }
}

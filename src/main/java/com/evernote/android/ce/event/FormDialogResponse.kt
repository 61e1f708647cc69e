package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable

/**
 * The answer of a form dialog the editor asked for ([dialogId]): the button pressed ([buttonId], none
 * when the dialog was dismissed) and each field's text by its id ([values]); passed back to the
 * editor screen in an intent.
 */
data class FormDialogResponse(
        val dialogId: String? = null,
        val buttonId: String? = null,
        val values: Map<String, String> = emptyMap()
) : CeEvent(), Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(dialogId)
        dest.writeString(buttonId)
        dest.writeMap(values)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FormDialogResponse> = object : Parcelable.Creator<FormDialogResponse> {
            override fun createFromParcel(source: Parcel): FormDialogResponse = FormDialogResponse(
                    source.readString(),
                    source.readString(),
                    HashMap<String, String>().also { source.readMap(it, String::class.java.classLoader) })

            override fun newArray(size: Int): Array<FormDialogResponse?> = arrayOfNulls(size)
        }
    }
}

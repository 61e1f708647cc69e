/*
 * Describes one attachment by id, hash, optional size and URL string, and passes it between
 * components as a Parcelable. writeToParcel and ParcelCreator.createFromParcel have to agree on
 * one field order: id, hash, an int presence flag followed by the size only when present, then
 * url. The companion also builds attachment URI strings under its private scheme and path, keyed
 * by the shared key constants. privateUri parses url into a Uri again on every access rather than
 * storing it.
 */
package com.evernote.android.ce.eldaren

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class AttachmentInfo(
    val id: String,
    val hash: String,

    // The default is what the generated JSON adapter relies on when "size" is absent
    val size: Long? = null,
    val url: String,

    ) : Parcelable {
    val privateUri: Uri
        get() = Uri.parse(this.url)

    companion object AttachmentUriFactory {
        const val GUID_KEY = "guid"
        const val HASH_KEY = "hash"
        const val SIZE_KEY = "size"
        const val FILE_NAME_KEY = "fileName"
        const val FILE_EXTENSION_KEY = "extension"
        const val FILE_MIME_KEY = "mime"
        const val FILE_ORIGIN_WIDTH_KEY = "width"
        const val FILE_ORIGIN_HEIGHT_KEY = "height"
        private const val PRIVATE_PRE = "eldaren"
        private const val PATH = "attachment"

        // Produces a string starting with the private scheme and the attachment path, followed by
        // guid, hash, size, fileName, extension, mime, width and height query parameters in that
        // order; numbers are written with toString and Uri.Builder encodes each value.
        fun buildUri(
            eldarenGuid: String,
            hash: String,
            size: Long,
            mime: String,
            fileName: String,
            extension: String,
            originWidth: Int,
            originHeight: Int
        ) =
            Uri.Builder()
                .scheme(PRIVATE_PRE)
                .path(PATH)
                .appendQueryParameter(GUID_KEY, eldarenGuid)
                .appendQueryParameter(HASH_KEY, hash)
                .appendQueryParameter(SIZE_KEY, size.toString())
                .appendQueryParameter(FILE_NAME_KEY, fileName)
                .appendQueryParameter(FILE_EXTENSION_KEY, extension)
                .appendQueryParameter(FILE_MIME_KEY, mime)
                .appendQueryParameter(FILE_ORIGIN_WIDTH_KEY, originWidth.toString())
                .appendQueryParameter(FILE_ORIGIN_HEIGHT_KEY, originHeight.toString())
                .build()
                .toString()

        @JvmField
        val CREATOR: Parcelable.Creator<AttachmentInfo> = ParcelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(hash)
            // A Parcel cannot hold a null long, so a 1 or 0 flag is written first and the long
            // follows only for 1; reading must check the same flag.
            if (size != null) {
                writeInt(1)
                writeLong(size)
            } else {
                writeInt(0)
            }

            writeString(url)
        }
    }

    class ParcelCreator : Parcelable.Creator<AttachmentInfo> {
        /**
         * Arguments are read in exactly the order writeToParcel wrote them, and the int flag
         * decides whether a long is read for size or size becomes null.
         */
        override fun createFromParcel(parcel: Parcel) = AttachmentInfo(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) {
                parcel.readLong()
            } else {
                null
            },

            parcel.readString(),
        )

        override fun newArray(size: Int) = arrayOfNulls<AttachmentInfo>(size)
    }

}

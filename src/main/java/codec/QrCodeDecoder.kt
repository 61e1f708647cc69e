package codec

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/** Turns a QR code image sent by the server as Base64 text back into a bitmap. */
class QrCodeDecoder {

    /** @return the image, or null when [encoded] is empty or no image */
    fun decode(encoded: String?): Bitmap? {
        if (encoded.isNullOrEmpty()) return null
        val bytes = Base64.decode(encoded, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}

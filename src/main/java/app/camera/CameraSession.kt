package app.camera

import android.media.ImageReader
import android.os.Handler

/**
 * The frames of one open camera: each image that [imageReader] gets is converted (YUV to NV21, JPEG
 * as is) and handed to [frameCallback], on [handler]'s thread. Without a callback frames are dropped.
 */
class CameraSession(val imageReader: ImageReader, handler: Handler?) {

    @Volatile
    var frameCallback: FrameCallback? = null

    init {
        imageReader.setOnImageAvailableListener(FrameAvailableListener(this), handler)
    }

    /** Told of each frame: its bytes, size and [android.graphics.ImageFormat]. */
    fun interface FrameCallback {
        fun onFrame(data: ByteArray?, width: Int, height: Int, format: Int)
    }
}

/*
 * Turns each image an ImageReader delivers into a byte array and hands it, with width, height and
 * format, to the owning session's frame callback. onImageAvailable takes the latest image, picks
 * an output array from nextBuffer, converts it through convertToYuv and closes the image in every
 * outcome. YUV_420_888 frames are packed plane by plane when the strides allow it, and otherwise
 * repacked through imageToYuvN. JPEG frames are copied as they are. The two ring arrays and the
 * three plane arrays are reused across calls and reallocated only when a size changes, and no lock
 * guards them.
 */
package app.camera

import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import com.evernote.BCTransformExtension
import com.evernote.android.camera.CameraUtils
import com.evernote.android.pagecam.NotebookDataSource
import logging.TaggedLogger
import logging.Logger2

internal class FrameAvailableListener(private val owner: CameraSession) : ImageReader.OnImageAvailableListener {
    /**
     * Two output arrays are used in turn, so an array handed to the callback is reused only two
     * frames later.
     */
    private val ringBuffers = arrayOfNulls<ByteArray>(2)
    private var bufferIndex = 0
    /**
     * Indexed like image.planes and used only by the strided path.
     */
    private val planeBuffers = arrayOfNulls<ByteArray>(3) // buffer for each plane

    private fun getFrameSize(image: Image) = CameraUtils.frameSize(image.width, image.height, image.format)

    /**
     * Returns the slot at bufferIndex, replacing it when it is empty or the frame size changed,
     * then advances the index. With two slots, successive calls yield 0, 1, 0, 1.
     */
    private fun nextBuffer(image: Image): ByteArray {
        var byteArray = ringBuffers[bufferIndex]
        if (byteArray == null || byteArray.size != getFrameSize(image)) {
            byteArray = ByteArray(getFrameSize(image))
            ringBuffers[bufferIndex] = byteArray
        }

        bufferIndex = (bufferIndex + 1) % ringBuffers.size
        return byteArray
    }

    /**
     * Any other format makes error() throw IllegalStateException. onImageAvailable catches and
     * logs it, and the frame is dropped.
     */
    private fun convertToYuv(image: Image, byteArray: ByteArray): ByteArray? {
        return when (image.format) {
            ImageFormat.YUV_420_888 -> convertFromYuv420(image, byteArray)
            ImageFormat.JPEG -> readJpeg(image)
            else -> error("not implemented")
        }
    }

    /**
     * Returns a fresh copy of the remaining bytes of plane 0. It logs and returns null when the
     * image is null or not JPEG.
     */
    fun readJpeg(image: Image?): ByteArray? {
        if (image == null || image.format != ImageFormat.JPEG) {
            TaggedLogger.error("Wrong image format")
            return null
        } else {
            val buffer = image.planes[0].buffer
            val data = ByteArray(buffer.remaining())
            buffer.get(data)
            return data
        }
    }

    private fun convertFromYuv420(image: Image, byteArray: ByteArray): ByteArray {
        var data = byteArray
        if (image.format != ImageFormat.YUV_420_888) {
            TaggedLogger.error("Wrong image format")
            return data
        }
        val frameSize = getFrameSize(image)
        // The caller's array is replaced when its size does not match, so the returned array may
        // not be the ring slot.
        if (data.size != frameSize) {
            data = ByteArray(frameSize)
        }
        val planes = image.planes
        if (image.width == planes[0].rowStride &&
            image.width == planes[1].rowStride &&
            image.width == planes[2].rowStride) {
            // If the rowStride matches the width for each plane we can take a faster path
            // and quickly copy the data using a ByteBuffer.
            var pos = 0

            // Copy Y channel buffer.
            var buffer = planes[0].buffer
            var rowLength = buffer.remaining()
            // The Y bytes go first, and pos marks where the chroma starts.
            buffer[data, pos, rowLength]
            pos += rowLength

            buffer = planes[1].buffer
            val jbufferU = buffer

            buffer = planes[2].buffer
            val jbufferV = buffer

            val uvPlanes = image.planes
            // A U pixel stride above 1 means the chroma is interleaved. Only the V buffer is then
            // copied after Y, on the basis that it spans the interleaved bytes.
            if (uvPlanes != null && uvPlanes.size >= 3 && uvPlanes[1] != null && uvPlanes[1].pixelStride > 1) {
                // For interleaved U/V channel buffers NV21 format can be copied directly.
                rowLength = jbufferV.remaining()
                jbufferV[data, pos, rowLength]
            } else {
                // Copy U channel.
                rowLength = jbufferU.remaining()
                jbufferU[data, pos, rowLength]
                pos += rowLength
                // Copy V channel.
                rowLength = jbufferV.remaining()
                jbufferV[data, pos, rowLength]
            }
        } else {
            // Each plane is copied into a cached array sized to its remaining bytes, then
            // imageToYuvN repacks the planes using each one's row and pixel strides.
            for (i in planes.indices) {
                val buffer = planes[i].buffer
                if (planeBuffers[i] == null ||
                    planeBuffers[i]!!.size != buffer.remaining()) {
                    planeBuffers[i] = ByteArray(buffer.remaining())
                }
                buffer[planeBuffers[i]!!]
            }
            NotebookDataSource.instance.ensureLoaded()
            BCTransformExtension.imageToYuvN(data,
                image.width,
                image.height,
                planeBuffers[0]!!,
                planes[0].rowStride,
                planes[0].pixelStride,
                planeBuffers[1]!!,
                planes[1].rowStride,
                planes[1].pixelStride,
                planeBuffers[2]!!,
                planes[2].rowStride,
                planes[2].pixelStride)
        }
        return data
    }

    override fun onImageAvailable(reader: ImageReader) {
        var image: Image? = null
        try {
            // acquireLatestImage can throw a RuntimeException. The error is logged and the event
            // is ignored.
            image = reader.acquireLatestImage()
        }
        catch (e: RuntimeException) {
            Logger2.instance.log(5, null, e, null)
            return
        }
        if (image == null) return
        try {
            val frameCallback = owner.frameCallback
            // Conversion is skipped when no callback is set, but the image is still closed below.
            if (frameCallback != null) {
                val data = convertToYuv(image, nextBuffer(image))
                owner.frameCallback?.onFrame(
                    data,
                    image.width,
                    image.height,
                    image.format
                )
            }
        }
        catch (e: IllegalStateException) {
            Logger2.instance.log(5, null, e, null)
        }
        finally {
            // Closing returns the image to the reader, which otherwise runs out of images to
            // deliver.
            image?.close()
        }
    }
}

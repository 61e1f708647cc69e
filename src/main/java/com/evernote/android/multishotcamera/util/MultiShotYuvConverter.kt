/*
 * Converts a YUV frame to grayscale through BCTransformExtension into a buffer that is reused
 * between calls.
 */
package com.evernote.android.multishotcamera.util

import android.content.Context

import com.evernote.BCTransformExtension
import com.evernote.android.camera.format.Permission2
import com.evernote.android.pagecam.NotebookDataSource

open class MultiShotYuvConverter(context: Context?) : Permission2(context) {
    open fun convertYuvToGrayscaleFast(yuv: ByteArray, width: Int, height: Int): ByteArray? {
        return convertYuvToGrayscaleFast(yuv, width, height, 1)
    }

    /**
     * The buffer holds width*height*4/(scale*scale) bytes; for example, 640x480 at scale 2 gives
     * 307200. It is reallocated only when that size changes, and the returned array is overwritten
     * by the next call.
     */
    open fun convertYuvToGrayscaleFast(yuv: ByteArray, width: Int, height: Int, scale: Int): ByteArray? {
        val alloc_len = width * height * 4
        if (null == mGrayscaleBuffer) {
            mGrayscaleBuffer = ByteArray(alloc_len / (scale * scale))
        }
        if (mGrayscaleBuffer!!.size != alloc_len / (scale * scale)) {
            mGrayscaleBuffer = ByteArray(alloc_len / (scale * scale))
        }
        NotebookDataSource.Companion.initialize()
        BCTransformExtension.convertYuvToGrayscaleN(yuv, mGrayscaleBuffer!!, width, height, scale)
        return mGrayscaleBuffer
    }

}

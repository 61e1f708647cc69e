/*
 * Ends a voice capture attempt as failed. It removes pending record-tick messages from the
 * fragment's handler. Only while the fragment is attached to its activity does it hide the toolbar
 * and show a short failure toast.
 */
package com.obnevio.library

import android.view.Gravity
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

internal class VoiceCaptureTimeoutRunnable(private val fragment: MyLibraryFragment) : Runnable {

    override fun run() {
        // Ticks are removed before the attachment check, so they stop even when the fragment is
        // detached.
        fragment.mHandler.removeMessages(fragment.MSG_RECORD_TICK)
        if (fragment.isAttachedToActivity()) {
            fragment.setToolbarVisibility(false)
            ToastUtils.showWithGravity(R.string.voice_capture_failed, Gravity.NO_GRAVITY, Toast.LENGTH_SHORT)
        }
    }

}

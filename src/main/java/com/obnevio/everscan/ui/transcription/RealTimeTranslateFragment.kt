/*
 * Fragment screen that inflates its layout, sets up the toolbar and closes the hosting activity
 * when the user goes back.
 */
package com.obnevio.everscan.ui.transcription

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.R
import logging.Logger2 as Logger

class RealTimeTranslateFragment: EvernoteFragment() {

    override fun getFragmentName() = ""

    override fun getDialogId() = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_real_time_translate, container, false)
        val toolbar: Toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar
        initToolbar(toolbar)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getTitleText(): String {
        return getString(R.string.real_time_recording_offline_title)
    }

    /**
     * Back is consumed and sent through handleBackPressed; any other key returns false so the
     * caller handles it.
     */
    override fun onKeyPressed(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPressed()
            true
        } else {
            false
        }
    }

    /**
     * Logs at level 3 only when that level is enabled, then finishes the whole hosting activity
     * instead of popping back to an earlier fragment.
     */
    override fun handleBackPressed() {
        val logger = Logger.instance
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "[SCAN_PEN] - RealTimeTranslateFragment onHomeIconClicked ")
        }
        finishActivity()
    }


}

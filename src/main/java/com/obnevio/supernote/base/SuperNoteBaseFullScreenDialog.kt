/*
 * Base for dialogs that fill the whole screen. onCreate applies the theme from getThemeResId,
 * which subclasses may override. onActivityCreated then stretches the dialog window to match its
 * parent and styles the system bars. onDestroyView calls the onFullScreenCleanup hook so
 * subclasses can release view-bound state.
 */
package com.obnevio.supernote.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.obnevio.eldaren.R

abstract class SuperNoteBaseFullScreenDialog: DialogFragment() {

    @Override
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if(dialog != null) {
            val window = dialog?.window
            val params = dialog?.window?.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.MATCH_PARENT
            window?.attributes = params
            // Clearing the translucent status flag and requesting system bar backgrounds is what
            // lets the statusBarColor and navigationBarColor set below take effect.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val statusBarColor = resources.getColor(R.color.white)
            window?.navigationBarColor = Color.BLACK;
            window?.statusBarColor = statusBarColor
            // The light-status-bar flag draws dark status icons, so they stay visible on the white
            // bar.
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, getThemeResId())
    }

    @StyleRes
    open fun getThemeResId(): Int {
        return R.style.fullscreen_dialog_style
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onFullScreenCleanup()
    }

    open fun onFullScreenCleanup() {

    }

    /** The activity this dialog is shown over. */
    fun getHostActivity(): FragmentActivity = requireActivity()
}

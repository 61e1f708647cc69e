/*
 * Lets the user choose dark, light or follow-system appearance and stores the choice in two
 * boolean preferences. onCreate works out the current mode from those preferences, hides the
 * follow-system row below Android Q and marks the selected row through applyMode. Tapping a row
 * opens a confirmation dialog, and only its positive button calls applyMode. That method moves the
 * check icon, updates the mode field and rewrites both preferences together, so the screen and the
 * stored flags stay in step.
 */
package com.obnevio.eldaren.mine.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.evernote.Pref
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.KTAlertDialogBuilder

class DarkModeSettingActivity : BaseTitleBarActivity() {


    override fun getTitleText() = getString(R.string.mine_mode_setting)

    /**
     * The list order matters: index i is the row for mode i + 1, and applyMode relies on that
     * mapping.
     */
    private val textViews by lazy {
        listOf(
            findViewById<AppCompatTextView>(R.id.tv_dark_mode),
            findViewById<AppCompatTextView>(R.id.tv_light_mode),
            findViewById<AppCompatTextView>(R.id.tv_follow_system)
        )
    }

    /**
     * One drawable instance is loaded once and shared; applyMode attaches it to the selected row
     * and clears the others.
     */
    private val checkedIcon by lazy {
        ContextCompat.getDrawable(this, R.mipmap.ic_drak_mode_selected)
    }

    // 1: dark, 2: light, 3: follow system
    private var mode = 3

    /** The mode now chosen (1: dark, 2: light, 3: follow system). */
    fun getMode(): Int = mode


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()
        // USE_FOLLOW_SYSTEM is checked first, so it wins if both flags are true.
        mode = if (Pref.USE_FOLLOW_SYSTEM.value()) {
            3
        } else if (Pref.USE_DARK_THEME.value()) {
            1
        } else {
            2
        }
        //29的时候才有系统跟随选项
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            findViewById<AppCompatTextView>(R.id.tv_follow_system).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_dark_mode).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_light_mode).visibility = View.VISIBLE
            // Mode 3 cannot be shown here. If follow-system was stored with the dark flag false,
            // applyMode(2) runs and clears USE_FOLLOW_SYSTEM.
            if (Pref.USE_DARK_THEME.value()) {
                applyMode(1)
            } else {
                applyMode(2)
            }
        } else {
            findViewById<AppCompatTextView>(R.id.tv_follow_system).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_dark_mode).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_light_mode).visibility = View.VISIBLE
            if (Pref.USE_FOLLOW_SYSTEM.value()) {
                applyMode(3)
            } else if (Pref.USE_DARK_THEME.value()) {
                applyMode(1)
            } else {
                applyMode(2)
            }
        }
        // By this point applyMode has already overwritten this.mode in the branch above, so this
        // call applies that same mode again.
        applyMode(mode)
        findViewById<AppCompatTextView>(R.id.tv_dark_mode).setOnClickListener {
            showRestartDialog(1)
        }
        findViewById<AppCompatTextView>(R.id.tv_follow_system).setOnClickListener {
            // The version check keeps mode 3 from being chosen below Q, in addition to the row
            // being hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                showRestartDialog(3)
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_light_mode).setOnClickListener {
            showRestartDialog(2)
        }

    }

    /**
     * Example: mode 2 puts the icon on index 1, the light row. A value outside 1–3 clears every
     * icon and writes no preference, but it is still stored in the field.
     */
    private fun applyMode(mode: Int) {
        this.mode = mode
        textViews.forEachIndexed { index, view ->
            if (index == mode - 1) {
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, checkedIcon, null)
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

        }
        // Each branch writes both flags, so after any valid mode at most one of them is true.
        when (mode) {
            1 -> {
                Pref.USE_DARK_THEME.set(true)
                Pref.USE_FOLLOW_SYSTEM.set(false)
            }
            2 -> {
                Pref.USE_DARK_THEME.set(false)
                Pref.USE_FOLLOW_SYSTEM.set(false)
            }
            3 -> {
                Pref.USE_FOLLOW_SYSTEM.set(true)
                Pref.USE_DARK_THEME.set(false)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_drak_mode_setting
    }

    /**
     * Cancel leaves the mode and the preferences unchanged. The message talks about a restart, but
     * this method only applies the mode.
     */
    fun showRestartDialog(mode: Int) {
        val builder = KTAlertDialogBuilder(this)
            .setMessage(R.string.dark_mode_restart_app_tip)
            .setPositiveButton(R.string.apply) { _, _ ->
                applyMode(mode)
            }.setNegativeButton(R.string.cancel) { _, _ -> }
        builder.create().show()
    }

    /**
     * Paints the window with the main background color.
     */
    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_main_bg))
    }

}

/*
 * Shows a bottom-sheet dialog where the user picks one of three font levels with a seekbar and
 * changes row spacing with two buttons. Font choices go through setFontSize. Row changes go
 * through updateRowSpaceViews, which recolors both buttons. Each path saves its value in PrefUtil
 * under a key that gets an account suffix only when SessionUtils.isLoggedIn returns true, then
 * reports it through the matching constructor callback. onCreate must run first, since every
 * helper looks up views from the inflated layout.
 */
package com.obnevio.eldaren.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.media.session.SessionUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.view.AccountLookupUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.evernote.Evernote
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.utils.PrefUtil
import strings.StringBuilders
import ui.DialogWindowUtil
import app.util.AppUtils

/**
 * rowSpace is mutable and always holds the spacing currently shown. A null initialFontSize opens
 * on the middle seekbar position with the default label highlighted.
 */
class ResizeFontDialog(
        activity: Activity,
        private val onFontSizeChanged: (FontSizeLevel) -> Unit,
        private val initialFontSize: FontSizeLevel?,
        private val onRowSizeChanged: (Int) -> Unit,
        private var rowSpace: Int
) : Dialog(activity, R.style.SuperNoteFontStyleBottomDialog) {

    /**
     * Each button press moves rowSpace by this amount. Starting from 100, three presses reach
     * either limit.
     */
    private var step: Int = 10

    /**
     * This is the last level saved. setFontSize compares against it, so releasing the thumb on the
     * level already chosen neither writes prefs nor calls onFontSizeChanged.
     */
    private var currentFontSize: FontSizeLevel? = initialFontSize

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_collection_detail_resize_font)
        DialogWindowUtil.setWindowColor(
            this,
            R.color.penkit_dialog_bg_half_transparent
        )

        // Tapping the outer response area closes the dialog.
        findViewById<View>(R.id.view_response_click).setOnClickListener {
            dismiss()
        }
        
        // 初始化seekbar，id -> seekbar_font
        findViewById<SeekBar>(R.id.seekbar_font).apply {
            // The level maps to the same three points that onStopTrackingTouch snaps to, so the
            // thumb opens on a valid stop.
            progress = when (initialFontSize) {
                FontSizeLevel.SMALL -> 0
                FontSizeLevel.LARGE -> 100
                else -> 50
            }
        }

        updateFontViews(initialFontSize)

        // Only the release is handled, so dragging changes nothing until the thumb is let go.
        findViewById<SeekBar>(R.id.seekbar_font).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar ?: return
                // The released thumb snaps to one of three stops: 0–30 gives SMALL at 0, 31–70
                // gives DEFAULT at 50, and above 70 gives LARGE at 100. For example, a release at
                // 65 saves DEFAULT and moves the thumb to 50. Setting progress here only reaches
                // the empty onProgressChanged, so it does not re-enter this logic.
                when {
                    seekBar.progress <= 30 -> {
                        setFontSize(FontSizeLevel.SMALL)
                        seekBar.progress = 0
                    }
                    seekBar.progress <= 70 -> {
                        setFontSize(FontSizeLevel.DEFAULT)
                        seekBar.progress = 50
                    }
                    else -> {
                        setFontSize(FontSizeLevel.LARGE)
                        seekBar.progress = 100
                    }
                }
            }

        })

        findViewById<LinearLayout>(R.id.ll_delete_row).setOnClickListener {
            decreaseRowSpace()
        }

        findViewById<LinearLayout>(R.id.ll_add_row).setOnClickListener {
            increaseRowSpace()
        }

        // This runs once when the dialog opens. It also calls onRowSizeChanged and writes the
        // starting rowSpace to prefs before any button is pressed.
        updateRowSpaceViews()
    }

    /**
     * The label highlight is refreshed on every call, but the level is saved and reported only
     * when it differs from currentFontSize.
     */
    fun setFontSize(fontSize: FontSizeLevel) {
        updateFontViews(fontSize)
        if (currentFontSize != fontSize) {
            currentFontSize = fontSize
            // The key gets a suffix only when SessionUtils.isLoggedIn returns true, so each branch reads and writes
            // its own stored value.
            val key = StringBuilders.of("font_size", '_')
                .append(if (SessionUtils.isLoggedIn("Global.accountManager()")) AccountLookupUtils.userIdText("Global.accountManager()") else "").toString()
            // The level's int fontSize is stored, not the enum itself.
            PrefUtil.putInt(Evernote.getAppContext(), key, fontSize.fontSize)
            onFontSizeChanged(fontSize)
        }
    }

    /**
     * A null level, or any level not listed, falls back to highlighting tv_default. Exactly one of
     * the three labels gets the main color and the other two get the secondary color.
     */
    private fun updateFontViews(currentFontSize: FontSizeLevel?) {
        val selectedView =  when (currentFontSize) {
            FontSizeLevel.SMALL -> findViewById<TextView>(R.id.tv_small)
            FontSizeLevel.DEFAULT -> findViewById<TextView>(R.id.tv_default)
            FontSizeLevel.LARGE -> findViewById<TextView>(R.id.tv_large)
            else -> findViewById<TextView>(R.id.tv_default)
        }

        AppUtils.setTextColorRes(findViewById<TextView>(R.id.tv_small),
            textColorFor(findViewById<TextView>(R.id.tv_small) == selectedView))
        AppUtils.setTextColorRes(findViewById<TextView>(R.id.tv_default),
            textColorFor(findViewById<TextView>(R.id.tv_default) == selectedView))
        AppUtils.setTextColorRes(findViewById<TextView>(R.id.tv_large),
            textColorFor(findViewById<TextView>(R.id.tv_large) == selectedView))
    }

    private fun textColorFor(isSelect: Boolean): Int {
        return if (isSelect) {
            R.color.eldaren_main_text_color
        } else {
            R.color.eldaren_secondary_text_color
        }
    }

    private fun updateRowSpaceViews() {
        // Only exact values of 130 or 70 grey out that side's button. Any other value re-enables
        // both sides, which also restores a side greyed by an earlier press.
        when (rowSpace) {
            130 -> {
                AppUtils.setTextColorRes(findViewById(R.id.tv_enlarge_row), R.color.row_space_can_edit_no)
                findViewById<LinearLayout>(R.id.ll_add_row).setBackgroundResource(R.drawable.bg_row_space_edit_no)
                findViewById<AppCompatImageView>(R.id.iv_draw_start_enlarge_row).setImageResource(R.drawable.ic_row_space_add_eidtor_no)
            }
            70 -> {
                AppUtils.setTextColorRes(findViewById<AppCompatTextView>(R.id.tv_narrow_row),
                    R.color.row_space_can_edit_no)
                findViewById<LinearLayout>(R.id.ll_delete_row).setBackgroundResource(R.drawable.bg_row_space_edit_no)
                findViewById<AppCompatImageView>(R.id.iv_draw_start_narrow_row).setImageResource(R.drawable.ic_row_space_delete_eidtor_no)
            }
            else -> {
                AppUtils.setTextColorRes(findViewById<AppCompatTextView>(R.id.tv_narrow_row),
                    R.color.row_space_can_edit_yes)
                AppUtils.setTextColorRes(findViewById<AppCompatTextView>(R.id.tv_enlarge_row),
                    R.color.row_space_can_edit_yes)
                findViewById<LinearLayout>(R.id.ll_delete_row).setBackgroundResource(R.drawable.bg_row_space_edit_yes)
                findViewById<LinearLayout>(R.id.ll_add_row).setBackgroundResource(R.drawable.bg_row_space_edit_yes)
                findViewById<AppCompatImageView>(R.id.iv_draw_start_narrow_row).setImageResource(R.drawable.ic_row_space_delete_eidtor_yes)
                findViewById<AppCompatImageView>(R.id.iv_draw_start_enlarge_row).setImageResource(R.drawable.ic_row_space_add_eidtor_yes)
            }
        }
        // Every refresh reports the value and saves it, under row_space_size with the same
        // account-suffix rule as the font key.
        onRowSizeChanged(rowSpace)
        val key = StringBuilders.of("row_space_size", '_')
            .append(if (SessionUtils.isLoggedIn("Global.accountManager()")) AccountLookupUtils.userIdText("Global.accountManager()") else "").toString()
        PrefUtil.putInt(Evernote.getAppContext(), key, rowSpace)
    }

    private fun increaseRowSpace() {
        // The limit is checked before stepping, so from 120 one press reaches 130 and further
        // presses do nothing. The tracker fires only on an actual change.
        if (rowSpace < 130) {
            rowSpace += step
            updateRowSpaceViews()
            EldarenTracker.trackAmplify()
        }
    }

    private fun decreaseRowSpace() {
        // This mirrors the increase path: from 80 one press reaches 70, and after that presses are
        // ignored.
        if (rowSpace > 70) {
            rowSpace -= step
            updateRowSpaceViews()
            EldarenTracker.trackNarrow()
        }
    }

}

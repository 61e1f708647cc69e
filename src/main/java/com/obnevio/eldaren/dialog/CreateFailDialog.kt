/*
 * Shows a one-button alert in the shared tips layout, with its title set to the room-creation
 * failure text. onCreate stretches the window over the screen and hides the content line, the
 * negative button and the divider. It then gives the positive button the confirm label and a
 * DismissClickListener3 built from this dialog.
 */
package com.obnevio.eldaren.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.obnevio.eldaren.R

/**
 * Tells the user that a solvira room could not be created (reply code 6005: too few items to
 * create one). Its only button closes it.
 */
class CreateFailDialog(private val activity: Activity) : Dialog(activity, R.style.TipsAlertDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips_alert_layout)
        // The window is stretched to full width and height with a half-transparent background, so
        // the layout is shown over the whole screen.
        window?.apply {
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        findViewById<TextView>(R.id.tv_dialog_title).text = activity.getString(R.string.eldaren_room_create_fail)
        findViewById<TextView>(R.id.tv_dialog_content).visibility = View.GONE
        // Hiding the negative button together with the divider line leaves the positive button as
        // the only action.
        findViewById<TextView>(R.id.negative_button).visibility = View.GONE
        findViewById<View>(R.id.verticalLine).visibility = View.GONE
        findViewById<TextView>(R.id.positive_button).text = activity.getString(R.string.confirm)
        findViewById<TextView>(R.id.positive_button).setOnClickListener(DismissClickListener3(this))
    }
}

/*
 * Mirrors the checkbox onto the dialog: the button is enabled and clickable only while checked,
 * and the callback receives the state and event 2.
 */
package app.dialog

import android.widget.CompoundButton

internal class DisclaimerCheckListener(private val dialog : AiStartDialog) : CompoundButton.OnCheckedChangeListener
{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean)
    {
        dialog.experienceButton?.isEnabled = isChecked
        dialog.experienceButton?.isClickable = isChecked
        dialog.callback?.setActive(isChecked)
        dialog.callback?.recordEvent(2, isChecked)
    }
}

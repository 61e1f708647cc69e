/*
 * On a button click, dismisses the dialog, then calls the callback's onStop and records event 3.
 */
package app.dialog

import android.view.View

internal class ExperienceClickListener(private val dialog: AiStartDialog) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        dialog.dismiss()
        dialog.callback?.onStop()
        dialog.callback?.recordEvent(3)
    }
}

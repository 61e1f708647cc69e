/*
 * Dismisses the dialog when the close icon is clicked, without calling the callback.
 */
package app.dialog

import android.view.View

internal class CloseClickListener(private val dialog: AiStartDialog) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        dialog.dismiss()
    }
}

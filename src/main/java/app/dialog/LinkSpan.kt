/*
 * Clickable span over a link title that calls the dialog callback's onStart when tapped.
 */
package app.dialog

import android.text.style.ClickableSpan
import android.view.View

class LinkSpan internal constructor(private val dialog : AiStartDialog) : ClickableSpan()
{
    override fun onClick(widget: View)
    {
        dialog.callback?.onStart()
    }
}

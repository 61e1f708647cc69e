package ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import androidx.core.content.ContextCompat

/** Window helpers of the app's dialogs, opening of links, and short or capped counts for list items. */
object DialogWindowUtil {

    /** Fills the window of [dialog] with the colour [colorRes]. */
    @JvmStatic
    fun setWindowColor(dialog: Dialog, colorRes: Int) {
        dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(dialog.context, colorRes)))
    }

    /** Opens [url] in the browser. */
    @JvmStatic
    fun openUrl(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** A count for display: as is below 10,000, else in units of 10,000 with one decimal ("1.2w"). */
    @JvmStatic
    fun formatCount(count: Int): String =
        if (count < 10000) count.toString() else String.format(java.util.Locale.US, "%.1fw", count / 10000.0)

    /** [count] as text, or "[max]+" above [max]. */
    @JvmStatic
    fun cap(count: Int, max: Int): String = if (count > max) "$max+" else count.toString()
}

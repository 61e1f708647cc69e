package clipboard

import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

/** Copies text to the system clipboard. */
object ClipboardUtil {

    /** Puts [text] on the clipboard; with [showToast] the user is told it was copied. */
    @JvmStatic
    fun copy(text: String?, showToast: Boolean) {
        ScreenUtils.copyToClipboard(Evernote.getAppContext(), text)
        if (showToast) {
            ToastUtils.makeToast(R.string.copy_to_clipboard_success, 1).show()
        }
    }
}

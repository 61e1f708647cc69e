package styling

import android.app.Dialog
import ui.DialogWindowUtil

/** Fills the dialog's window with the colour resource [colorRes]. */
fun Dialog.setWindowBackgroundColor(colorRes: Int) = DialogWindowUtil.setWindowColor(this, colorRes)

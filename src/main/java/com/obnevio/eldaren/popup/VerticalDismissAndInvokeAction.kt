package com.obnevio.eldaren.popup

internal class VerticalDismissAndInvokeAction(private val popView: SolviraLongClickPopView_Vertical) :
    Function1<SolviraLongClickPopView_Vertical.MenuItem2, Unit> {
    /**
     * Dismisses first, so the callback runs with the popup already closed.
     */
    override fun invoke(it: SolviraLongClickPopView_Vertical.MenuItem2) {
        popView.dismiss()
        popView.onMenuClick.invoke(it)
    }
}

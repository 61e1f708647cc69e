/*
 * Same behavior as DismissAndInvokeAction, for the vertical pop view: it dismisses the view first
 * and then passes the chosen menu item to onMenuClick.
 */
package com.obnevio.eldaren.popup

internal class VerticalDismissAndInvokeAction(private val popView: SolviraLongClickPopView_Vertical) :
    Function1<SolviraLongClickPopView_Vertical.MenuItem, Unit> {
    override fun invoke(it: SolviraLongClickPopView_Vertical.MenuItem) {
        popView.dismiss()
        popView.onMenuClick.invoke(it)
    }
}

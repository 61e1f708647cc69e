/*
 * Menu callback that dismisses the long-click pop view first and then passes the chosen item to
 * its onMenuClick, so the handler runs after the view is closed.
 */
package com.obnevio.eldaren.popup

internal class DismissAndInvokeAction(private val popView: SolviraLongClickPopView) :
    Function1<SolviraLongClickPopView.MenuItem, Unit> {
    override fun invoke(it: SolviraLongClickPopView.MenuItem) {
        popView.dismiss()
        popView.onMenuClick.invoke(it)
    }
}

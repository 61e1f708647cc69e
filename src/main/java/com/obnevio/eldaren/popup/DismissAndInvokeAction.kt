package com.obnevio.eldaren.popup

internal class DismissAndInvokeAction(private val popView: SolviraLongClickPopView) :
    Function1<SolviraLongClickPopView.MenuType, Unit> {
    /**
     * Dismisses first, so the callback runs with the popup already closed.
     */
    override fun invoke(it: SolviraLongClickPopView.MenuType) {
        popView.dismiss()
        popView.callback.invoke(it)
    }
}

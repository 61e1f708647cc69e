package com.evernote.ui.skittles

import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

/**
 * The bar of quick-note buttons ("skittles") a screen shows: it is shown and hidden, tells which
 * button type was tapped, and keeps its open state across configuration changes.
 */
interface SkittleController {

    /** Told which button was tapped. */
    interface SkittleClickListener : Listener {
        fun onSkittleClicked(view: View, buttonType: NoteButtonType)

        override fun onItemClicked(view: View, type: NoteButtonType) = onSkittleClicked(view, type)
    }

    /** A click listener that ignores taps unless overridden. */
    abstract class SkittleClickAdapter : SkittleClickListener {
        override fun onSkittleClicked(view: View, buttonType: NoteButtonType) {}
    }

    /** Told about the bar's items as a host screen sees them. */
    interface Listener {
        fun onItemClicked(view: View, type: NoteButtonType)
    }

    /** A listener that ignores everything unless overridden. */
    open class SimpleListener : Listener {
        override fun onItemClicked(view: View, type: NoteButtonType) {}
    }

    fun show(animate: Boolean)

    fun show() = show(true)

    fun hide(animate: Boolean)

    fun hide() = hide(true)

    /** Shows or hides the bar as the screen's state asks. */
    fun updateVisibility(visible: Boolean, animate: Boolean)

    fun setVisibility(visibility: Int)

    fun setEnabled(enabled: Boolean)

    /** While a tutorial runs, the bar stays open and ignores outside taps. */
    fun setTutorialActive(active: Boolean)

    /** Id of the view a tutorial or spotlight points at. */
    fun getTargetViewId(): Int

    fun setClickListener(listener: SkittleClickListener?)

    fun setListener(listener: Listener?)

    /** Business accounts get their own button set. */
    fun setBusiness(business: Boolean)

    /** @return true when the key was used (for example back closing the open bar) */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean

    fun onConfigurationChanged(newConfig: Configuration)

    fun restoreState(savedInstanceState: Bundle?)

    /** A snackbar moved the bar up; it goes back down when the snackbar is dismissed. */
    fun onSnackbarShown()

    fun onSnackbarDismissed()

    /** Whether the menu of note buttons is open. */
    fun isOpen(): Boolean

    fun setMenuOpen(open: Boolean)

    fun open(animate: Boolean) = setMenuOpen(true)

    /** Keeps the open state for restoreState. */
    fun saveState(outState: Bundle)

    /** The bar comes in for a screen that shows it. */
    fun slideIn() = show(true)

    fun slideOut() = hide(true)

    /** The bar's first reveal on a screen. */
    fun animateShow() = show(true)

    fun onDestroy()
}

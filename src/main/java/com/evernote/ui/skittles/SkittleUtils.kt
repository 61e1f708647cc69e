package com.evernote.ui.skittles

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.obnevio.common.views.CreateNoteView
import com.obnevio.eldaren.R
import com.obnevio.utils.QuickNoteHelper

/**
 * The quick-note bar of a screen, made of the create-note view added to the screen's container;
 * the companion holds the helpers for the buttons the user configured.
 */
class SkittleUtils : SkittleController {

    private var view: CreateNoteView? = null
    private var clickListener: SkittleController.SkittleClickListener? = null
    private var listener: SkittleController.Listener? = null

    // Installed on the view once a listener is set; a set listener takes the taps from then on.
    private val dispatcher = object : SkittleController.SkittleClickAdapter() {
        override fun onSkittleClicked(view: View, buttonType: NoteButtonType) {
            (listener ?: clickListener)?.onItemClicked(view, buttonType)
        }
    }

    /** Adds the bar over the container of the activity; without a container the bar stays unshown. */
    fun attach(activity: Activity, container: ViewGroup?) {
        val bar = CreateNoteView(activity)
        container?.addView(bar, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view = bar
    }

    override fun show(animate: Boolean) {
        view?.visibility = View.VISIBLE
    }

    override fun hide(animate: Boolean) {
        view?.hideMenu()
        view?.visibility = View.GONE
    }

    override fun updateVisibility(visible: Boolean, animate: Boolean) {
        if (visible) show(animate) else hide(animate)
    }

    override fun setVisibility(visibility: Int) {
        view?.visibility = visibility
    }

    override fun setEnabled(enabled: Boolean) {
        view?.isEnabled = enabled
    }

    override fun setTutorialActive(active: Boolean) {
        if (active) setMenuOpen(true)
    }

    override fun getTargetViewId(): Int = R.id.ic_view_crate_note_arrow_menu

    override fun setClickListener(listener: SkittleController.SkittleClickListener?) {
        clickListener = listener
        if (listener != null) view?.setItemClickListener(dispatcher)
    }

    override fun setListener(listener: SkittleController.Listener?) {
        this.listener = listener
        if (listener != null) view?.setItemClickListener(dispatcher)
    }

    override fun setBusiness(business: Boolean) {
        view?.setIsBusiness(business)
    }

    /** Back closes an open menu. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && isOpen()) {
            setMenuOpen(false)
            return true
        }
        return false
    }

    // The bar sizes itself from the screen when it is built; nothing changes with the configuration.
    override fun onConfigurationChanged(newConfig: Configuration) {}

    override fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState?.getBoolean(STATE_OPEN) == true) setMenuOpen(true)
    }

    override fun saveState(outState: Bundle) {
        outState.putBoolean(STATE_OPEN, isOpen())
    }

    // The bar lies over the whole screen, so a snackbar does not move it.
    override fun onSnackbarShown() {}

    override fun onSnackbarDismissed() {}

    override fun onDestroy() {
        val bar = view ?: return
        (bar.parent as? ViewGroup)?.removeView(bar)
        view = null
    }

    override fun isOpen(): Boolean = view?.isMenuVisible() == true

    override fun setMenuOpen(open: Boolean) {
        if (open) view?.showMenu() else view?.hideMenu()
    }

    companion object {
        private const val STATE_OPEN = "SkittleUtils.STATE_OPEN"

        /** The bar holds at most as many buttons as the default configuration has. */
        @JvmStatic
        fun maxButtonCount(): Int = NoteButtonType.getNotetypeDefaultConfig().size

        /** Position of the type among the configured buttons; -1 when it is not shown. */
        @JvmStatic
        fun getButtonIndex(type: NoteButtonType): Int = QuickNoteHelper.getButtons().indexOf(type)

        /**
         * The view a tutorial points at for a button: the bar's buttons carry no ids of their own, so
         * it is the button that opens the bar.
         */
        @JvmStatic
        fun getButtonViewId(type: NoteButtonType): Int = R.id.ic_view_crate_note_arrow_menu

        /** The intent that creates a note of the type, from a screen's note list; null for none. */
        @JvmStatic
        fun buildNewNoteIntent(activity: Activity, noteIntent: Intent, mode: NoteButtonType?, animate: Boolean,
                               business: Boolean): Intent? =
            QuickNoteHelper.buildIntent(activity, noteIntent, mode, true, null, null)

        /** As buildNewNoteIntent; a tap on the bar (isSkittle) is tracked as such. */
        @JvmStatic
        fun createNewNoteIntent(activity: Activity, intent: Intent, type: NoteButtonType?, isSkittle: Boolean,
                                backAllowed: Boolean): Intent? =
            QuickNoteHelper.buildIntent(activity, intent, type, isSkittle, null, null)
    }
}

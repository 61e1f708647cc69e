/*
 * Hosts the quick-note editor page. Events from the page are passed by type to a
 * QuickNoteListener, and setUp sends the initial configuration built from the theme, font size,
 * per-account row spacing, size limit and locale. The soft keyboard is shown by posting
 * refreshRunnable to mainHandler and hidden by hideKeyboard. Both go through an InputMethodBridge
 * that destroy releases.
 */
package com.obnevio.eldaren.editor.quicknote

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.evernote.Evernote
import com.evernote.android.ce.eldaren.AttachmentInfo
import com.evernote.android.ce.eldaren.OnContentStatusChangeEvent
import com.evernote.android.ce.eldaren.OnReadyEvent
import com.evernote.android.ce.eldaren.SetToolbarStatusEvent
import com.evernote.android.ce.eldaren.TagsUpdatedEvent
import com.evernote.ui.BaseWebViewClient
import com.evernote.util.ServiceLocator
import com.evernote.util.KeyboardUtils.InputMethodBridge
import com.evernote.util.LocaleUtils
import com.evernote.util.SystemServices
import com.obnevio.eldaren.dialog.FontSizeLevel
import com.obnevio.eldaren.editor.BaseEldarenComposer
import com.obnevio.eldaren.editor.EldarenPrivateImageWebViewClient
import com.obnevio.eldaren.editor.EldarenRichTextCommands
import com.obnevio.eldaren.editor.lightNoteMaxSize
import com.obnevio.eldaren.editor.SetUpData
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.utils.PrefUtil
import com.obnevio.utils.isDarkTheme
import composer.ComposerType
import app.eldaren.event.EldarenEvent
import listener.QuickNoteListener

/**
 * Hosts the quick-note editor page and uses EldarenPrivateImageWebViewClient, so eldaren image URLs
 * are served from the local cache.
 */
class QuickNoteEditorComposer : BaseEldarenComposer {

    private var listener: QuickNoteListener? = null

    /**
     * Obtained when the view is constructed. It is set to null in destroy, after which the
     * keyboard calls below do nothing.
     */
    private var inputMethodHelper: InputMethodBridge? = SystemServices.getInputMethodBridge(context)

    private val refreshRunnable = object : Runnable {
        override fun run() {
            // Targets the inner WebView with SHOW_FORCED, which keeps the soft keyboard up until
            // it is hidden explicitly, for example by hideKeyboard.
            inputMethodHelper?.showSoftInput(mWebView, InputMethodManager.SHOW_FORCED)
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun createWebViewClient(cacheDirProvider: (() -> String)?): BaseWebViewClient? {
        return EldarenPrivateImageWebViewClient(cacheDirProvider)
    }

    override fun getBridgeName(): String {
        return "noteEditor"
    }

    override fun createEditorConfig(): ComposerType {
        return ComposerType.QUICK_NOTE
    }

    override fun destroy() {
        super.destroy()
        inputMethodHelper = null
    }

    override fun onEditorEvent(event: EldarenEvent) {
        // Event types not matched below fall into the empty else branch and are ignored.
        when (event) {
            is OnReadyEvent -> {
                // The bridge is notified before the listener, and this happens even when no
                // listener is set.
                javaScriptBridge.handleReadyEvent()
                listener?.onReady(event)
            }
            is TagsUpdatedEvent -> listener?.onTagsUpdated(event)
            is OnContentStatusChangeEvent -> listener?.onContentStatusChanged(event)
            is SetToolbarStatusEvent -> listener?.onToolbarStatus(event)
            else -> {
            }
        }
    }

    fun hideKeyboard() {
        // Uses the parent's window token, so the composer must be attached to a parent View. With
        // no parent, or a parent that isn't a View, the cast throws.
        inputMethodHelper?.hideSoftInput((this.parent as View).windowToken, 0)
    }

    fun setListener(listener: QuickNoteListener) {
        this.listener = listener
    }

    fun setEditorClickListener(listener: View.OnClickListener) {
        // The listener is set on the inner WebView, not on this composer view.
        mWebView.setOnClickListener(listener)
    }

    fun setUp(height: Int, withoutFontOrListActions: Boolean, editable: Boolean = true, fontSizePercentNumber: Int? = null, resourceInfos: List<AttachmentInfo>? = null) {
        val setup = EldarenRichTextCommands.EditorCommand.SET_UP
        val theme = if (isDarkTheme) "dark" else "light"
        // An explicit percent wins. Otherwise editable notes use the default level and read-only
        // notes use the user's font size setting; for example, editable=false with no percent
        // takes EldarenUtil.fontSizeSetting.fontSize.
        val fontSize = if (fontSizePercentNumber != null) {
            fontSizePercentNumber
        } else {
            if (editable) {
                FontSizeLevel.DEFAULT.fontSize
            } else {
                EldarenUtil.fontSizeSetting.fontSize
            }
        }
        // Row spacing is stored per account
        val rowSpaceKey = EldarenUtil.accountScopedKey("row_space_size")
        // Falls back to 100 when this account has no stored value.
        val rowSpacePercent = PrefUtil.getInt(Evernote.getAppContext(), rowSpaceKey, 100)
        val maxSize = lightNoteMaxSize
        // Every locale that isn't Chinese falls back to "en".
        val lang = if (LocaleUtils.isChinese()) "zh-CN" else "en"
        // All options travel to the page as one SET_UP command carrying a single SetUpData, and
        // resourceInfos may be null.
        execCommand(setup, SetUpData(theme, height, 0, withoutFontOrListActions, fontSize, rowSpacePercent, editable, maxSize, lang, resourceInfos))
    }

    fun scheduleRefresh() {
        // Posting makes refreshRunnable run later on mainHandler's thread rather than inside the
        // caller.
        mainHandler.post(refreshRunnable)
    }
}

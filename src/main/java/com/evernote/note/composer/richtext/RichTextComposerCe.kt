package com.evernote.note.composer.richtext

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import callback.ResultCallback
import com.evernote.android.ce.event.ContentChangedCeEvent
import com.evernote.android.ce.webview.CeWebView
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.EditorController
import com.evernote.note.composer.richtext.ce.beans.CommentQuoteStatus
import com.evernote.util.JsonBuilder
import com.google.gson.Gson
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.note.composer.richtext.command.CeCommandHandler
import com.obnevio.supernote.views.FormattingBarView

/**
 * The note body editor that runs the editor page in a [CeWebView]. [bridge] sends the editor its
 * commands and receives the answers; [ceBridge] offers those commands by name to the screens and
 * the formatting bar.
 */
open class RichTextComposerCe @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RichTextComposer<CeWebView>(context, attrs) {

    /** Told when setEditable has reached the editor. */
    interface EditableCallback {
        fun onComplete()
    }

    /** Told when the editor has become editable. */
    interface OnEditableListener {
        fun onEditable()
    }

    @JvmField
    val webView: CeWebView = CeWebView(context).also {
        addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    val bridge: EditorController = EditorController(webView)

    /** The controller of the mind map the editor shows; the mind map runs in the same editor page. */
    val mindMapController: EditorController
        get() = bridge

    val ceBridge: CeCommandDispatcher = CeCommandDispatcher(context).also { it.editor = bridge }

    /** The commands of the editor page, for the event handlers that drive it. */
    val ceHost: CeCommandDispatcher
        get() = ceBridge

    val formattingBarBinder = FormattingBarBinder()

    /** The note the editor shows; its resources are served to the page under this guid. */
    var noteGuid: String? = null

    private var dirty = false
    private var dirtyStatusListener: ResultCallback<Boolean>? = null

    fun isEditorReady(): Boolean = bridge.isReady

    fun setEditable(editable: Boolean, callback: EditableCallback?) {
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.EDITABLE).setData(editable), true,
                callback?.let { cb -> ResultCallback<Any> { cb.onComplete() } })
    }

    fun setEditable(editable: Boolean, listener: OnEditableListener?) {
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.EDITABLE).setData(editable), true,
                listener?.let { l -> ResultCallback<Any> { l.onEditable() } })
    }

    /** Puts the caret into the rich text of the editor. */
    fun requestRtcFocus() {
        webView.requestFocus()
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.RTE_FOCUS), true, null)
    }

    fun requestEditorFocus() {
        webView.requestFocus()
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.FOCUS), true, null)
    }

    fun showSoftKeyboard() {
        webView.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Loads the editor page again; commands sent meanwhile wait until it is ready. */
    fun reloadContent() {
        bridge.reset()
        webView.reload()
    }

    fun undo(): Boolean {
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.UNDO), true, null)
        return true
    }

    fun redo(): Boolean {
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.REDO), true, null)
        return true
    }

    /**
     * Asks the editor whether the text that comment thread [threadGuid] quotes is still in the
     * note; null when the answer can't be read.
     */
    fun queryCommentState(attentionLevel: String?, threadGuid: String?, callback: (CommentQuoteStatus?) -> Unit) {
        val builder = CeJavascriptCommand.Builder(CeCommand.THREADSTATE)
                .setData(JsonBuilder.create().put("threadId", threadGuid))
        bridge.query(builder, true, ResultCallback<String?> { result ->
            callback(runCatching { Gson().fromJson(result, CommentQuoteStatus::class.java) }.getOrNull())
        })
    }

    /** Shows the attachment in the app that views its type; [readOnly] withholds write access. */
    fun openAttachment(attachment: Attachment, readOnly: Boolean) {
        var flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        if (!readOnly) flags = flags or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(attachment.uri, attachment.mMime).addFlags(flags))
    }

    /** The editor reports changed content: the note is dirty from now on. */
    fun onContentChanged2(event: ContentChangedCeEvent) {
        if (!dirty) {
            dirty = true
            dirtyStatusListener?.accept(true)
        }
    }

    fun setDirtyStatusListener(listener: ResultCallback<Boolean>?) {
        dirtyStatusListener = listener
    }

    /** Connects a formatting bar to this editor's commands. */
    inner class FormattingBarBinder {

        fun attach(bar: FormattingBarView) {
            bar.setCeCommandDispatcher(object : FormattingBarView.CeCommandDispatcher {
                private val handler = CeCommandHandler(ceBridge)

                override fun getCommandHandler(): CeCommandHandler = handler

                override fun getCommandDispatcher(): CeCommandDispatcher = ceBridge

                override fun onKeyboardShown() {
                    if (!webView.hasFocus()) webView.requestFocus()
                }
            })
        }
    }
}

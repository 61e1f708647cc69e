package com.evernote.note.composer.richtext

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentManager
import callback.ResultCallback
import com.evernote.android.ce.event.ContentChangedCeEvent
import com.evernote.android.ce.webview.CeWebView
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeWebViewClient
import com.evernote.note.composer.richtext.ce.EditorController
import com.evernote.note.composer.richtext.ce.JavascriptConsoleClient
import com.evernote.note.composer.richtext.ce.beans.CommentQuoteStatus
import com.evernote.ui.ENActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.util.JsonBuilder
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.note.composer.richtext.command.CeCommandHandler
import com.obnevio.supernote.views.FormattingBarView
import io.reactivex.Completable
import logging.Logger
import org.json.JSONObject
import saving.SaveListener
import java.io.File
import java.io.IOException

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

    /** The page's resource URLs are served by a [CeWebViewClient]; its console goes to the log. */
    @JvmField
    val webView: CeWebView = CeWebView(context).also {
        addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        it.webViewClient = CeWebViewClient(this)
        it.webChromeClient = JavascriptConsoleClient()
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

    /** The screen the editor is shown in. */
    val activity: ENActivity
        get() = context as ENActivity

    /** The note's attachments as the editor placed them, grouped by resource hash (hex). */
    @JvmField
    val mResourceManager = AttachmentCollection()

    /** The note the editor shows; its resources are served to the page under this guid. */
    var noteGuid: String? = null

    private var dirty = false
    private var dirtyStatusListener: ResultCallback<Boolean>? = null

    fun isEditorReady(): Boolean = bridge.isReady

    /** Whether commands reach the editor page now. */
    fun isBridgeAvailable(): Boolean = bridge.isReady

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

    fun focusEditor() = requestEditorFocus()

    fun blurEditor() {
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.BLUR), true, null)
    }

    fun setWebViewBackgroundColor(color: Int) = webView.setBackgroundColor(color)

    /** The height of the editor page's content, in page pixels. */
    fun getContentHeight(): Int = webView.contentHeight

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

    /**
     * Puts a recovered version into the editor: [content] holds its ENML ("content") and its
     * resources by hash ("resources"), as the editor's content command takes them; [onRecovered]
     * is told true, on the main thread, once the editor has run the command, and the Completable
     * completes. The command is sent on subscription.
     */
    fun recoverContent(content: JSONObject, onRecovered: (Boolean) -> Unit): Completable = Completable.create { emitter ->
        content.put("type", "enml")
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.RTE_CONTENT).setData(content), true, ResultCallback<Any> {
            onRecovered(true)
            emitter.onComplete()
        })
    }

    /** The editor reports changed content: the note is dirty from now on. */
    fun onContentChanged2(event: ContentChangedCeEvent) {
        if (!dirty) {
            dirty = true
            dirtyStatusListener?.accept(true)
        }
    }

    /**
     * True when the content last read from the editor page (see [saveContent]) has neither text
     * nor media; false until the content was read once.
     */
    var isEmptyContent = false
        private set

    /** No text left once the tags are taken out, and no attachment (en-media) in the ENML. */
    private fun isEmptyEnml(enml: String): Boolean =
            !enml.contains("<en-media") && enml.replace(Regex("<[^>]*>"), "").replace("&nbsp;", "").isBlank()

    fun setDirtyStatusListener(listener: ResultCallback<Boolean>?) {
        dirtyStatusListener = listener
    }

    /** Writes the editor's current content into the draft's content file (see [saveContent]). */
    fun flush() = saveContent(null)

    /**
     * Asks the editor page for its content (the note's ENML) and writes it into the content file of
     * the draft of the note fragment the editor is shown in; [listener] hears whether it was written.
     */
    fun saveContent(listener: SaveListener<Boolean>?) {
        bridge.query(CeJavascriptCommand.Builder(CeCommand.ENML), true, ResultCallback<String?> { enml ->
            if (enml != null) {
                isEmptyContent = isEmptyEnml(enml)
            }
            val written = enml != null && writeDraftContent(enml)
            listener?.onSaveFinished(written)
        })
    }

    /**
     * Writes [enml] into the draft's content file, the note's content.enml that createDraft gives
     * it, while holding the draft, so a save or a locked read sees no half-written content.
     */
    private fun writeDraftContent(enml: String): Boolean {
        val draft = FragmentManager.findFragment<NewNoteFragment<*>>(this).mDraft ?: return false
        val metaInfo = draft.metaInfo
        val account = metaInfo.account ?: ServiceLocator.accountManager().currentAccount
        return try {
            synchronized(draft) {
                File(account.linkedProvider.getNotePath(metaInfo.guid, metaInfo.isLinked, true), "content.enml").writeText(enml)
            }
            true
        } catch (e: IOException) {
            LOGGER.error("saveContent(): content of note ${metaInfo.guid} not written", e)
            false
        }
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

    companion object {
        @JvmField
        val LOGGER: Logger = Logger.forClass(RichTextComposerCe::class.java)

        /**
         * Whether the data of resource [hash] (hex) of note [noteGuid] is on the device: its file,
         * named by the hash in the note's directory of the current account, holds data.
         */
        @JvmStatic
        fun getDownloadState(noteGuid: String?, isLinked: Boolean, hash: String?): Int {
            if (noteGuid == null || hash == null) return AttachmentCe.DOWNLOAD_STATE_NOT_DOWNLOADED
            val provider = ServiceLocator.accountManager().currentAccount.linkedProvider
            val file = File(provider.getNotePath(noteGuid, isLinked, false), provider.getResourceFileName(hash))
            return if (file.length() > 0) AttachmentCe.DOWNLOAD_STATE_DOWNLOADED else AttachmentCe.DOWNLOAD_STATE_NOT_DOWNLOADED
        }
    }
}

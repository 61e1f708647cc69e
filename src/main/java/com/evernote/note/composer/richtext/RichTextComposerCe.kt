package com.evernote.note.composer.richtext

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import callback.ResultCallback
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.ContentChangedCeEvent
import com.evernote.android.ce.event.messageId
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.CeNoteRichTextListener
import composer.ComposerType
import com.evernote.android.ce.webview.CeWebView
import com.evernote.client.AbstractAccount
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.draft.DraftResource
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
import com.obnevio.note.composer.richtext.ce.event.CeEventContext
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter
import com.obnevio.note.composer.richtext.command.AudioDataManager
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.note.composer.richtext.command.CeCommandHandler
import com.obnevio.supernote.views.FormattingBarView
import editor.EditorManager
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

    /** Hands the events the page posts to their handlers, for the note screen the editor is shown in. */
    private val eventRouter by lazy {
        val fragment = runCatching { FragmentManager.findFragment<Fragment>(this) }.getOrNull() as? CeNoteFragment
        CeEventRouter(CeEventContext(ceBridge, ComposerType.SUPERNOTE_TEMPLATE, noteSource.account, fragment, context,
            CeJavascriptEventParser(), Handler(Looper.getMainLooper()), this, null, mResourceManager, AudioDataManager(context, ceBridge)))
    }

    init {
        bridge.eventListener = { eventRouter.route(it) }
    }

    val formattingBarBinder = FormattingBarBinder()

    /** The screen the editor is shown in. */
    val activity: ENActivity
        get() = context as ENActivity

    /** The note's attachments as the editor placed them, grouped by resource hash (hex). */
    @JvmField
    val mResourceManager = AttachmentCollection()

    /** The note the editor shows; its resources are served to the page under this guid. */
    var noteGuid: String? = null

    /** The note's attachments as the editor placed them (see [mResourceManager]). */
    val attachmentList: AttachmentCollection
        get() = mResourceManager

    /** The account of the note shown and the note list's search it was opened from. */
    class NoteSource(@JvmField val account: AbstractAccount, private val query: String?) {
        /** The note list's search query; null when the note was not opened from a search. */
        fun searchQuery(): String? = query
    }

    private var openedFrom: NoteSource? = null

    /** Set by whoever shows the note from a search; until then the current account's, opened from no search. */
    var noteSource: NoteSource
        get() = openedFrom ?: NoteSource(ServiceLocator.accountManager().account, null)
        set(value) {
            openedFrom = value
        }

    /** Whether notes open in the common (unified) editor, as [EditorManager.isCe] reads it. */
    val isUnifiedEditor: Boolean
        get() = EditorManager().isCe

    private var dirty = false
    private var dirtyStatusListener: ResultCallback<Boolean>? = null

    /** Whether the editor's content changed (or an attachment was added) since the note was shown. */
    fun isContentDirty(): Boolean = dirty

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
    fun onContentChanged(event: ContentChangedCeEvent) {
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
        val account = metaInfo.account ?: ServiceLocator.accountManager().account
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

    /** The editor page has loaded and takes commands. */
    fun isCeLoaded(): Boolean = bridge.isReady

    /** The CE editor page is the one showing the note (it takes the edit commands). */
    fun isCeEditorActive(): Boolean = bridge.isReady

    /** Total size in bytes of the note's attachments as the editor placed them. */
    fun getAttachmentSize(): Long = mResourceManager.totalSize

    /** Size in bytes of the resources the editor holds (its attachments, see [getAttachmentSize]). */
    fun getResourceSize(): Long = mResourceManager.totalSize

    fun getAttachmentCount(): Int = mResourceManager.size()

    fun getImageCount(): Int = mResourceManager.count { it.isImageType() }

    /** Whether the formatting toolbar can be used: only once the editor page takes commands. */
    fun isToolbarEnabled(): Boolean = bridge.isReady

    /** Told before editing starts; may take the edit over (see [CeNoteRichTextListener]). */
    private var ceNoteRichTextListener: CeNoteRichTextListener? = null

    fun setiCeNoteRichTextListener(listener: CeNoteRichTextListener?) {
        ceNoteRichTextListener = listener
    }

    /** True while the editor page is editable (see [setEditing]). */
    var isEditing = false
        private set

    /** Makes the page editable or read-only; a listener that takes the edit over keeps it read-only. */
    fun setEditing(editing: Boolean) {
        if (editing && ceNoteRichTextListener?.interceptEdit() == true) return
        isEditing = editing
        setEditable(editing, null as EditableCallback?)
    }

    fun disableEditing() = setEditing(false)

    /** The content type the editor page loads ("enml", or "mindmap" for a mind map); see [switchEditor]. */
    var editorType = "enml"
        private set

    /** Has the editor page take content of [type] from now on, then tells [callback] it may fill the editor. */
    fun switchEditor(type: String, callback: RichTextComposer.ContentCallback) {
        editorType = type
        post { callback.onContentReady() }
    }

    /**
     * Puts the note's [content] (of [editorType]) into the editor, with the resources (attached or synced down) of the
     * draft of the note fragment the editor is shown in, keyed by hash as the page takes them; they fill
     * [mResourceManager], each under its hash.
     */
    fun loadContent(content: String?) {
        mResourceManager.clear()
        val resources = JSONObject()
        FragmentManager.findFragment<NewNoteFragment<*>>(this).mDraft?.getResources(false)?.forEach { resource ->
            val hash = resource.hexHash ?: return@forEach
            val attachment = resource as? AttachmentCe ?: AttachmentCe(context, 0, null, resource, false)
            attachment.mCeReference = hash
            mResourceManager.add(attachment, hash)
            resources.put(hash, attachment.toJson(hash, resource.mIsLinked, true, true).json)
        }
        val data = JSONObject().put("type", editorType).put("content", content).put("resources", resources)
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.RTE_CONTENT).setData(data), true, null)
    }

    /**
     * Places the new [attachment] at the caret: it joins [mResourceManager] under its hash, the page inserts its
     * en-media and is given its full info, as [CeCommandDispatcher.updateResources] gives it.
     */
    fun insertAttachment(attachment: AttachmentCe) {
        val hash = attachment.hexHash!!
        attachment.mCeReference = hash
        mResourceManager.add(attachment, hash)
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.INSERT_HTML)
                .setData("<en-media hash=\"$hash\" type=\"${attachment.mMime}\"/>"), true, null)
        ceBridge.updateResources(listOf(attachment), attachment.mIsLinked, true, true)
    }

    /** Drops what the editor holds of the note shown before: its attachments, pending commands and dirty state. */
    fun clearState() {
        mResourceManager.clear()
        bridge.reset()
        dirty = false
    }

    /** Lays the page out again, e.g. after the screen size changed under it. */
    fun restoreLayout() {
        webView.requestLayout()
    }

    /** An attachment was added: the note is dirty from now on. */
    fun onAttachmentAdded() {
        if (!dirty) {
            dirty = true
            dirtyStatusListener?.accept(true)
        }
    }

    /** Hands [event] (a response or an app activation) to the editor page, under its message id. */
    fun sendEvent(event: CeEvent) {
        val id = messageId(event.javaClass)
        val command = CeCommand.values().firstOrNull {
            CeCommand.Convert2CommandList(arrayOf(it))[0].equals(id, ignoreCase = true)
        } ?: return
        bridge.execute(CeJavascriptCommand.Builder(command).setRawData(Gson().toJson(event)), true, null)
    }

    /**
     * Restores a note version: [config] goes to the editor's restore command; [onRestored] gets the
     * size the editor reports for the restored content (0 when it reports none) and the
     * Completable completes. The command is sent on subscription.
     */
    fun restoreVersion(config: JSONObject?, onRestored: ResultCallback<Int>): Completable = Completable.create { emitter ->
        bridge.query(CeJavascriptCommand.Builder(CeCommand.RESTORE_VERSION).setData(config), true, ResultCallback<String?> { value ->
            onRestored.accept(value?.trim()?.toIntOrNull() ?: 0)
            emitter.onComplete()
        })
    }

    /** The stats the editor gave last (see [withNoteStats]). */
    private var noteStats: JSONObject? = null

    /** Asks the editor for the note's stats, then runs [then] on the main thread. */
    fun withNoteStats(then: Runnable) {
        bridge.query(CeJavascriptCommand.Builder(CeCommand.STATS), true, ResultCallback<String?> { value ->
            noteStats = runCatching { JSONObject(value ?: "{}") }.getOrNull()
            post(then)
        })
    }

    /** The note's word count from the last stats (see [withNoteStats]); reading chosen: their "words" entry. */
    fun getWordCount(): Int = noteStats?.optInt("words") ?: 0

    /** The number of links in the note from the last stats (see [withNoteStats]); reading chosen: their "links" entry. */
    val linkCount: Int
        get() = noteStats?.optInt("links") ?: 0

    /** Has the editor page insert [text] at the caret; true once it is sent. */
    fun insertText(text: String?): Boolean {
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.RTE_INSERT_TEXT).setData(text), true, null)
        return true
    }

    /** Has the editor page put the generated [summary] into the note. */
    fun insertSummary(summary: String?) {
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.CREATE_SUMMARY).setData(summary), true, null)
    }

    /** Told when the note screen changes the editor's state; set by whoever follows it. */
    @JvmField
    var stateChangeListener: com.evernote.note.composer.richtext.ce.StateChangeListener? = null

    /** The last stats as HTML lines, "name: value" each. */
    fun getNoteStatsHtml(): String {
        val stats = noteStats ?: return ""
        return stats.keys().asSequence().joinToString("<br/>") { "<b>$it</b>: ${stats.opt(it)}" }
    }

    /** Takes the formatting out of the selection. */
    fun simplifyFormatting() {
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.REMOVE_FORMAT), true, null)
    }

    /** Has the editor page make a template of the note. */
    fun convertToTemplate() {
        bridge.execute(CeJavascriptCommand.Builder(CeCommand.CREATE_TEMPLATE), true, null)
    }

    /** Debug action: makes the page's renderer crash. */
    fun crashWebView() {
        webView.loadUrl("chrome://crash")
    }

    /** Drops the selection in the page when [selection] is null. */
    fun setSelection(selection: String?) {
        if (selection == null) bridge.execute(CeJavascriptCommand.Builder(CeCommand.UN_SELECT), true, null)
    }

    /** Whether the keyboard comes up again when the screen resumes. */
    var showKeyboardOnResume = false

    /** The page is zoomed out to the screen width. */
    var isFitToScreen = false
        private set

    fun enableFitToScreen() = applyFitToScreen(true)

    fun disableFitToScreen() = applyFitToScreen(false)

    private fun applyFitToScreen(fit: Boolean) {
        isFitToScreen = fit
        webView.settings.loadWithOverviewMode = fit
        webView.settings.useWideViewPort = fit
    }

    /**
     * The attachments the editor placed that were not saved yet (reading chosen: those that have no
     * resource guid yet).
     */
    fun getUnsavedResources(): List<DraftResource> = mResourceManager.filter { it is AttachmentCe && it.mGuid == null }

    /** The editor page's content as read by [getContent]. */
    class Content(val enml: String)

    /**
     * Asks the editor page for its ENML and waits for the answer (call off the main thread);
     * [forceSync] is passed to the bridge as is. A null answer gives empty ENML.
     */
    fun getContent(forceSync: Boolean): Content {
        val answered = java.util.concurrent.CountDownLatch(1)
        var enml: String? = null
        bridge.query(CeJavascriptCommand.Builder(CeCommand.ENML), forceSync, ResultCallback<String?> {
            enml = it
            answered.countDown()
        })
        answered.await()
        return Content(enml ?: "")
    }

    /** The attachments placed in the editor's content. */
    fun getInlineResources(): List<DraftResource> = mResourceManager.toCollection(ArrayList<DraftResource>())

    /** What to do with a page load the user was asked about. */
    enum class LoadAction {
        CONTINUE_AFTER_INTEMEDIATE_DIALOG
    }

    /**
     * Goes on with the page load after the user chose to wait for it; asking did not stop the load,
     * so it needs no command and is only logged.
     */
    fun continueLoading(action: LoadAction) {
        LOGGER.info("continueLoading(): $action, editor ready = ${bridge.isReady}")
    }

    /** Told each find's result (see [find]). */
    private var findListener: FindController.FindListener? = null

    fun setFindListener(listener: FindController.FindListener?) {
        findListener = listener
    }

    /** Highlights [text] in the note; the find listener is told the active match and the count. */
    fun find(text: String?) = runFind(JSONObject().put("text", text), false)

    /** Moves to the next match ([forward]) or the previous one. */
    fun findNext(forward: Boolean) = runFind(JSONObject().put("next", forward), true)

    /** Drops the find highlights. */
    fun clearFind() = runFind(JSONObject().put("text", ""), false)

    /** The editor answers a find with {"activeMatch", "matchingWords"} (reading chosen: those key names). */
    private fun runFind(data: JSONObject, findAgain: Boolean) {
        bridge.query(CeJavascriptCommand.Builder(CeCommand.FIND).setData(data), true, ResultCallback<String?> { value ->
            val result = runCatching { JSONObject(value ?: "{}") }.getOrNull() ?: JSONObject()
            post { findListener?.onFindResultReceived(result.optInt("activeMatch"), result.optInt("matchingWords"), findAgain) }
        })
    }

    /** The formatting bar last attached (see [FormattingBarBinder.attach]). */
    private var formattingBar: FormattingBarView? = null

    fun setFormattingBarVisible(visible: Boolean) {
        formattingBar?.visibility = if (visible) VISIBLE else GONE
    }

    fun isFormattingVisible(): Boolean = formattingBar?.visibility == VISIBLE

    /** Connects a formatting bar to this editor's commands. */
    inner class FormattingBarBinder {

        fun attach(bar: FormattingBarView) {
            formattingBar = bar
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
            val provider = ServiceLocator.accountManager().account.linkedProvider
            val file = File(provider.getNotePath(noteGuid, isLinked, false), provider.getResourceFileName(hash))
            return if (file.length() > 0) AttachmentCe.DOWNLOAD_STATE_DOWNLOADED else AttachmentCe.DOWNLOAD_STATE_NOT_DOWNLOADED
        }
    }
}

/*
 * Displays a saved web clip (a solvira) in an embedded editor composer and connects the composer's
 * events to comment, highlight, HTML and attribute storage. onInitViews reads the launch extras.
 * onSolviraLoaded wires the composer and the attachment observers. When the editor reports ready,
 * onNoteReady sends the stored HTML and settings with NOTE_SET_UP. onNoteSetUpDone then counts the
 * marks and jumps to any pending mark. Mark changes from the editor go to
 * SolviraCommentRepository, and deletions post a SolviraCommentEvent on the bus; pendingMark,
 * markListDialog and the font and line-spacing fields are the state shared between these
 * callbacks.
 */
package com.obnevio.eldaren.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.KeyEvent
import androidx.lifecycle.Observer
import bus.RxBus as EventBus
import app.noteevents.NoteEventListener
import app.util.AppUtils
import com.evernote.android.ce.eldaren.AddExtractionEvent
import com.evernote.android.ce.eldaren.AddHighlightEvent
import com.evernote.android.ce.eldaren.AddMarkEvent
import com.evernote.android.ce.eldaren.CopyText
import com.evernote.android.ce.eldaren.DeleteHighlightEvent
import com.evernote.android.ce.eldaren.DeleteMarkEvent
import com.evernote.android.ce.eldaren.EditMarksEvent
import com.evernote.android.ce.eldaren.LaunchCommentEvent
import com.evernote.android.ce.eldaren.LightNoteTagBean
import com.evernote.android.ce.eldaren.MarkOfNoteBean
import com.evernote.android.ce.eldaren.MarkPositionToListEvent
import com.evernote.android.ce.eldaren.NoteReadyEvent
import com.evernote.android.ce.eldaren.NoteSetUpDoneEvent
import com.evernote.android.ce.eldaren.PopoverDisplayEvent
import com.evernote.android.ce.eldaren.SaveHtmlEvent
import com.evernote.android.ce.eldaren.SummaryFeedbackEvent
import com.evernote.android.ce.eldaren.ViewAttachment
import com.evernote.android.room.entity.FeedbackState
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SummaryStatus
import com.evernote.audio.AudioPlayer
import com.evernote.audio.AudioPlayerUI
import com.evernote.util.LocaleUtils
import com.evernote.util.SystemServices
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.clip.EldarenWebPageHtmlWrapper
import com.obnevio.eldaren.dialog.CommentDialogHelper
import com.obnevio.eldaren.dialog.ResizeFontDialog
import com.obnevio.eldaren.dialog.FontSizeLevel
import com.obnevio.eldaren.dialog.SolviraCommentDialog
import com.obnevio.eldaren.editor.ChangeTitleBean
import com.obnevio.eldaren.editor.CollectionNoteChangeFontSizeData
import com.obnevio.eldaren.editor.CollectionNoteChangeRowSpaceSizeData
import com.obnevio.eldaren.editor.CollectionNoteSetUpData
import com.obnevio.eldaren.editor.ConfirmMarkEvent
import com.obnevio.eldaren.editor.FeedbackSuccessBean
import com.obnevio.eldaren.editor.EldarenRichTextCommands
import com.obnevio.eldaren.editor.kollectiondetail.SolviraDetailComposer
import com.obnevio.eldaren.repository.db.SolviraCommentRepository
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.util.SolviraCommentEvent
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.RxUtils
import com.obnevio.eldaren.util.startSolviraActivity
import com.obnevio.eldaren.viewmodel.SolviraAttachmentViewModel
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import com.obnevio.utils.ThemeUtils.isDarkTheme
import eldaren.model.DownloadState
import eldaren.model.RecordChangeType
import org.koin.androidx.viewmodel.ext.android.viewModel

class SolviraWebPageDetailActivity : BaseSolviraDetailActivity(), NoteEventListener {

    /**
     * viewAttachment starts downloads through this view model; onSolviraLoaded observes its
     * downloadState and fileUri.
     */
    private val attachmentViewModel: SolviraAttachmentViewModel by viewModel()
    /**
     * Resolved on first use; if it is null, copyText neither copies nor shows a toast.
     */
    private val clipboardManager: ClipboardManager? by lazy { SystemServices.getClipboardManager(this) }

    /**
     * Set only from the "SOLVIRA_COMMENT" extra and consumed in onNoteSetUpDone, which is the
     * point where the marks exist in the editor.
     */
    private var pendingMark: MarkOfNoteBean? = null
    /**
     * Holds the most recent dialog opened by showCommentsAt, so that updateMarkInComposer can
     * refresh its row; nothing here clears it, and it is only replaced on the next open.
     */
    private var markListDialog: SolviraCommentDialog? = null
    /**
     * Created on the first non-null file URI, reused for later ones, and released in onDestroy.
     */
    private var audioPlayer: AudioPlayer? = null
    /**
     * Starts from the stored setting and is changed only by the resize dialog; this activity only
     * sends the new value to the composer.
     */
    private var fontSizeDialog: FontSizeLevel = EldarenUtil.fontSizeSetting
    private var lineSpacing: Int = EldarenUtil.rowSpaceSize
    /**
     * Comes from "extra_show_comment_list" and defaults to true; it decides whether a pending mark
     * also opens the comment list or only scrolls to it.
     */
    private var showCommentList = true


    /**
     * The layout must contain R.id.collection_composer and R.id.audio_player, which are looked up
     * by id throughout.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_collection_clip_detail
    }


    companion object {
        @JvmStatic
        fun start(activity: Activity?, solviraGuid: String) {
            // Plain open with no intent initializer, so no pending mark or comment-list options
            // are set.
            startSolviraActivity(activity, solviraGuid, SolviraWebPageDetailActivity::class.java, null, null)
        }


        @JvmStatic
        fun startWithComment(
            activity: Activity?, solviraGuid: String, moveToCommentGuid: String,
            showType: Int?, keywords: String?
        ) {
            // CommentIntentInitializer carries the target comment guid, the keywords and showType
            // into the launch intent.
            startSolviraActivity(
                activity,
                solviraGuid,
                SolviraWebPageDetailActivity::class.java,
                null,
                CommentIntentInitializer(moveToCommentGuid, keywords, showType)
            )
        }
    }


    /**
     * The editor is updated first, then the open list dialog, if any, updates the row at position
     * with the same bean.
     */
    private fun updateMarkInComposer(bean: MarkOfNoteBean, position: Int) {
        findViewById<SolviraDetailComposer>(R.id.collection_composer)?.execCommand(
            EldarenRichTextCommands.EditorCommand.EDIT_MARK, bean
        )
        markListDialog?.updateComment(bean, position)
    }


    /**
     * Asks the composer for every mark again and hands the result to MarkNoteCountHandler; it is
     * called after each change that adds or removes marks.
     */
    private fun resetComposer() {
        findViewById<SolviraDetailComposer>(R.id.collection_composer)
            .queryAllMarks(MarkNoteCountHandler(this))
    }


    /**
     * The check uses != true, so both null and false count as no comments; the attribute save runs
     * at most once per solvira instance.
     */
    private fun saveMark(bean: MarkOfNoteBean) {
        SolviraCommentRepository.getInstance()
            .saveComment(solvira.guid, bean) {
                // The first comment flags the solvira and persists it
                if (solvira.attributes.hasComment != true) {
                    solvira.attributes.hasComment = true
                    RxUtils.runIo(SaveAttributesAction(solvira)).subscribe()
                }
                AppUtils.logDebug("新增批注:$it")
            }
    }


    /**
     * resetComposer touches views, so it is posted to the UI thread; the repository deletions do
     * not wait for it.
     */
    private fun deleteMarks(list: List<String>?) {
        AppUtils.logDebug("onDeleteComments $list")
        runOnUiThread {
            resetComposer()
        }
        deleteComments(list)
        EldarenTracker.trackDetailPressPop("cancel_highlight_click", getNoteIdPair())
    }


    /**
     * A null locationGuid opens the list without a target mark. The sort orders by updatedTime
     * descending, so times 5, 9, 7 become 9, 7, 5. The dialog callback scrolls the editor to the
     * mark when showAllComments is true, and otherwise applies the edited bean.
     */
    private fun showCommentsAt(locationGuid: String?) {
        findViewById<SolviraDetailComposer>(R.id.collection_composer).queryAllMarks { list ->
            if (list.size > 1) {
                // Newest marks first
                list.sortWith { first, second -> compareValues(second.updatedTime, first.updatedTime) }
            }
            // The comment count is refreshed from the same query that fills the dialog.
            updateCommentCount(true, list.size)
            val dialog = SolviraCommentDialog(
                this,
                solvira.guid,
                locationGuid,
                list
            ) { bean, position, showAllComments ->
                if (showAllComments) {
                    findViewById<SolviraDetailComposer>(R.id.collection_composer).moveToMarkPosition(bean)
                } else {
                    updateMarkInComposer(bean, position)
                }
            }
            dialog.show()
            markListDialog = dialog
        }
    }


    /**
     * With a null or empty list nothing is deleted and no event is posted.
     */
    private fun deleteComments(list: List<String>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        // Each guid is deleted by its own call, but only one DELETE event is posted per batch:
        // three guids make three calls and one event. The event is posted without waiting for the
        // callbacks.
        list.forEach { guid ->
            SolviraCommentRepository.getInstance().deleteComment(solvira.guid, guid) {
                AppUtils.logDebug("删除批注 $guid result:$it")
            }
        }
        EventBus.getDefault().post(SolviraCommentEvent(solvira.guid, RecordChangeType.DELETE))
    }


    override fun onInitViews() {
        // Only a MarkOfNoteBean is kept as the pending mark; any other value under this key is
        // ignored.
        if (intent.hasExtra("SOLVIRA_COMMENT")) {
            val any = intent.getSerializableExtra("SOLVIRA_COMMENT")
            if (any != null && any is MarkOfNoteBean) {
                pendingMark = any
            }
        }
        if (intent.hasExtra("annotation_show_type")) {
            intent.getIntExtra("annotation_show_type", 0)
        }
        // A missing extra counts as true.
        showCommentList = intent.getBooleanExtra("extra_show_comment_list", true)
    }


    override fun onSolviraLoaded(solvira: Solvira) {
        // The listener is set before loadEditorPage so that events from the page reach this
        // activity.
        findViewById<SolviraDetailComposer>(R.id.collection_composer).setListener(this)
        findViewById<SolviraDetailComposer>(R.id.collection_composer).loadEditorPage()
        findViewById<SolviraDetailComposer>(R.id.collection_composer).solviraGuidBlock =
            WebPageTitleProvider(this)
        findViewById<SolviraDetailComposer>(R.id.collection_composer).progressCallback =
            WebLoadProgressHandler(this)
        findViewById<SolviraDetailComposer>(R.id.collection_composer).mWebView.copyBackForwardList()

        // Null states are ignored. DOWNLOADING shows the progress bar, ERROR hides it and shows a
        // toast, and every other state only hides it.
        attachmentViewModel.downloadState.observe(this, Observer {
            if (it != null) {
                when (it) {
                    DownloadState.DOWNLOADING -> EldarenNetLoadingUtil.showProgressBar(this)
                    DownloadState.COMPLETE -> EldarenNetLoadingUtil.dismissProgressBar(this)
                    DownloadState.ERROR -> {
                        EldarenNetLoadingUtil.dismissProgressBar(this)
                        ToastUtils.showText(getString(R.string.eldaren_download_failed), 1)
                    }
                    else -> EldarenNetLoadingUtil.dismissProgressBar(this)
                }
            }
        })
        // Each new non-null URI is played on the same player, which is built on the audio_player
        // view.
        attachmentViewModel.fileUri.observe(this, Observer { uri ->
            if (uri != null) {
                if (audioPlayer == null) {
                    audioPlayer = AudioPlayer(findViewById<AudioPlayerUI>(R.id.audio_player), false)
                }
                audioPlayer?.play(this, uri, "")
            }
        })
        // Hides any loading indicator still showing once the solvira is loaded.
        EldarenNetLoadingUtil.dismissProgressBar(this)
    }


    override fun onDestroy() {
        // The composer is destroyed before the player is released and before super.onDestroy runs.
        findViewById<SolviraDetailComposer>(R.id.collection_composer).destroy()
        audioPlayer?.release()
        super.onDestroy()
    }


    override fun isAiSummaryEnabled(): Boolean {
        // hasSolvira() is checked first so solvira is not read before it has loaded.
        return hasSolvira() && solvira.attributes.summaryStatus == SummaryStatus.CREATED_SUMMARY
    }


    /**
     * Back moves through the WebView history until the current page is the clip itself, then the
     * activity closes. Example: the user opens the clip and follows a link; the current URL is the
     * link, so goBack runs. On the next back the current URL contains config.fileUrl, so finish
     * runs.
     */
    override fun exitPage() {
        if (findViewById<SolviraDetailComposer>(R.id.collection_composer).mWebView.canGoBack()) {
            val list = findViewById<SolviraDetailComposer>(R.id.collection_composer).mWebView.copyBackForwardList()
            val item = list.currentItem
            val preItem = item?.url
            // Back on the saved clip itself: leave instead of navigating further back
            if (preItem != null && preItem.contains(findViewById<SolviraDetailComposer>(R.id.collection_composer).config.fileUrl)) {
                finish()
            } else {
                findViewById<SolviraDetailComposer>(R.id.collection_composer).mWebView.goBack()
            }
        } else {
            finish()
        }
    }


    override fun onRefresh() {
        // The progress bar is shown before the metadata fetch for this solvira starts.
        EldarenNetLoadingUtil.showProgressBar(this)
        viewModel.fetchCollectionMeta(solvira.guid)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the BACK key's ACTION_DOWN is consumed and routed to exitPage; all other key events
        // go to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            exitPage()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }


    override fun onCommentClick() {
        showCommentsAt(null)
    }

    override fun onTitleSet(title: String) {
        findViewById<SolviraDetailComposer>(R.id.collection_composer)?.execCommand(
            EldarenRichTextCommands.EditorCommand.CHANGE_TITLE, ChangeTitleBean(title)
        )
    }

    override fun onFontResize() {

        // The current values are captured so the dialog opens with them selected. Each dialog
        // callback stores the new value and then sends it to the composer as a command.
        val currentFontSize = fontSizeDialog
        val currentLineSpacing = lineSpacing

        ResizeFontDialog(this, { it ->
            fontSizeDialog = it
            findViewById<SolviraDetailComposer>(R.id.collection_composer)?.let { composer ->
                composer.execCommand(
                    EldarenRichTextCommands.EditorCommand.CHANGE_FONT_SIZE,
                    CollectionNoteChangeFontSizeData(fontSizeDialog.fontSize)
                )
            }
        }, currentFontSize, { it: Int ->
            lineSpacing = it
            findViewById<SolviraDetailComposer>(R.id.collection_composer)?.let { composer ->
                composer.execCommand(
                    EldarenRichTextCommands.EditorCommand.CHANGE_LINE_HEIGHT,
                    CollectionNoteChangeRowSpaceSizeData(lineSpacing)
                )
            }
        }, currentLineSpacing
        ).show()


    }

    override fun onNoteSetUpDone(event: NoteSetUpDoneEvent) {
        // Marks are counted once the editor has set up the note. The pending mark is used once and
        // then cleared, so a later setup does not scroll to it again.
        findViewById<SolviraDetailComposer>(R.id.collection_composer).queryAllMarks(MarkNoteCountHandler(this))
        pendingMark?.let {
            findViewById<SolviraDetailComposer>(R.id.collection_composer).moveToMarkPosition(it)
            if (showCommentList) {
                showCommentsAt(it.id)
            }
            pendingMark = null
        }
    }

    override fun markPositionToList(event: MarkPositionToListEvent) {
        // Opens the comment list focused on the mark the editor reported.
        showCommentsAt(event.id)
    }

    override fun editMarks(event: EditMarksEvent) {
        AppUtils.logDebug("editMarks $event")
        // Edits go straight to the repository; unlike deletions, no bus event is posted here.
        SolviraCommentRepository.getInstance().updateComments(solvira.guid, event) {
            AppUtils.logDebug("editMarks 编辑批注:$it")
        }
    }


    /**
     * The current mark is saved, and the marks it replaced, listed in deleted, are removed.
     */
    override fun addMark(event: AddMarkEvent) {
        AppUtils.logDebug("addMark $event")
        saveMark(event.current)
        deleteComments(event.deleted)
    }

    override fun saveHtml(event: SaveHtmlEvent) {
        // The wrapped HTML and serialization are saved to file storage. The solvira is then marked
        // dirty in memory and, with flag 1, in the database.
        SolviraFileRepository.saveContent(solvira.guid, EldarenWebPageHtmlWrapper.wrapSerialize(event))
        solvira.isDirty = true
        SolviraRepository.getInstance().updateDirty(solvira.guid, 1)
    }

    override fun deleteMark(event: DeleteMarkEvent) {
        deleteMarks(event.deleted)
    }

    override fun onNoteReady(event: NoteReadyEvent) {
        // After the stored HTML is parsed, NOTE_SET_UP sends the HTML, title, theme,
        // serialization, font size, row spacing, tags and language. Font size and row spacing come
        // from EldarenUtil, not from this activity's fields. Tags are flattened across
        // itemComments, and a null tag list adds nothing: comments with tags [a, b] and null give
        // [a, b].
        SolviraFileRepository.parseHtmlAsync(solvira.guid) {
            findViewById<SolviraDetailComposer>(R.id.collection_composer).execCommand(
                EldarenRichTextCommands.EditorCommand.NOTE_SET_UP,
                CollectionNoteSetUpData(
                    it.html,
                    solvira.title,
                    if (isDarkTheme()) "dark" else "light",
                    it.serialize,
                    EldarenUtil.fontSizeSetting.fontSize,
                    EldarenUtil.rowSpaceSize,
                    solvira.itemComments
                        ?.flatMap { tagOfNote ->
                            tagOfNote.tags?.map {
                                LightNoteTagBean(it.id, it.fullName)
                            } ?: emptyList()
                        }
                        ?.toList()
                        ?: emptyList(),
                    if (LocaleUtils.isChinese()) "zh-CN" else "en"
                )
            )
        }
    }

    override fun showPopover(event: PopoverDisplayEvent) {
        // Used only for tracking; the popover itself is not handled here.
        EldarenTracker.trackDetailPressPop("show", getNoteIdPair())
    }

    override fun summaryFeedback(event: SummaryFeedbackEvent) {
        // The progress bar is hidden whatever the result. Feedback is stored and confirmed in the
        // editor only when the callback reports true.
        EldarenNetLoadingUtil.showProgressBar(this)
        viewModel.markHelpful(solvira.guid, event.isHelpful) {
            if (it == true) {
                solvira.attributes.feedbackStatus = FeedbackState.DONE_FEEDBACK
                RxUtils.runIo(SaveAttributesAction(solvira)).subscribe()
                findViewById<SolviraDetailComposer>(R.id.collection_composer).execCommand(
                    EldarenRichTextCommands.EditorCommand.FEEDBACK_SUCCESS,
                    FeedbackSuccessBean(event.isHelpful)
                )
            }
            EldarenNetLoadingUtil.dismissProgressBar(this)
        }
    }


    override fun viewAttachment(attachment: ViewAttachment) {
        // The view model's downloadState and fileUri observers from onSolviraLoaded handle the
        // result.
        attachmentViewModel.download(this, solvira.guid, attachment)
    }

    override fun launchComment(event: LaunchCommentEvent) {
        runOnUiThread {
            // After the comment dialog returns, CONFIRM_MARK applies the content and tag to the
            // original selection, and the marks are counted again.
            CommentDialogHelper.openComment(this, solvira.guid, event) {
                findViewById<SolviraDetailComposer>(R.id.collection_composer).execCommand(
                    EldarenRichTextCommands.EditorCommand.CONFIRM_MARK,
                    ConfirmMarkEvent(it.content, event.serializeSelection, it.tag, event.lang)
                )
                resetComposer()
            }
        }
        EldarenTracker.trackDetailPressPop("comment_click", getNoteIdPair())
    }

    override fun addHighlight(event: AddHighlightEvent) {
        // Same storage steps as addMark, plus a mark recount on the UI thread and tracking.
        runOnUiThread {
            resetComposer()
        }
        AppUtils.logDebug("addHighlight $event")
        saveMark(event.current)
        deleteComments(event.deleted)
        EldarenTracker.trackDetailPressPop("highlight_click", getNoteIdPair())
    }

    override fun deleteHighlight(event: DeleteHighlightEvent) {
        AppUtils.logDebug("deleteHighlight $event")
        // Uses the same deletion path as deleteMark, including recount and tracking.
        deleteMarks(event.deleted)
    }

    override fun addExtraction(event: AddExtractionEvent) {
        runOnUiThread {
            // The extraction is opened as a quick note that carries the source guid, title and
            // selection, with quick_note_type set to 1.
            val intent = Intent(this, QuickNoteAddActivity::class.java)
            intent.putExtra("extractFromGuid", solvira.guid)
            intent.putExtra("extractFromTitle", solvira.title)
            intent.putExtra("extractSelection", event.selection)
            intent.putExtra("quick_note_type", 1)
            startActivity(intent)
        }
        EldarenTracker.trackDetailPressPop("extract_click", getNoteIdPair())
    }

    override fun copyText(text: CopyText) {
        AppUtils.logDebug("编辑器通知复制:${text.text}")
        // The text is copied as plain text with no label.
        val clip = ClipData.newPlainText(null, text.text)
        clipboardManager?.let {
            it.setPrimaryClip(clip)
            ToastUtils.showLong(R.string.copy_to_clipboard_success)
        }
    }


}

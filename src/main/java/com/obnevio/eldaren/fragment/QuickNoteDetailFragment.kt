/*
 * Drives the quick-note editor screen in one of two modes chosen by the is_add argument: add mode
 * for a new note and edit mode for a stored one. In add mode the composer is wired at once in
 * onViewCreated. In edit mode that waits for onSolviraLoaded. The composer reports back through
 * the QuickNoteListener callbacks, and content changes are compared with a baseline ContentBean
 * kept in the activity-scoped autoSaveVm before they are handed to its auto-save. Editability
 * lives in the shared editableVm, and its observer forwards changes to the editor only once
 * onReady has set isReady. Stop, close and save each query the composer's content, save it if
 * needed and may post an insert or update event on the app bus.
 */
package com.obnevio.eldaren.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import bus.RxBus as AppEventBus
import callback.ResultCallback
import com.evernote.android.ce.eldaren.AttachmentInfo
import com.evernote.android.ce.eldaren.LightNoteTagBean
import com.evernote.android.ce.eldaren.OnContentStatusChangeEvent
import com.evernote.android.ce.eldaren.OnReadyEvent
import com.evernote.android.ce.eldaren.SetToolbarStatusEvent
import com.evernote.android.ce.eldaren.TagsUpdatedEvent
import com.evernote.android.room.entity.Solvira
import com.obnevio.album.bean.AlbumFile
import com.evernote.android.room.entity.SolviraTagRecord
import com.evernote.messaging.notesoverview.NoteUtils
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToastUtils
import com.obnevio.album.ui.RedesignAlbumActivity
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.BaseSolviraDetailActivity
import com.obnevio.eldaren.dialog.FontSizeLevel
import com.obnevio.eldaren.editor.CollectionNoteChangeFontSizeData
import com.obnevio.eldaren.editor.ContentBean
import com.obnevio.eldaren.editor.EditableBean
import com.obnevio.eldaren.editor.EldarenRichTextCommands.EditorCommand
import com.obnevio.eldaren.editor.LightNoteSetContentData
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.db.SolviraResRepository
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.GsonUtils
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.isExtractSolvira
import com.obnevio.eldaren.viewmodel.QuickNoteAutoSaveVM
import com.obnevio.eldaren.viewmodel.QuickNoteEditableVM
import com.obnevio.eldaren.viewmodel.QuickNoteViewModel
import listener.QuickNoteListener
import eldaren.model.CollectionAction
import app.util.AppUtils
import kotlin.math.roundToInt

class QuickNoteDetailFragment : BaseSolviraDetailFragment(), QuickNoteListener {
    /**
     * requireView throws when there is no view, and the !! turns a missing id into an error too;
     * the lookup runs again on every access.
     */
    private val tv_extract_from get() = requireView().findViewById<android.widget.TextView>(R.id.tv_extract_from)!!
    /**
     * Looked up on every access; through view?. it yields null once the view is gone, which the ?.
     * calls in applyToolbarMargin and changeFontSize depend on.
     */
    private val light_note_composer get() = com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer::class.java.cast(view?.findViewById(R.id.light_note_composer))
    private val editorToolBar get() = com.obnevio.eldaren.editor.quicknote.EditorToolbar::class.java.cast(view?.findViewById(R.id.editorToolBar))

    /**
     * Activity-scoped, so other fragments of the same activity see the same editable state.
     */
    internal val editableVm: QuickNoteEditableVM by activityViewModels()

    internal val autoSaveVm: QuickNoteAutoSaveVM by activityViewModels()

    /**
     * Fragment-scoped and used here only to delete an abandoned new note.
     */
    private val viewModel: QuickNoteViewModel by viewModels()

    /**
     * Read from the host activity once, on first use; false when there is no host activity.
     */
    private val isExtract by lazy { hostActivity?.let { NoteUtils.isQuickNote(it) } ?: false }

    private var cachedPublish: Boolean? = null

    /**
     * Set by onReady; until then the editable observer drops changes instead of sending them to an
     * editor that cannot take commands yet.
     */
    private var isReady = false

    /**
     * Ensures onStop posts its insert or update event at most once per fragment instance, even
     * across repeated stops.
     */
    private var saved = false

    /**
     * Raised when the editor becomes editable and cleared by focusRunnable, so each switch to
     * editable yields one delayed focus request.
     */
    internal var focusPending = false

    /**
     * Starts at -1; applyToolbarMargin sets the toolbar margin to this minus the visible frame's
     * bottom, e.g. 2400 - 1500 = 900.
     */
    internal var screenHeight = -1

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Computed from the arguments on first read and then cached; other methods call isPublishMode
     * directly instead.
     */
    private val isPublished: Boolean get() = cachedPublish ?: isPublishMode().also { cachedPublish = it }

    /**
     * Defaults to add mode and is overwritten from the arguments in onViewCreated.
     */
    private var addMode: Boolean = true
    /**
     * Assigned in onViewCreated; calling openAlbum before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>

    /**
     * Posted 200 ms after the keyboard appears; it does nothing unless a focus request is still
     * pending.
     */
    private val focusRunnable = Runnable {
        if (focusPending) {
            requestEditorFocus()
            focusPending = false
        }
    }

    /**
     * A tap on a read-only editor turns editing on, but only outside publish mode; taps on an
     * editor that is already editable change nothing.
     */
    private val editorClickListener: View.OnClickListener = View.OnClickListener {
        if (!isPublished && !editableVm.isEditable()) {
            editableVm.setEditable(true)
        }
    }

    override fun getLayoutId() = R.layout.fragment_quick_note_detail

    /**
     * Called from onViewCreated because the observer is bound to viewLifecycleOwner, which only
     * exists once the view is created.
     */
    override fun observeViewModel() {
        super.observeViewModel()
        editableVm.editableLiveData.observe(viewLifecycleOwner) { editable ->
            if (isReady) {
                // When the EDITABLE command completes and editing was turned on, focus is
                // requested straight away and is also marked pending so it is requested again
                // after the keyboard opens.
                light_note_composer.execCommandCallback(EditorCommand.EDITABLE,
                        EditableBean(editable), object : ResultCallback<Int> {
                    override fun accept(result: Int) {
                        if (editable) {
                            focusPending = true
                            requestEditorFocus()
                        }
                    }
                })
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key means add mode, so only newInstance, which writes false, opens an existing
        // note; with no arguments at all the current value (true) is kept.
        addMode = arguments?.getBoolean(IS_ADD, true) ?: addMode
        if (addMode) {
            tv_extract_from.isVisible = isExtract
            // The label text comes from the host activity and is an empty string when there is no
            // host.
            EldarenUtil.setExtractFromText(tv_extract_from, hostActivity?.let { NoteUtils.getExtractFromTitle(it) }
                    ?: "", false)
            if (!isExtract) {
                // A plain new note has no source, so all three values are null.
                autoSaveVm.initCurrentSolvira(null, null, null)
            } else {
                // An extract note records its source guid from the intent, with an empty string if
                // the extra is missing, together with the source title.
                autoSaveVm.initCurrentSolvira(null,
                        extractFromGuid = hostActivity?.let { it.intent.getStringExtra(EXTRA_FROM_GUID) ?: "" },
                        extractFromTitle = hostActivity?.let { NoteUtils.getExtractFromTitle(it) })
            }
            // Edit mode sets up the composer later, in onSolviraLoaded, once the solvira is
            // known.
            setupComposer()
        }
        observeViewModel()
        // The result of the album screen started by openAlbum is handed to
        // CheckedImagesResultCallback.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CheckedImagesResultCallback(this))
    }

    /**
     * Marks the editor as ready, then fills it: add mode enables editing and, for an extract,
     * preloads the selected text; edit mode loads resources and content.
     */
    override fun onReady(event: OnReadyEvent) {
        isReady = true
        if (addMode) {
            editableVm.setEditable(true)
            if (isExtract) {
                val text = hostActivity?.intent?.getStringExtra(EXTRA_SELECT_TEXT) ?: ""
                light_note_composer.execCommandCallback(EditorCommand.CONTENT, LightNoteSetContentData(text, true), object : ResultCallback<Int> {
                    override fun accept(result: Int) {
                        requestEditorFocus()
                    }
                })
            }
            AppUtils.logDebug("onReadyEvent")
            // The height passed to setUp is the composer's pixel height divided by the WebView
            // scale, rounded; e.g. 1800 px at scale 3.0 gives 600.
            light_note_composer.mainHandler.post {
                light_note_composer.setUp(
                        (light_note_composer.height / light_note_composer.mWebView.scale).roundToInt(),
                        false
                )
                light_note_composer.setEditorClickListener(editorClickListener)
                light_note_composer.scheduleRefresh()
            }
        } else {
            // Resources are read from the database first; if that returns null or an empty list,
            // the entity's own resourceFiles are used, and if that is null too the attachment list
            // stays null.
            var reses = SolviraResRepository.instance.getResourcesByGuid(mSolvira.guid)
            if (reses.isNullOrEmpty()) {
                reses = mSolvira.resourceFiles
            }
            // Each resource becomes an AttachmentInfo whose URI includes its size; a missing width
            // or height becomes 0.
            val attachments = reses?.map {
                AttachmentInfo(it.guid, it.hash, it.length,
                        AttachmentInfo.buildUri(autoSaveVm.solviraTitle, it.hash, it.length, it.mime,
                                it.fileName, it.extension, it.width ?: 0, it.height ?: 0))
            }
            light_note_composer.mainHandler.post {
                AppUtils.logDebug("onReady light_note_composer")
                light_note_composer?.setUp(
                        (light_note_composer.height / light_note_composer.mWebView.scale).roundToInt(),
                        isExtractSolvira(mSolvira), false, resourceInfos = attachments
                )
                // A published note's content comes from the entity itself; otherwise it is read
                // asynchronously from the file repository. Either way, null becomes an empty
                // string, which setEditorContent ignores.
                if (isPublishMode()) {
                    setEditorContent(mSolvira.content ?: "")
                } else {
                    SolviraFileRepository.readContentAsync(mSolvira.guid) { content ->
                        setEditorContent(content ?: "")
                    }
                }
            }
        }
        AppUtils.logDebug("current note : " + autoSaveVm.solviraTitle)
    }

    override fun onKeyboardShown() {
        // Removing the pending runnable first means repeated keyboard-shown callbacks leave only
        // one focus attempt queued.
        light_note_composer.mainHandler.removeCallbacks(focusRunnable)
        light_note_composer.mainHandler.postDelayed(focusRunnable, 200)
        applyToolbarMargin(false)
    }

    override fun onKeyboardHidden() {
        applyToolbarMargin(true)
    }

    /**
     * With post true (keyboard hidden) the margin is set to 0 at once; with post false it is
     * measured after 200 ms, once the visible frame has settled.
     */
    internal fun applyToolbarMargin(post: Boolean) {
        light_note_composer.mainHandler.postDelayed({
            // Stops early if the view went away during the delay.
            light_note_composer ?: return@postDelayed
            val rect = Rect()
            light_note_composer.rootView.getWindowVisibleDisplayFrame(rect)
            var paddingBottom = screenHeight - rect.bottom
            if (post) paddingBottom = 0
            editorToolBar?.let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = paddingBottom
                it.layoutParams = params
            }
        }, if (post) 0 else 200)
    }

    /**
     * Runs once per mode, once the composer is usable: it makes this fragment the composer's
     * listener, wires the toolbar and its picture button, and adds a global layout listener that
     * is kept so onDestroy can remove it.
     */
    private fun setupComposer() {
        light_note_composer.setListener(this)
        // Reading chosen: the content found at set-up is the baseline later changes are compared with.
        light_note_composer.queryContent { autoSaveVm.contentBean = it }
        editorToolBar.setEditorComposer(light_note_composer)
        editorToolBar.setPicClickCallback(OpenAlbumAction(this))
        val root = light_note_composer.rootView
        layoutListener = EditorLayoutListener(this, root)
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun saveContentIfChanged(contentBean: ContentBean, needUpload: Boolean, isPlainText: Boolean, showSaveRemind: Boolean) {
        // Identical content is skipped only when showSaveRemind is true, as for change events;
        // explicit saves pass false and go ahead even when nothing changed.
        if (contentBean.sameContent(autoSaveVm.contentBean) && showSaveRemind) return
        // An extract note is saved only on plain-text saves (saveNote, closeNote); the change
        // events and onStop pass false, so those never save extracts.
        if (!isExtract || isPlainText) {
            if (isPublishMode()) return // 速记信息详情
            // The new content becomes the baseline before auto-save starts, so the next change
            // event is compared with it.
            autoSaveVm.contentBean = contentBean
            autoSaveVm.startAutoSave(needUpload, isPlainText)
        }
    }

    override fun onContentStatusChanged(event: OnContentStatusChangeEvent) {
        AppUtils.logDebug("内容发生改变: ${GsonUtils.gson.toJson(event)}")
        // Change events never ask for an upload and are skipped when they match the baseline.
        saveContentIfChanged(ContentBean(event.size,
                event.content, event.tags, event.resources), false, false, true)
    }

    override fun onToolbarStatus(event: SetToolbarStatusEvent) {
        AppUtils.logDebug("工具栏状态: ${GsonUtils.gson.toJson(event)}")
        // The icon updates run through the composer's main handler. Undo and redo are also enabled
        // or disabled to match the flags in the event.
        light_note_composer.mainHandler.post {
            editorToolBar.apply {
                val editorBold = findViewById<ImageView>(R.id.editorBold)
                val editorTodo = findViewById<ImageView>(R.id.editorTodo)
                val editorUndo = findViewById<ImageView>(R.id.editorUndo)
                val editorRedo = findViewById<ImageView>(R.id.editorRedo)
                if (event.bold) {
                    editorBold.setImageResource((R.drawable.ic_editor_toolbar_bold_checked))
                } else {
                    editorBold.setImageResource((R.drawable.ic_editor_toolbar_bold))
                }
                if (event.bulletlist) {
                    editorTodo.setImageResource(R.drawable.ic_editor_toolbar_list_checked)
                } else {
                    editorTodo.setImageResource(R.drawable.ic_editor_toolbar_list)
                }
                if (event.undo) {
                    editorUndo.setImageResource(R.drawable.ic_editor_toolbar_undo_checked)
                } else {
                    editorUndo.setImageResource(R.drawable.ic_editor_toolbar_undo)
                }
                if (event.redo) {
                    editorRedo.setImageResource(R.drawable.ic_editor_toolbar_undo_checked)
                } else {
                    editorRedo.setImageResource(R.drawable.ic_editor_toolbar_undo)
                }
                editorUndo.isEnabled = event.undo
                editorRedo.isEnabled = event.redo

            }
        }
    }

    /**
     * Works on mSolvira, the loaded entity: the current content is written to its file, and only
     * if that write succeeds is the note marked dirty in memory and in the database, its content
     * and tags refreshed, and an UPDATE event posted.
     */
    override fun onTagsUpdated(event: TagsUpdatedEvent) {
        light_note_composer.queryContent { contentBean ->
            SolviraFileRepository.saveContentAsync(mSolvira.guid, contentBean.content) { success ->
                if (success) {
                    AppUtils.logDebug("文章内容发生修改，标签:${contentBean.tag?.joinToString()}")
                    mSolvira.isDirty = true
                    SolviraRepository.instance.updateDirty(mSolvira.guid, 1)
                    mSolvira.content = contentBean.content
                    val tagRecords = arrayListOf<SolviraTagRecord>()
                    // No tags from the editor gives an empty record list, which clears the stored
                    // tags.
                    tagRecords.addAll(contentBean.tag?.map { SolviraTagRecord(it.id, it.content) } ?: emptyList())
                    mSolvira.tags = tagRecords
                    SolviraRepository.tagRepository.updateTags(mSolvira.guid, tagRecords)
                    AppEventBus.getDefault().post(SolviraEventBean(CollectionAction.UPDATE, mSolvira))
                    AppUtils.logDebug("发送通知更新收藏：$mSolvira")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Removes the layout listener that setupComposer added, if one was set up.
        layoutListener?.let {
            (mActivity as EvernoteFragmentActivity?)?.rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(
                    it)
        }
        light_note_composer?.destroy()
        super.onDestroy()
    }

    override fun onStop() {
        when {
            // The condition groups as (isExtract && addMode) || isPublishMode(), so a new extract
            // note and any published note skip saving on stop.
            isExtract && addMode || isPublishMode() -> { // 详情不需要实时保存
                AppUtils.logDebug("已发布速记/新建摘抄速记，不需要实时保存！！！")
            }
            else -> light_note_composer.queryContent { contentBean ->
                if (contentBean.hasContent()) {
                    // A save on stop asks for an upload but is not plain text, so for an existing
                    // extract note saveContentIfChanged stores nothing.
                    saveContentIfChanged(contentBean, true, false, false)
                }
                // The bus event is sent whenever content exists and none has been sent yet, even
                // if saveContentIfChanged stored nothing; add mode reports an insert, edit mode an
                // update.
                if (contentBean.hasContent() && !saved) {
                    when {
                        addMode -> {
                            AppEventBus.getDefault().post(SolviraEventBean(CollectionAction.INSERT, autoSaveVm.solvira))
                            AppUtils.logDebug("发送通知新增收藏：${autoSaveVm.solvira}")
                        }
                        else -> {
                            AppEventBus.getDefault().post(SolviraEventBean(CollectionAction.UPDATE, autoSaveVm.solvira))
                            AppUtils.logDebug("发送通知更新收藏：${autoSaveVm.solvira}")
                        }
                    }
                    saved = true
                }
            }
        }
        super.onStop()
    }


    override fun isPublishMode(): Boolean {
        // False when there are no arguments or the key is absent.
        return arguments?.getBoolean(IS_PUBLISH_KEY, false) ?: false
    }

    fun setEditorContent(content: String) {
        // Empty content leaves the editor untouched, including its editable state.
        if (content.isEmpty()) return
        light_note_composer.execCommandCallback(EditorCommand.CONTENT,
                LightNoteSetContentData(content, false), object : ResultCallback<Int> {
            override fun accept(result: Int) {
                // After the content is set, the click listener is attached, the stored tags are
                // pushed outside publish mode, and editing is turned off, so a loaded note opens
                // read-only until tapped.
                light_note_composer.setEditorClickListener(editorClickListener)
                if (!isPublishMode()) {
                    light_note_composer.execCommand(EditorCommand.SET_TAGS, mSolvira.tags?.map {
                        LightNoteTagBean(it.id, it.fullName)
                    } ?: emptyList<LightNoteTagBean>())
                }
                editableVm.setEditable(false)
            }
        })
    }

    override fun onSolviraLoaded(solvira: Solvira) {
        // The label shows only for extract notes; autoSaveVm is given the loaded entity before the
        // composer is wired.
        tv_extract_from.isVisible = isExtractSolvira(solvira)
        autoSaveVm.initCurrentSolvira(solvira, null, null)
        setupComposer()

        if (isExtractSolvira(mSolvira)) {
            // A deleted source shows a fixed string; otherwise the recorded title, or an empty
            // string.
            EldarenUtil.setExtractFromText(tv_extract_from, when {
                mSolvira.attributes.makeExtractsSourceDeleted == true -> getString(R.string.eldaren_extract_collection_delete)
                else -> mSolvira.attributes.makeExtractsTitle ?: ""
            }, isPublishMode())
            if (!isPublishMode()) {
                // Tapping the label closes the screen and hands back the entity only if it is
                // dirty.
                tv_extract_from.setOnClickListener {
                    (activity as BaseSolviraDetailActivity?)?.finishActivity(if (mSolvira.isDirty) mSolvira else null, toExtraFromNote = true)
                }
            }
        }
    }

    fun changeFontSize(fontSize: FontSizeLevel) {
        // Does nothing when the view is gone, because light_note_composer is then null.
        light_note_composer?.execCommand(EditorCommand.CHANGE_LIGHT_NOTE_FONT_SIZE,
                CollectionNoteChangeFontSizeData(fontSize.fontSize))
    }

    /**
     * Empty content only shows a toast; otherwise the note is saved as plain text (which also lets
     * extract notes save), made read-only, and an extract note closes the screen. Tracking runs in
     * both cases.
     */
    fun saveNote() {
        light_note_composer.queryContent { contentBean ->
            if (contentBean.hasContent()) {
                saveContentIfChanged(contentBean, true, true, false)
                editableVm.setEditable(false)
                if (isExtract) {
                    finishActivity()
                }
            } else {
                ToastUtils.showLong(R.string.eldaren_input_is_empty)
            }
            when {
                addMode -> if (isExtract) {
                    EldarenTracker.trackEditNote("extract", contentBean.tag.isNullOrEmpty().not())
                } else {
                    val solvira = autoSaveVm.solvira
                    // edittag is "1" when the saved note has tags and "0" when it has none.
                    val jS = arrayOf(
                            Pair("note ID", solvira.guid),
                            Pair("edittag", if (solvira.tags.isNullOrEmpty()) "0" else "1")
                    )
                    EldarenTracker.sendEvent("editnote", "shorthand_save", null, *jS)
                }
                else -> EldarenTracker.trackEditNote(if (isExtractSolvira(mSolvira)) "extract" else "shorthand", contentBean.tag.isNullOrEmpty().not())
            }
        }
    }

    /**
     * In edit mode the WebView's focus is cleared and requested again first; the FOCUS command is
     * sent in both modes.
     */
    fun requestEditorFocus() = light_note_composer.let {
        if (!addMode) {
            it.mWebView.clearFocus()
            it.mWebView.requestFocus()
        }
        it.execCommand(EditorCommand.FOCUS)
    }

    /**
     * A read-only editor just closes. For an editable new note, an extract is always deleted, and
     * a plain note is saved if it has content and deleted if it is empty. An editable existing
     * note is saved before the screen closes.
     */
    fun closeNote() = if (!editableVm.isEditable()) {
        finishActivity()
    } else {
        if (addMode) {
            if (isExtract) {
                viewModel.deleteQuickNote(autoSaveVm.solvira)
                        .observe(this) { success ->
                            AppUtils.logDebug(
                                    if (success) "删除成功" else "删除失败")
                        }
            } else {
                light_note_composer.queryContent { contentBean ->
                    if (contentBean.hasContent()) {
                        saveContentIfChanged(contentBean, true, true, false)
                    } else {
                        viewModel.deleteQuickNote(autoSaveVm.solvira)
                                .observe(this) { success ->
                                    AppUtils.logDebug(
                                            if (success) "删除成功" else "删除失败")
                                }
                    }
                }
            }
            // Called right after the content query is issued, outside its callback.
            finishActivity()
        } else {
            light_note_composer.queryContent { contentBean ->
                saveContentIfChanged(contentBean, true, true, false)
                finishActivity()
            }
        }
    }

    fun openAlbum() {
        // The album allows up to nine picks, offers the camera and lists images only.
        val intent = Intent(requireActivity(), RedesignAlbumActivity::class.java).apply {
            putExtra("EXTRA_MAX_COUNT", 9)
            putExtra("EXTRA_SHOW_CAMERA", true)
            putExtra("EXTRA_MULTI_CAMERA", true)
            putExtra("EXTRA_CHOOSE_IMG_ONLY", true)
        }
        launcher.launch(intent)
    }

    fun attachFiles(files: List<AlbumFile>) {
        // The chosen images are stored under the note's title and passed to ImageInsertAction.
        SolviraFileRepository.loadLocalImages(autoSaveVm.solviraTitle, files, ImageInsertAction(this))
    }

    companion object {

        private const val IS_PUBLISH_KEY = "is_publish"

        private const val IS_ADD = "is_add"

        private const val EXTRA_SELECT_TEXT = "extractSelection"

        private const val EXTRA_FROM_GUID = "extractFromGuid"

        @JvmStatic
        fun newInstance(isPublish: Boolean) = QuickNoteDetailFragment().apply {
            arguments = bundleOf(IS_PUBLISH_KEY to isPublish, IS_ADD to false)
        }

    }
}

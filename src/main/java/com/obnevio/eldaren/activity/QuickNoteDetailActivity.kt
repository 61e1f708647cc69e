/*
 * Shows one quick note or extract in a web-based rich-text composer and lets the user switch
 * between reading and editing it. After the base activity loads the record, initView wires the
 * views and loads the editor page. When the editor reports ready, onReady sizes it and loadContent
 * pushes the stored file content and tags into it. Confirm reads the content back, writes it to
 * the file store and then updates the database and posts an UPDATE event. The inEditMode and
 * isSubmitting flags gate mode switches, and a global layout listener pads the composer by the
 * keyboard height.
 */
package com.obnevio.eldaren.activity

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import com.evernote.android.ce.eldaren.LightNoteTagBean
import com.evernote.android.ce.eldaren.OnReadyEvent
import com.evernote.android.ce.eldaren.TagsUpdatedEvent
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.ResizeFontDialog
import com.obnevio.eldaren.editor.ContentBean
import com.obnevio.eldaren.editor.EditableBean
import com.obnevio.eldaren.editor.LightNoteSetContentData
import com.obnevio.eldaren.editor.EldarenRichTextCommands.EditorCommand
import com.obnevio.eldaren.editor.CollectionNoteChangeFontSizeData
import com.obnevio.eldaren.editor.CollectionNoteChangeRowSpaceSizeData
import listener.QuickNoteListener
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.isExtractSolvira
import com.obnevio.eldaren.util.deleteSolvira
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.EldarenUtil
import app.util.AppUtils.logDebug as alog
import org.jetbrains.anko.intentFor
import bus.RxBus as AppEventBus
import com.evernote.android.ce.eldaren.OnContentStatusChangeEvent
import com.evernote.android.ce.eldaren.SetToolbarStatusEvent
import eldaren.model.CollectionAction
import broadcast.Broadcaster as DimenUtil
import kotlin.math.roundToInt

class QuickNoteDetailActivity : BaseSolviraDetailActivity(), QuickNoteListener {
  /**
   * Each getter calls findViewById on every access, and the `!!` throws if the view is missing
   * from the layout.
   */
  private val tv_quick_note_type get() = findViewById<android.widget.TextView>(R.id.tv_quick_note_type)!!
  private val tv_extract_from get() = findViewById<android.widget.TextView>(R.id.tv_extract_from)!!
  private val tv_cancel get() = findViewById<View>(R.id.tv_cancel)!!
  private val tv_confirm get() = findViewById<View>(R.id.tv_confirm)!!
  private val light_note_composer get() = findViewById<com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer>(R.id.light_note_composer)!!
  /**
   * Both flags change only in setEditMode and updateEditButtons, and the keyboard listener reads
   * inEditMode on layout passes.
   */
  @Volatile private var inEditMode: Boolean = false
  @Volatile private var isSubmitting: Boolean = false
  /**
   * Holds the last height-minus-bottom value, so a repeated call with the same numbers skips
   * setPadding.
   */
  private var composerPadding: Int = 0
  private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
  /**
   * -1 means unset, and the first layout pass stores its visible-frame bottom as the baseline for
   * keyboard height.
   */
  private var fullScreenBottom: Int = -1
  /**
   * Snapshot compared in onResume to detect a font setting changed elsewhere.
   */
  private var fontSize = EldarenUtil.fontSizeSetting

  override fun getLayoutId() = R.layout.activity_quick_note_detail

  override fun getRelatedIds(): ArrayList<Int> {
    return arrayListOf(R.id.eldaren_detail_menu_edit_title,
        R.id.eldaren_detail_menu_access_web,
        R.id.eldaren_detail_menu_original_link,
        R.id.eldaren_detail_menu_edit_tag,
        R.id.eldaren_detail_refresh
    )
  }

  override fun onSolviraLoaded(solvira: Solvira) {
    initView()
  }

  /**
   * The sizing is posted so the composer is measured first, and its pixel height is divided by the
   * WebView scale, so 1200 px at scale 2.0 becomes 600.
   */
  override fun onReady(onReadyEvent: OnReadyEvent) {
    light_note_composer.post {
      alog("onReady light_note_composer")
      light_note_composer.setUp((light_note_composer.height / light_note_composer.mWebView.scale).roundToInt(),
          isExtractSolvira(solvira), false)
    }
    loadContent()
  }

  /**
   * The database is updated only when the file save reports success.
   */
  override fun onTagsUpdated(updatedEvent: TagsUpdatedEvent) {
    light_note_composer.queryContent { result ->
      SolviraFileRepository.saveContentAsync(solvira.guid, result.content) {
        if (it) {
          saveContent(result)
        }
      }
    }
  }

  /**
   * A null tag list becomes an empty list, so the stored tags are cleared rather than left as they
   * were.
   */
  internal fun saveContent(result: ContentBean) {
    alog("文章内容发生修改，标签:${result.tag?.joinToString()}")
    solvira.isDirty = true
    val solviraRepository = SolviraRepository.getSolviraDao()
    solviraRepository.updateDirty(solvira.guid, 1)
    solvira.content = result.content
    val tags = ArrayList<SolviraTagRecord>()
    tags.addAll(result.tag?.map { SolviraTagRecord(it.id, it.content) }
        ?: emptyList())
    solvira.tags = tags
    SolviraRepository.getInstance().updateTags(solvira.guid, tags)
    AppEventBus.getDefault().post(SolviraEventBean(CollectionAction.UPDATE, solvira))
  }

  /**
   * The request is ignored if the mode already matches or a switch is pending. isSubmitting stays
   * set until the editor's callback reaches updateEditButtons.
   */
  internal fun setEditMode(editable: Boolean) {
    if (inEditMode != editable && !isSubmitting) {
      isSubmitting = true
      light_note_composer.execCommandCallback(EditorCommand.EDITABLE, EditableBean(editable)) {
        if (editable) {
          focusEditor()
          light_note_composer?.scheduleRefresh()
        } else {
          light_note_composer?.hideKeyboard()
        }
        updateEditButtons(editable)
        // Leaving edit mode drops any keyboard padding.
        if (!editable) {
          setComposerPadding(0)
        }
      }
    }
  }

  /**
   * Posted so the height is measured. With height 1000 and bottom 300, composerPadding becomes 700
   * and the bottom padding becomes 300.
   */
  private fun setComposerPadding(bottom: Int) {
      light_note_composer.post {
        val paddingBottom = light_note_composer.height - bottom
        if (composerPadding != paddingBottom) {
          composerPadding = paddingBottom
          light_note_composer.setPadding(0, 0, 0, bottom)
        }
      }
  }

  /**
   * Clears the isSubmitting gate that setEditMode sets, which allows the next mode switch.
   */
  private fun updateEditButtons(editable: Boolean) {
    isSubmitting = false
    inEditMode = editable
    tv_cancel.visibility = if (editable) View.VISIBLE else View.GONE
    tv_confirm.visibility = if (editable) View.VISIBLE else View.GONE
  }

  private fun initView() {
    tv_extract_from.visibility = if (isExtractSolvira(solvira)) View.VISIBLE else View.GONE
    light_note_composer.setListener(this)
    light_note_composer.loadEditorPage()
    updateEditButtons(false)
    bindExtractFrom()
    listenKeyboard()

    tv_quick_note_type.setText(if (isExtractSolvira(solvira)) R.string.dialog_eldaren_detail_extract_text else R.string.dialog_home_quick_note_text)

    // Cancel discards unsaved edits by reloading the stored content into the editor.
    tv_cancel.setOnClickListener {
      setEditMode(false)
      loadContent()
    }
    tv_confirm.setOnClickListener(ConfirmClickListener())
  }

  /**
   * Only extracts get a source label. A deleted source shows a message and toast, otherwise
   * makeExtractsGuid must be non-null for the `!!`.
   */
  private fun bindExtractFrom() {
    if (isExtractSolvira(solvira)) {
      EldarenUtil.setExtractFromText(tv_extract_from, if (solvira.attributes.makeExtractsSourceDeleted == true) {
        getString(R.string.eldaren_extract_collection_delete)
      } else {
        solvira.attributes.makeExtractsTitle ?: ""
      }, false)

      tv_extract_from.setOnClickListener {
        if (solvira.attributes.makeExtractsSourceDeleted == true) {
          Toast.makeText(this, R.string.eldaren_extract_collection_delete, Toast.LENGTH_SHORT).show()
        } else {
          SolviraWebPageDetailActivity.start(this, solvira.attributes.makeExtractsGuid!!)
          EldarenTracker.trackEvent("extract_detail", "original_click", null, solvira.guid)
        }
      }
    }
  }

  /**
   * The click listener that enters edit mode and the tags are installed only after content is
   * applied, so an empty file leaves both unset.
   */
  private fun loadContent() {
    SolviraFileRepository.readContentAsync(solvira.guid) {
      if (it.isEmpty()) {
        return@readContentAsync
      }
      light_note_composer.execCommandCallback(EditorCommand.CONTENT,LightNoteSetContentData(it,false)){
        light_note_composer.setEditorClickListener(editClickListener)
        pushTagsToComposer()
      }
    }
  }

  /**
   * A null tag list is sent as an empty list.
   */
  private fun pushTagsToComposer() {
    light_note_composer.execCommand(EditorCommand.SET_TAGS, solvira.tags
        ?.map { LightNoteTagBean(it.id, it.fullName) } ?: emptyList<LightNoteTagBean>())
  }

  private val editClickListener = View.OnClickListener {
    setEditMode(true)
  }

  /**
   * Saving happens only when the editor reports content. Edit mode ends after the file save
   * whatever its result, and only on success is the record updated and passed to deleteSolvira.
   * Tracking fires in every case.
   */
  private inner class ConfirmClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
      light_note_composer.queryContent {
        if (it.hasContent()) {
          SolviraFileRepository.saveContentAsync(solvira.guid, it.content) { saved ->
            setEditMode(false)
            if (saved) {
              saveContent(it)
              deleteSolvira(solvira)
            }
          }
        }
        //极简记录点击保存
        EldarenTracker.trackEditNote(if (isExtractSolvira(solvira)) "extract" else "shorthand", !it.tag.isNullOrEmpty())
      }
    }
  }

  /**
   * Clearing focus before requesting it makes the WebView take focus again, and then the editor
   * receives its own FOCUS command.
   */
  fun focusEditor() {
    light_note_composer.mWebView.clearFocus()
    light_note_composer.mWebView.requestFocus()
    light_note_composer.execCommand(EditorCommand.FOCUS)
  }

  // Pads the composer so its content stays above the soft keyboard while editing.
  private fun listenKeyboard() {
    val root = light_note_composer.rootView
    layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
      val rect = Rect()
      root.getWindowVisibleDisplayFrame(rect)
      // The first layout pass sets the baseline before the edit-mode check, so it is recorded even
      // when not editing.
      if (fullScreenBottom == -1) {
        fullScreenBottom = rect.bottom
        alog("resetEditorHeight fullScreenBottom:$fullScreenBottom ")
      }
      if (!inEditMode) {
        return@OnGlobalLayoutListener
      }
      // With a baseline of 2000 and a current bottom of 1200, the keyboard is 800 px. With 68 dp
      // equal to 204 px at density 3, the padding becomes 596.
      val keyboardHeight = fullScreenBottom - rect.bottom
      // A hidden keyboard with leftover padding clears it, and otherwise the code falls through.
      if (keyboardHeight == 0) {
        if (light_note_composer.paddingBottom != 0) {
          setComposerPadding(0)
          return@OnGlobalLayoutListener
        }
      }
      val bottomBarHeight = DimenUtil.dpToPx(this@QuickNoteDetailActivity, 68)
      // A keyboard no taller than the bottom bar leaves the padding unchanged.
      if (keyboardHeight > bottomBarHeight) {
        setComposerPadding(keyboardHeight - bottomBarHeight)
      }
    }
    root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
  }

  override fun onResume() {
    super.onResume()
    // Reapplies the font size if the setting changed while this screen was hidden.
    if(fontSize !== EldarenUtil.fontSizeSetting){
      fontSize = EldarenUtil.fontSizeSetting
      light_note_composer?.execCommand(EditorCommand.CHANGE_LIGHT_NOTE_FONT_SIZE, CollectionNoteChangeFontSizeData(fontSize.fontSize))
    }
  }
  /**
   * The layout listener is removed before the composer is destroyed.
   */
  override fun onDestroy() {
    layoutListener?.let {
      rootView.viewTreeObserver.removeOnGlobalLayoutListener(it)
    }
    light_note_composer?.destroy()
    super.onDestroy()
  }

  /**
   * Clears keyboard padding so the composer does not keep it after the screen stops.
   */
  override fun onStop() {
    setComposerPadding(0)
    super.onStop()
  }
    /**
     * The font callback stores the new size and applies it, while the line-height callback sends
     * the row spacing straight to the editor.
     */
    override fun onFontResize() {
        ResizeFontDialog(this, {
            fontSize = it
            light_note_composer?.execCommand(EditorCommand.CHANGE_LIGHT_NOTE_FONT_SIZE, CollectionNoteChangeFontSizeData(fontSize.fontSize))
        }, fontSize, { light_note_composer?.execCommand(EditorCommand.CHANGE_LIGHT_NOTE_LINE_HEIGHT, CollectionNoteChangeRowSpaceSizeData(it)) }, EldarenUtil.rowSpaceSize).show()
    }
  override fun onContentStatusChanged(event: OnContentStatusChangeEvent) {}
  override fun onToolbarStatus(event: SetToolbarStatusEvent) {}
  companion object {
    /**
     * Does nothing for a null or finishing activity, and otherwise passes the guid as the
     * "SOLVIRA_GUID" extra.
     */
    fun start(activity: Activity?, solviraGuid: String) {
      if (activity != null && !activity.isFinishing) {
        activity.startActivity(activity.intentFor<QuickNoteDetailActivity>("SOLVIRA_GUID" to solviraGuid))
      }
    }
  }

}

/*
 * Shows an existing quick note or extract in a detail fragment and switches the screen between
 * viewing and editing. The activity-scoped QuickNoteEditableVM's editable flag swaps the cancel
 * and confirm controls against the bottom menu. Once a solvira loads, the title, the cancel and
 * confirm listeners and the window colours are set. Font size and line height are held here,
 * seeded from EldarenUtil, changed through ResizeFontDialog and pushed into the fragment. Back
 * presses go to the fragment's closeNote instead of finishing the activity directly.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evernote.android.room.entity.Solvira
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.ResizeFontDialog
import com.obnevio.eldaren.dialog.FontSizeLevel
import com.obnevio.eldaren.editor.CollectionNoteChangeRowSpaceSizeData
import com.obnevio.eldaren.editor.EldarenRichTextCommands
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer
import com.obnevio.eldaren.fragment.QuickNoteDetailFragment
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.isExtractSolvira
import com.obnevio.eldaren.viewmodel.QuickNoteEditableVM

class QuickNoteActivity:BaseSolviraDetailActivity(){
//    字体大小
    private var fontSize:FontSizeLevel=EldarenUtil.fontSizeSetting
    /**
     * Seeded once from EldarenUtil; after that it changes only through the dialog callback, and
     * onResume does not re-read it.
     */
    private var lineHeight=EldarenUtil.rowSpaceSize
//    修改笔记相关viewModel
    private val editableViewModel by viewModels<QuickNoteEditableVM>()
//  detail fragment
    val detailFragment:QuickNoteDetailFragment by lazy {
        QuickNoteDetailFragment.newInstance(false)
    }
    override fun getRelatedIds(): ArrayList<Int> {
        return arrayListOf(R.id.eldaren_detail_menu_edit_title,
            R.id.eldaren_detail_menu_access_web, R.id.eldaren_detail_menu_original_link, R.id.eldaren_detail_menu_edit_tag,
            R.id.eldaren_detail_refresh)
    }
    override fun bindClickListeners() {
        super.bindClickListeners()
//        设置当前页状态
        editableViewModel.editableLiveData.observe(this){
            findViewById<ImageView>(R.id.iv_cancel).visibility=if (it) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_confirm).visibility=if (it) View.VISIBLE else View.GONE
            findViewById<ConstraintLayout>(R.id.container_bottom_menu).visibility=if (it) View.GONE else View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_quick_note_detail_v1
    }

    /**
     * The dialog starts from the current values and reports each change through its own callback.
     * A new font size goes straight to the fragment, while a new line height is sent as an editor
     * command to the composer view.
     */
    override fun onFontResize() {
        ResizeFontDialog(this,
            { fontSize ->
                this.fontSize=fontSize
                detailFragment.changeFontSize(this.fontSize)
            },
            this.fontSize,
            { rowSpaceSize ->
                this.lineHeight=rowSpaceSize
                detailFragment.let {
                    // If the composer view is not cached in the fragment, the safe call skips the
                    // command, so the new line height is kept only in this field.
                    val styleDiv = CollectionNoteChangeRowSpaceSizeData(lineHeight)
                    (it.findCachedView(R.id.light_note_composer) as QuickNoteEditorComposer?)?.execCommand(
                        EldarenRichTextCommands.EditorCommand.CHANGE_LIGHT_NOTE_LINE_HEIGHT,
                        styleDiv
                    )
                }
            },
            lineHeight).show()
    }
    override fun onSolviraLoaded(solvira: Solvira) {
        // The title comes from getSolvira(), not from the solvira parameter.
        findViewById<TextView>(R.id.tv_title).setText(
            if (solvira.isExtractSolvira()) R.string.dialog_eldaren_detail_extract_text
            else R.string.dialog_home_quick_note_text
        )
        // Cancel and confirm get their listeners only once a solvira has loaded; before that,
        // taps do nothing.
        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener(QuickNoteCancelClickListener(this))
        // The listeners are rebuilt on every load, so a later load replaces the earlier ones.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(QuickNoteSaveClickListener(this))
        ActionBarUtils.applyWindowColors(
            this,
            ContextCompat.getColor(this, R.color.eldaren_main_secondary_bg_color)
        )
    }
    override fun createFragment(): EvernoteFragment {
        return detailFragment
    }

    /**
     * super is not called, so whether the screen closes depends entirely on the fragment's
     * closeNote.
     */
    override fun onBackPressed() {
        detailFragment.closeNote()
    }

    /**
     * Picks up a font size that changed in the global setting while this screen was paused, and
     * pushes it to the fragment only when it differs.
     */
    override fun onResume() {
        super.onResume()
        if (fontSize!=EldarenUtil.fontSizeSetting){
            fontSize=EldarenUtil.fontSizeSetting
            detailFragment.changeFontSize(fontSize)
        }
    }


}

/*
 * Hosts a QuickNoteDetailFragment in add mode for writing a new note, with cancel and confirm
 * wired to the fragment's closeNote and saveNote. Only one cancel control shows, chosen by
 * NoteUtils.isQuickNote, which also picks the title. Confirm is visible only while the
 * activity-scoped QuickNoteEditableVM reports the note as editable.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import com.evernote.messaging.notesoverview.NoteUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.eldaren.R
import com.obnevio.eldaren.fragment.QuickNoteDetailFragment
import com.obnevio.eldaren.viewmodel.QuickNoteEditableVM

class QuickNoteAddActivity:EvernoteFragmentActivity(){
    override fun createFragment(): EvernoteFragment {
        return detailFragment
    }
    override fun isPinLockable(): Boolean = true
    override fun onBackPressed() {
        detailFragment.closeNote()
    }
    private val viewModel by viewModels<QuickNoteEditableVM>()
    /**
     * The "is_add" argument tells the fragment to start a new note rather than load one; lazy
     * keeps a single instance.
     */
    private val detailFragment:QuickNoteDetailFragment by lazy {
        QuickNoteDetailFragment().apply {
            arguments= bundleOf("is_add" to true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_note_add)
        // Both cancel controls close the note the same way, and the back press does too.
        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener{
           detailFragment.closeNote()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener{
            detailFragment.closeNote()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener{
            detailFragment.saveNote()
        }
        // Hides confirm whenever the view model reports the note as not editable, so saveNote
        // cannot be triggered from here.
        viewModel.editableLiveData.observe(this){
            findViewById<TextView>(R.id.tv_confirm).visibility=if (it) View.VISIBLE else View.GONE
        }
        // The two lines are complementary: the icon shows when not a quick note and the text shows
        // when it is, so exactly one cancel control is visible.
        findViewById<ImageView>(R.id.iv_cancel).visibility=if (!NoteUtils.isQuickNote(this)) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_cancel).visibility=if (!NoteUtils.isQuickNote(this)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_title).setText(
            if(NoteUtils.isQuickNote(this)) R.string.dialog_eldaren_extract_as_quick_note
            else R.string.dialog_home_quick_note_text
        )
    }
}

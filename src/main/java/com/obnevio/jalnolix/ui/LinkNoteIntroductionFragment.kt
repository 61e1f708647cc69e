/*
 * Shows a dialog card for a linked note with its title, snippet, an optional thumbnail and action
 * buttons. onCreateView reads the arguments: href, note id, tag, type and whether the card was
 * opened from a note-click link, which decides if the edit block is visible. The title, snippet
 * and thumbnail come from the account's helper set, looked up by note id. Each click is tracked.
 * Edit, copy and unlink are posted on the event bus as RxLinkNoteClickBean with clickType 1, 2 or
 * 3, while a click on the title or content opens the note here. After any click the listener's
 * onDismiss runs, then the base onClick.
 */
package com.obnevio.jalnolix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.publicinterface.NoteUris
import com.evernote.ui.helper.IconHelper
import com.evernote.ui.helper.NoteListAdapter
import com.obnevio.eldaren.R
import com.obnevio.jalnolix.bean.RxLinkNoteClickBean
import bus.RxBus as EventBus
import imaging.toRoundCorner
import broadcast.Broadcaster
import text2.AppUtils2
import notelink.LinkFromType

class LinkNoteIntroductionFragment : BaseGraphDialogFragment() {
    private var rootView: View? = null
    private var noteId = ""
    private var noteHref = ""
    private var isFromNoteClick = false

    override fun onClick(v: View) {
        // Every bean carries both href and guid. Subscribers tell the actions apart only by
        // clickType.
        val clickBean = RxLinkNoteClickBean()
        clickBean.href=noteHref
        clickBean.noteGuid=noteId
        when (v?.id) {
            R.id.dialog_btn_editor_note -> {
                //拉起编辑器
                AppUtils2.trackBidiNoteEvent("linked_note_card","click_edit",getUserId())
                 clickBean.clickType=1
                EventBus.getDefault().post(clickBean)
            }

            R.id.dialog_btn_copy_note -> {
                //复制笔记
                AppUtils2.trackBidiNoteEvent("linked_note_card","click_copy",getUserId())
                clickBean.clickType=2
                clickBean.noteGuid=noteId
                EventBus.getDefault().post(clickBean)
            }

            R.id.dialog_btn_unlink_note -> {
                AppUtils2.trackBidiNoteEvent("linked_note_card","click_unlink",getUserId())
                clickBean.clickType=3
                EventBus.getDefault().post(clickBean)
            }

            // Title and content clicks open the note directly instead of going through the bus,
            // with "open_note" as the source.
            R.id.dialog_note_title, R.id.dialog_content -> {
                AppUtils2.trackBidiNoteEvent("linked_note_card","open_note",getUserId())
                openNote(noteId,"open_note")
            }
            else -> {
            }
        }
        // This runs for every click, including ids with no branch, and does nothing while no
        // listener is set.
        listener?.onDismiss()
        super.onClick(v)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_link_note_introduction, container, false)
        arguments?.let {
            noteHref=it.getString("note_href").toString()
            noteId=it.getString("note_id").toString()
            fragmentTag=it.getString("fragment_tag").toString()
            fragmentType=it.getInt("note_type")
            // Only an exact match with NOTE_CLICK_LINK counts. A missing or different value leaves
            // the flag false.
            isFromNoteClick = it.getSerializable("link_from_type") == LinkFromType.NOTE_CLICK_LINK
        }
        rootView?.run {
            val tvNoteTitle = findViewById<TextView>(R.id.dialog_note_title)
            val tvNoteContent = findViewById<TextView>(R.id.dialog_note_content)
            val ivPic = findViewById<ImageView>(R.id.picture)
            val rl= findViewById<RelativeLayout>(R.id.rl_image)
            findViewById<TextView>(R.id.dialog_btn_editor_note)?.setOnClickListener(this@LinkNoteIntroductionFragment)
            findViewById<TextView>(R.id.dialog_btn_copy_note)?.setOnClickListener(this@LinkNoteIntroductionFragment)
            findViewById<TextView>(R.id.dialog_btn_unlink_note)?.setOnClickListener(this@LinkNoteIntroductionFragment)
            findViewById<TextView>(R.id.dialog_note_title)?.setOnClickListener(this@LinkNoteIntroductionFragment)
            findViewById<LinearLayout>(R.id.dialog_content)?.setOnClickListener(this@LinkNoteIntroductionFragment)
            // The edit block is shown only for cards opened from a note-click link.
            if (isFromNoteClick){
                findViewById<RelativeLayout>(R.id.dialog_relate_editor)?.visibility=View.VISIBLE
            }else{
                findViewById<RelativeLayout>(R.id.dialog_relate_editor)?.visibility=View.GONE
            }
            tvNoteTitle.text = account.getHelperSet().getNoteTitle(noteId,false)
            tvNoteContent.text =account.getHelperSet().getNoteSnippet(noteId)
            // Only whether this list is empty is used. It decides whether to try loading a
            // thumbnail at all.
            val resources = account.getHelperSet().getUris(noteId,false)
            if (resources.isNotEmpty()) {
                val thumbnailResource = NoteListAdapter.forNote(account, NoteUris.getNotesUri(false, false), noteId)
                // 8 dp is converted to pixels for the current display and passed to toRoundCorner.
                val notePicWidth = Broadcaster.dpToPx(mActivity, 8)
                // The icon is requested at 95 by 95.
                val bitMap = IconHelper.loadNoteIcon(this@LinkNoteIntroductionFragment.context, thumbnailResource, 0, false, 95, 95, account)
                // When no bitmap is produced, the whole image container is hidden, so the card
                // shows text only.
                if (bitMap != null) {
                    ivPic.setImageBitmap(bitMap.toRoundCorner(notePicWidth))
                }else{
                    rl.visibility = View.GONE
                }
            }else{
                rl.visibility = View.GONE
            }
        }
        return rootView
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Bottom dialog that lists a note's comments, or shows an empty-state message when there are none.
 * onCreate builds the RecyclerView with a divider and an adapter that gets the note id, the
 * comments, the selected id and the action listener. It then smooth-scrolls to the selected
 * comment if one matches. The dialog keeps the adapter so that updateComment can replace one entry
 * in place later; the adapter is null until onCreate has run, so earlier updates do nothing. Each
 * time the dialog is created, it reports being shown to the tracker.
 */
package com.obnevio.eldaren.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.eldaren.MarkOfNoteBean
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.SolviraDetailCommentAdapter
import com.obnevio.eldaren.util.EldarenTracker
import display.DisplayUtils as DisplayUtil
import app.util.AppUtils.logError
import ui.DialogWindowUtil

class SolviraCommentDialog(
        private val activity: AppCompatActivity, private val noteGuid: String, private val selectedId: String?,
        private val comments: ArrayList<MarkOfNoteBean>,
        private val listener: ((MarkOfNoteBean, Int, Boolean) -> Unit)?
) : Dialog(activity, R.style.SuperNoteFontStyleBottomDialog) {
    private var adapter: SolviraDetailCommentAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_collection_detail_comment)
        DialogWindowUtil.setWindowColor(this, R.color.transparent)
        findViewById<View>(R.id.view_response_click).setOnClickListener { dismiss() }
        if (comments.isEmpty()) {
            findViewById<View>(R.id.rv_comments).visibility = View.GONE
            findViewById<View>(R.id.tv_empty_comment).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.rv_comments).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_empty_comment).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_comments)?.run {
                layoutManager = LinearLayoutManager(activity)
                addItemDecoration(Api21ItemDivider(0, DisplayUtil.dpToPx(activity, 22), DisplayUtil.dpToPx(activity, 22)))
                // Qualified with the dialog because inside run the bare name adapter would resolve
                // to the RecyclerView's own property.
                this@SolviraCommentDialog.adapter = SolviraDetailCommentAdapter(activity, noteGuid, comments, selectedId)
                        .also {
                            it.actionListener = listener
                            setAdapter(it)
                        }
            }
            if (selectedId != null) {
                try {
                    // indexOfFirst returns -1 when no comment has this id, and the bounds check
                    // below filters that out.
                    val index = comments.indexOfFirst { it.id == selectedId }
                    if (index >= 0 && index < comments.size) {
                        findViewById<RecyclerView>(R.id.rv_comments)?.run { smoothScrollToPosition(index) }
                    }
                } catch (t: Throwable) {
                    logError("comment smoothScrollToPosition", t)
                }
            }
        }
        EldarenTracker.trackDetailCommentPop("show", EldarenTracker.noteIdPair(noteGuid))
    }

    /**
     * Ignores indexes outside the adapter's current data; for example, index 3 on a three-item
     * list does nothing. Otherwise it swaps the entry and refreshes only that row.
     */
    fun updateComment(commentData: MarkOfNoteBean, index: Int) {
        adapter?.data?.takeIf { index >= 0 && index < it.size }?.let {
            it[index] = commentData
            adapter?.notifyItemChanged(index)
        }
    }

}

/*
 * Shows a bottom dialog listing a collection's comments, or an empty-state message when the list
 * is empty. onCreate inflates the layout, makes the window transparent and caps three views at 70%
 * of the container height. It then wires the outside tap area to dismiss, picks which views are
 * visible by whether comments is empty, and logs a show event carrying collectionId. The view
 * accessors look views up on every read, so they work only after setContentView.
 */
package com.obnevio.eldaren.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.android.room.entity.SolviraComment
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.PublishSolviraCommentAdapter
import com.obnevio.eldaren.util.EldarenTracker
import display.DisplayUtils as DisplayUtil
import ui.DialogWindowUtil

class CollectionCommentDialog(
    private val activity: AppCompatActivity,
    private val collectionId: String,
    private val comments: List<SolviraComment>
) : Dialog(activity, R.style.SuperNoteFontStyleBottomDialog) {
    /**
     * Each accessor calls findViewById on every read and throws via !! if the id is absent from
     * the current content view.
     */
    private val constraint_container get() = findViewById<ConstraintLayout>(R.id.constraint_container)!!
    private val view_bg get() = findViewById<View>(R.id.view_bg)!!
    private val view_response_click get() = findViewById<View>(R.id.view_response_click)!!
    private val group_room_owner_comment get() = findViewById<View>(R.id.group_room_owner_comment)!!
    private val rv_comments get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_comments)!!
    private val tv_empty_comment get() = findViewById<android.widget.TextView>(R.id.tv_empty_comment)!!

    /**
     * Clones the container's current constraints, sets this view's height to 0.7 of the container,
     * and applies them back; cloning each time keeps the changes made by earlier calls. A null
     * view is ignored.
     */
    private fun limitToPercentHeight(view: View?) {
        view ?: return

        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams

        val constraintSet = ConstraintSet()
        constraintSet.clone(constraint_container)
        constraintSet.constrainPercentHeight(view.id, 0.7f)
        constraintSet.applyTo(constraint_container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_collection_detail_comment)

        DialogWindowUtil.setWindowColor(this, R.color.transparent)
        limitToPercentHeight(view_bg)
        limitToPercentHeight(rv_comments)
        limitToPercentHeight(tv_empty_comment)

        view_response_click.setOnClickListener {
            dismiss()
        }
        // With no comments, the owner group and the list are hidden so only the empty-state text
        // shows.
        if (comments.isEmpty()) {
            group_room_owner_comment.visibility = View.GONE
            rv_comments.visibility = View.GONE
            tv_empty_comment.visibility = View.VISIBLE
            tv_empty_comment.setText(R.string.publish_solvira_no_annotations)
        } else {
            group_room_owner_comment.visibility = View.VISIBLE
            rv_comments.visibility = View.VISIBLE
            tv_empty_comment.visibility = View.GONE
            rv_comments?.apply {
                layoutManager = LinearLayoutManager(activity)
                // A transparent divider that only adds 22dp of spacing between comment items.
                val defaultDivider = Api21ItemDivider(
                    Color.TRANSPARENT,
                    DisplayUtil.dpToPx(activity, 22),
                    DisplayUtil.dpToPx(activity, 22)
                )
                addItemDecoration(defaultDivider)
                adapter =
                    PublishSolviraCommentAdapter(activity, comments)
            }
        }
        // The show event carries collectionId as the room guid.
        EldarenTracker.track {
            android.support.v4.media.session.SessionUtils.setTrackFields(
                this, "\$receiver", "collection_detail", "comment_pop_show",
                "collection_detail", "show"
            )
            solviraRoomGuid = collectionId
        }
    }
}

/*
 * Opens a comment editor over a LightNoteDialog and returns the typed comment through a callback.
 * Both public entry points go through createCommentDialog, which builds and shows the dialog. One
 * entry point takes the original and the prefilled text from a LaunchCommentEvent; the other takes
 * them from a MarkOfNoteBean. Showing the dialog runs onCreate, which displays the original and
 * wires the send button. onReady later focuses the editor and loads any prefilled content, and a
 * sent comment goes to ContentResultHandler.
 */
package com.obnevio.eldaren.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import com.evernote.android.ce.eldaren.LaunchCommentEvent
import com.evernote.android.ce.eldaren.MarkOfNoteBean
import com.evernote.android.ce.eldaren.OnReadyEvent
import com.evernote.android.ce.eldaren.TagsUpdatedEvent
import com.obnevio.eldaren.R
import com.obnevio.eldaren.editor.ContentBean
import com.obnevio.eldaren.editor.EldarenRichTextCommands
import com.obnevio.eldaren.editor.LightNoteSetContentData
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer
import com.obnevio.eldaren.util.EldarenUtil
import text2.AppUtils2

object CommentDialogHelper {

    /**
     * Shows the dialog before returning it, so callers receive a dialog that is already visible.
     */
    private fun createCommentDialog(
        activity: AppCompatActivity,
        solviraGuid: String,
        content: String? = null,
        commentEvent: LaunchCommentEvent? = null,
        markOfNote: MarkOfNoteBean? = null,
        onContentResult: (ContentBean) -> Unit
    ): CommentDialog {
        val dialog = CommentDialog(activity, solviraGuid, content, commentEvent, markOfNote, onContentResult)
        dialog.show()
        return dialog
    }

    /**
     * 打开评论框
     */
    fun openComment(
        activity: AppCompatActivity,
        solviraGuid: String,
        commentEvent: LaunchCommentEvent,
        onContentResult: (ContentBean) -> Unit
    ): CommentDialog {
        // The prefilled text comes from the event, and markOfNote stays null, so only the event
        // drives bindOriginal.
        return createCommentDialog(activity, solviraGuid, commentEvent.content, commentEvent, null, onContentResult)
    }

    fun openCommentForNote(
        activity: AppCompatActivity,
        solviraGuid: String,
        content: String?,
        markOfNote: MarkOfNoteBean?,
        onContentResult: (ContentBean) -> Unit
    ): CommentDialog {
        // commentEvent is null, so the original comes from markOfNote; a null markOfNote means
        // bindOriginal is never called.
        return createCommentDialog(activity, solviraGuid, content, null, markOfNote, onContentResult)
    }

    class CommentDialog(
        activity: AppCompatActivity,
        private val solviraGuid: String,
        private val content: String?,
        private val commentEvent: LaunchCommentEvent?,
        private val markOfNote: MarkOfNoteBean?,
        val onContentResult: (ContentBean) -> Unit
    ) : LightNoteDialog(activity) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // If both sources were set, both calls would run and the second would decide what is
            // shown; the entry points above set only one.
            commentEvent?.run {
                bindOriginal(isPicComment(), selection)
            }
            markOfNote?.run {
                // A null selection becomes an empty string, for both the text view and the image
                // loader.
                bindOriginal(isPicComment(), selection ?: "")
            }
            // Send takes the editor's content; only a comment with content is handed on.
            findViewById<View>(R.id.light_note_send).setOnClickListener {
                findViewById<QuickNoteEditorComposer>(R.id.light_note_composer).queryContent {
                    if (it.checkHasContent()) ContentResultHandler(this).invoke(it)
                }
            }
        }

        /**
         * Shows either the image group or the text group. For an image, selection goes with
         * solviraGuid to the image loader instead of being displayed as text.
         */
        private fun bindOriginal(isPicComment: Boolean, selection: String) {
            if (isPicComment) {
                findViewById<Group>(R.id.group_original_img).visibility = View.VISIBLE
                findViewById<Group>(R.id.group_original_text).visibility = View.GONE
                EldarenUtil.showCollectionDetailImg(
                    findViewById<ImageView>(R.id.iv_original_pic), hostActivity(), solviraGuid, selection
                )
            } else {
                findViewById<Group>(R.id.group_original_img).visibility = View.GONE
                findViewById<Group>(R.id.group_original_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_original_text).text = selection
            }
        }

        /**
         * Runs when the editor reports ready, in this order: focus, then a refresh, then the
         * prefilled content if there is any.
         */
        override fun onReady(onReadyEvent: OnReadyEvent) {
            AppUtils2.logDebug("onReadyEvent")
            findViewById<QuickNoteEditorComposer>(R.id.light_note_composer)
                .execCommand(EldarenRichTextCommands.EditorCommand.FOCUS, null)
            findViewById<QuickNoteEditorComposer>(R.id.light_note_composer).scheduleRefresh()
            // Null or empty content skips the CONTENT command, so the editor starts empty.
            if (!content.isNullOrEmpty()) {
                findViewById<QuickNoteEditorComposer>(R.id.light_note_composer)
                    .execCommandCallback(EldarenRichTextCommands.EditorCommand.CONTENT, LightNoteSetContentData(content, false), FocusComposerConsumer(this))
            }
        }

        /**
         * Tag updates have no effect on this dialog.
         */
        override fun onTagsUpdated(event: TagsUpdatedEvent) = Unit
    }
}

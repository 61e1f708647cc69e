/*
 * Either launches the form dialog activity for a request or shows a block's context menu,
 * depending on mode. Form mode passes the event as an extra and starts the activity for a result
 * from the fragment. Menu mode maps the event's blockType string to a BlockMenuType by typeName.
 * It sets two shared enable flags and shows the menu only for a known type.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.content.Intent
import android.text.TextUtils
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.AddCommentMenuItem
import com.obnevio.supernote.note.dialogs.BlockMenuType
import com.obnevio.supernote.note.dialogs.CommentViewDialog

// Mode 0 handles FormDialogRequest, any other mode handles ShowBlockMenuEvent.
class FormDialogOrBlockMenuEventHandler(val mode: Int) : CeEventHandler {

    override fun accepts(event: CeEvent): Boolean = when (mode) {
        0 -> event is FormDialogRequest
        else -> event is ShowBlockMenuEvent
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        when (mode) {
            0 -> {
                if (event !is FormDialogRequest) return
                val fragment = context.fragment ?: return
                // putExtra accepts the event only as a Parcelable or Serializable value, and the
                // Intent is built from the host Context.
                val intent = Intent(context.context, FormDialogRequestActivity::class.java)
                intent.putExtra("EXTRA_FORM_DIALOG_REQUEST", event)
                // request code of the form dialog result
                fragment.startActivityForResult(intent, 928)
            }
            else -> {
                if (event !is ShowBlockMenuEvent) return
                val superNoteFragment = context.fragment as? SuperNoteFragment ?: return
                // This is a linear search in which the first matching typeName wins. An unmatched
                // blockType, for example "x" with no entry, falls back to UNKNOWN.
                val menuType = BlockMenuType.values().firstOrNull {
                    TextUtils.equals(event.blockType, it.typeName)
                } ?: BlockMenuType.UNKNOWN

                // Both flags are set for every event, UNKNOWN included, and keep their values
                // until the next event. A null canAddThread gives false, and a null or empty
                // threadList gives false.
                AddCommentMenuItem.isEnabled = event.canAddThread ?: false
                CommentViewDialog.isEnabled = event.threadList?.isNotEmpty() == true
                //todo 当有新增类型的时候，mapping需要处理
                if (menuType != BlockMenuType.UNKNOWN) {
                    superNoteFragment.showBlockMenu(menuType.options, event)
                }
            }
        }
    }
}

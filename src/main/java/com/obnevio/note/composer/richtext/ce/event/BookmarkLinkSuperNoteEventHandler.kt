/*
 * Handles bookmark, link-menu and generic super-note events, chosen by type as in the sibling
 * handlers. Bookmark and link events first set two class-level enable flags for comment actions
 * from the event's thread data. They then either show a block menu or, for note links, record a
 * tracking event and open a related-note detail dialog. The flags live on AddCommentMenuItem and
 * CommentViewDialog, so they are shared, and the last value written is what every later reader
 * sees.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.net.Uri
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.SuperNoteEvent
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.dialog.RelatedNoteLinkDetailDialog
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.AddCommentMenuItem
import com.obnevio.supernote.note.dialogs.BlockMenuType
import com.obnevio.supernote.note.dialogs.CommentViewDialog
import notelink.LinkFromType
import noteurl.NoteUrlUtils
import com.evernote.client.tracker.Tracker

// type picks the handled event: 0 bookmark, 1 link menu, anything else super note
class BookmarkLinkSuperNoteEventHandler(val type: Int) : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return when (type) {
            0 -> ceEvent is BookmarkEvent
            1 -> ceEvent is LinkMenuEvent
            else -> ceEvent is SuperNoteEvent
        }
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        when (type) {
            0 -> {
                if (ceEvent is BookmarkEvent && context.fragment is SuperNoteFragment) {
                    // A null canAddThread counts as disabled, and a null or empty threadList does
                    // too.
                    AddCommentMenuItem.isEnabled = ceEvent.canAddThread ?: false
                    CommentViewDialog.isEnabled = ceEvent.threadList?.isNotEmpty() ?: false
                    context.fragment
                        .showBlockMenu(BlockMenuType.BOOK_MARK.options, ceEvent)
                }
            }
            1 -> {
                // This branch accepts any NewNoteFragment, but the block-menu fallback below still
                // needs a SuperNoteFragment.
                if (ceEvent is LinkMenuEvent && context.fragment is NewNoteFragment<*>) {
                    AddCommentMenuItem.isEnabled = ceEvent.canAddThread ?: false
                    CommentViewDialog.isEnabled = ceEvent.threadList?.isNotEmpty() ?: false
                    val fragment = context.fragment
                    val href = ceEvent.href
                    val uri = Uri.parse(href).normalizeScheme()
                    // Note links are handled here; any other link falls through to the block menu
                    var handled = true
                    // A note URL that fails the accessibility check still leaves handled true, so
                    // neither the dialog nor the menu appears for it.
                    if (NoteUrlUtils.isNoteUrl(uri)) {
                        if (com.davemorrissey.labs.subscaleview.EldarenUtil.isSpaceNoteAccessible(uri)) {
                            Tracker.trackEvent(
                                "linked_note_card",
                                "show_note_info",
                                fragment.account.info().serviceLevel.toString()
                            )
                            // The dialog is shown on the activity's supportFragmentManager, so
                            // mActivity must be an EvernoteFragmentActivity or the cast throws.
                            RelatedNoteLinkDetailDialog(null, href, LinkFromType.NOTE_CLICK_LINK, -1, null, null)
                                .show(
                                    (fragment.mActivity as EvernoteFragmentActivity).supportFragmentManager,
                                    "NewNoteFragment"
                                )
                        }
                    } else {
                        handled = false
                    }
                    if (!handled && context.fragment is SuperNoteFragment) {
                        context.fragment
                            .showBlockMenu(BlockMenuType.RELATED_NOTE.options, ceEvent)
                    }
                }
            }
            else -> {
                if (ceEvent is SuperNoteEvent) {
                    val fragment = context.fragment
                    // accepts matches here whatever the host is, but only a SuperNoteFragment
                    // receives the draft flag taken from the event's special value.
                    if (fragment != null && fragment is SuperNoteFragment) {
                        fragment.setDraftFlag(ceEvent.special)
                    }
                }
            }
        }

    }

}

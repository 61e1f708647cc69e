/*
 * Reacts to two editor events chosen by kind. With kind 0, a copy resets formatting in a
 * SuperNoteFragment. Otherwise, an attachment tap opens a block menu whose options depend on the
 * attachment's MIME type, with menu items switched on or off from the event before the menu is
 * shown.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CopyEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeTypes
import com.evernote.util.ServiceLocator
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.AddCommentMenuItem
import com.obnevio.supernote.note.dialogs.AddToLibraryMenuItem
import com.obnevio.supernote.note.dialogs.BlockMenuType
import com.obnevio.supernote.note.dialogs.CommentViewDialog
import resource.ResourceState

/**
 * 复制，打开附件菜单
 *
 */
class CopyAndAttachmentEventHandler(
    private val kind: Int
) : CeEventHandler {
    override fun accepts(event: CeEvent): Boolean {
        return when (kind) {
            0 -> event is CopyEvent
            else -> {
                event is OpenAttachmentMenuEvent
            }
        }
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        when (kind) {
            0 -> {
                if (event is CopyEvent && context.fragment is SuperNoteFragment) {
                    context.fragment.resetFormatting()
                }
            }
            else -> {
                if (event is OpenAttachmentMenuEvent && context.fragment is SuperNoteFragment) {
                    val type = handleBlockMenuType(event)
                    // Add to library is enabled only when the event's state matches the name of
                    // ResourceState.loaded, and only if the chosen menu actually lists that item.
                    type.options.firstOrNull { it == AddToLibraryMenuItem }?.apply {
                        isEnabled = ResourceState.loaded.equalsName(event.state)
                    }
                    // These flags are set on the item objects themselves rather than per menu, so
                    // they are reset on every open before showBlockMenu reads them. A null
                    // canAddThread, or a null or empty threadList, leaves the item disabled.
                    AddCommentMenuItem.isEnabled = event.canAddThread ?: false
                    CommentViewDialog.isEnabled = event.threadList?.isNotEmpty() == true

                    context.fragment.showBlockMenu(
                        type.options,
                        event
                    )
                }
            }
        }
    }

    private fun handleBlockMenuType(event: OpenAttachmentMenuEvent): BlockMenuType {
        // Audio is tested before video. Audio gets the transcribe menu only when the
        // ServiceLocator account is ready to sync and transcription is enabled and not blocked.
        // Any other MIME type gets the plain attachment menu.
        return when {
            MimeTypes.isAudio(event.mime) -> {
                val account = ServiceLocator.accountManager().account
                val canTranscribe = account.isReadyToSync() &&
                    account.accountInfo.isAudioTranscribeEnabled &&
                    !account.accountInfo.isAudioTranscribeBlocked
                if (canTranscribe) BlockMenuType.AUDIO_TRANSCRIBE else BlockMenuType.AUDIO
            }

            MimeTypes.isVideo(event.mime) -> BlockMenuType.VIDEO
            else -> BlockMenuType.ATTACHMENT_IN_NOTE
        }
    }
}

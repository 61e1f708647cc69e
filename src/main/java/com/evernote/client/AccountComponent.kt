package com.evernote.client

import com.evernote.android.ce.formdialogrequest.FormDialogRequestComponent
import com.evernote.messages.MessagesComponent
import com.evernote.messages.card.CardMessageHandler
import com.evernote.messaging.notesoverview.NotesOverviewComponent
import com.evernote.note.composer.richtext.RichTextComponent
import com.evernote.sync.SyncComponent
import com.evernote.ui.templates.gallery.GalleryComponent
import com.evernote.ui.workspace.detail.WorkspaceDetailComponent
import com.obnevio.eldaren.editor.kollectiondetail.SolviraDetailComposerComponent
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposerComponent
import com.obnevio.jalnolix.web.GraphComposerComponent
import linked.LinkedComponent
import notebookRestrictions.RestrictionsComponent
import status.StatusComponent
import app.template.TemplateUrlProviderSource

/**
 * Per-account component that gathers the listed feature component interfaces in one type.
 */
interface AccountComponent : RestrictionsComponent,
    WorkspaceDetailComponent,
    StatusComponent,
    CardMessageHandler,
    GalleryComponent,
    RichTextComponent,
    GraphComposerComponent,
    QuickNoteEditorComposerComponent,
    SolviraDetailComposerComponent,
    TemplateUrlProviderSource,
    FormDialogRequestComponent,
    MessagesComponent,
    LinkedComponent,
    NotesOverviewComponent,
    SyncComponent {

    fun store(): Store

    /** The built components, one per account. */
    interface Store {
        fun byAccount(): Map<AbstractAccount, AccountComponent>
    }

    /**
     * Receives the AbstractAccount the component is built for; account returns the builder, so
     * calls chain before build.
     */
    interface Builder {

        fun account(account: AbstractAccount): Builder

        fun build(): AccountComponent
    }
}

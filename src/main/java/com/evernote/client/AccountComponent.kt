/*
 * Declares the per-account component, which joins three composer interfaces and a template URL
 * source. Its store maps each account to its built component, and its builder takes an account
 * before build.
 */
package com.evernote.client

import com.obnevio.eldaren.editor.kollectiondetail.SolviraDetailComposerComponent
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposerComponent
import com.obnevio.jalnolix.web.GraphComposerComponent
import app.template.TemplateUrlProviderSource

interface AccountComponent : GraphComposerComponent,
    QuickNoteEditorComposerComponent,
    SolviraDetailComposerComponent,
    TemplateUrlProviderSource {

    fun store(): Store

    /** The built components, one per account. */
    interface Store {
        fun byAccount(): Map<AbstractAccount, AccountComponent>
    }

    interface Builder {

        fun account(account: AbstractAccount): Builder

        fun build(): AccountComponent
    }
}

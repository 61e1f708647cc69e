/*
 * Declares the injection entry point for QuickNoteEditorComposer; @Keep stops it being stripped.
 */
package com.obnevio.eldaren.editor.quicknote

import androidx.annotation.Keep

@Keep
interface QuickNoteEditorComposerComponent {

    fun inject(composer: QuickNoteEditorComposer)
}

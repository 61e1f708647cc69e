/*
 * Receives editor heights, stores each new one on the light note dialog and sets up the quick-note
 * composer with the rounded value.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.R
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer
import kotlin.math.roundToInt
import io.reactivex.functions.Consumer

internal class EditorHeightConsumer(val dialog: LightNoteDialog):Consumer<Any> {

    override fun accept(new: Any) {
        new as Float
        // Repeated heights are skipped, so setUp runs only on change; for example, 320.6 is stored
        // and passed on as 321.
        if (dialog.editorHeight != new) {
            dialog.editorHeight = new
            dialog.findViewById<QuickNoteEditorComposer>(R.id.light_note_composer).setUp(
                new.roundToInt(), true
            )
        }
    }
}

/*
 * On every global layout, waits for the quick-note composer's queued work and then publishes its
 * height, divided by the web view's scale, to the given subject.
 */
package com.obnevio.eldaren.dialog

import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer
import io.reactivex.subjects.PublishSubject

internal class EditorHeightListener(val dialog: LightNoteDialog, val heightSubject: PublishSubject<Float>):ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Posting defers the measurement until after pending layout, so the height read is the
        // settled one.
        dialog.findViewById<QuickNoteEditorComposer>(R.id.light_note_composer).post {
            // For example, a 600 px tall view with scale 2.0 yields 300.0.
            val editorHeight = dialog.findViewById<FrameLayout>(R.id.light_note_composer).height.toFloat() /
                    dialog.findViewById<QuickNoteEditorComposer>(R.id.light_note_composer).mWebView.scale
            heightSubject.onNext(editorHeight)
        }
    }
}

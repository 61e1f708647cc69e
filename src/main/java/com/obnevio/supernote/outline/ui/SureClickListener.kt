/*
 * Confirm-button listener that asks the view model for the block's editor info. It posts the
 * resulting attachment on the app event bus and then runs the fragment's back-press handling.
 */
package com.obnevio.supernote.outline.ui

import android.view.View
import bus.RxBus as AppEventBus
import androidx.core.util.Consumer as ResultCallback
import com.obnevio.supernote.outline.bean.MindMapBlockAttachment
import tracking.EventTracker

internal class SureClickListener(private val fragment: MindMapBlockEditorFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        MindMapBlockEditorFragment.getComposer(fragment)?.mindMapController?.apply {
            fragment.viewModel.queryBlockEditorInfo(this, object : ResultCallback<MindMapBlockAttachment> {
                override fun accept(result: MindMapBlockAttachment?) {
                    // Nothing is posted when the callback delivers null; the cast throws if it
                    // delivers any type other than MindMapBlockAttachment.
                    if (result == null) return
                    result as MindMapBlockAttachment
                    AppEventBus.getDefault().post(result)
                    // This runs after the post, so the attachment is sent before the editor is
                    // left.
                    MindMapBlockEditorFragment.handleBackPress(fragment)
                }
            })
        }
        // The click is tracked every time, whether or not there is a controller and whether or not
        // a result is ever posted.
        EventTracker.trackEvent(fragment, "note_editor_block", "click_sure", MindMapBlockEditorFragment.getNoteId(fragment))
    }
}

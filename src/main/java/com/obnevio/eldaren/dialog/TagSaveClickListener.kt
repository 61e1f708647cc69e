package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.eldaren.util.EldarenTracker

internal class TagSaveClickListener(private val owner: TagEditDialog) : View.OnClickListener {

    override fun onClick(it: View?) {
        // Added tags go to the confirm callback before the dialog is dismissed.
        owner.confirmCallback.invoke(owner.addedTags)
        // A stdlib copy of the list (shrunk kotlin.collections.n_2.o); any copy reads the same emptiness.
        if (!owner.selectedAiTags.toList().isEmpty()) {
            // 保存时打点
            EldarenTracker.trackAitag("aitag_choose_save")
        }
        owner.dismiss()
    }
}

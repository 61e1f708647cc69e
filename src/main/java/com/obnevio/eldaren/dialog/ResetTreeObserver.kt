package com.obnevio.eldaren.dialog

import androidx.lifecycle.Observer
import com.obnevio.eldaren.widget.tree.TreeNode

internal class ResetTreeObserver(private val owner: EditTagDialogLauncher.EditTagDialog): Observer<Any?> {
    override fun onChanged(t: Any?) {
        // A null value throws here. A false value leaves the loading flag unchanged.
        val success = t as Boolean

        // Only a showing dialog takes the request; a closed dialog no longer observes, and the tag
        // tab's own new-tag dialog is the one to open then.
        if(success && owner.isShowing){
            // Opens a new-tag dialog with an empty TreeNode, then turns loading off.
            owner.showNewTagDialog(TreeNode(), false)
            owner.getMainViewModel()?.apply {
                loadingLiveData?.value = false
            }
        }
    }
}

/*
 * Forwards a click on a share grid cell to the adapter's onItemClick lambda with the target
 * captured at bind time; the holder argument is not kept.
 */
package com.evernote.share

import android.view.View
import app.share.ShareTarget
import com.evernote.share.ActivityShareDialog.ActivityShareAdapter

internal class ShareItemClickListener(
    private val item: ShareTarget,
    private val adapter: ActivityShareAdapter,
    holder: ActivityShareAdapter.ShareViewHolder
) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.onItemClick.let {
            it.invoke(item)
        }
    }
}

package com.obnevio.eldaren.fragment

import android.content.Intent
import android.view.View
import com.obnevio.eldaren.mine.activity.SelectMyCollectionActivity
import com.obnevio.eldaren.util.EldarenTracker

/**
 * 添加到收藏
 */
internal class CollectionAddClickListener(
    private val fragment: SolviraRoomFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        EldarenTracker.trackMyGalleryDetail("collection_add_click", "click")
        val context = view.context
        // A missing solvira id is sent as an empty string, so the "solviraId" extra is
        // always present.
        val solviraId = fragment.skinViewModel.solviraId() ?: ""
        val intent = Intent(context, SelectMyCollectionActivity::class.java)
        intent.putExtra("solviraId", solviraId)
        context.startActivity(intent)
    }

}

/*
 * Explore page host that applies the transparent and dark status bar settings, sends a show event
 * for the explore page, and adds a CollectorSquareFragment to the container only on first
 * creation.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import com.obnevio.base.BaseActivity
import com.obnevio.eldaren.R
import com.obnevio.eldaren.fragment.CollectorSquareFragment
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.StatusBarUtils

/**
 * collector 广场页
 */
class CollectionSquareActivity : BaseActivity() {

    /**
     * Built on first use, which is the add transaction in onCreate.
     */
    private val squareFragment: CollectorSquareFragment by lazy { CollectorSquareFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this)
        StatusBarUtils.setDarkStatusBar(this)

        val event = "explore"
        val page = "explore"
        EldarenTracker.sendEvent(
            event,
            "show",
            null,
            "page" to page,
            "event_type" to "show"
        )
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate. commitAllowingStateLoss does not throw if state was already
        // saved.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragment_container, squareFragment).commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int = R.layout.activity_collection_square
}

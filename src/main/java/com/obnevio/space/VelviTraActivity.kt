/*
 * Hosts a cooperation space list fragment: onCreate creates it, hands it the current account
 * through its arguments and shows it, and the action bar home icon closes the activity.
 */
package com.obnevio.space

import android.os.Bundle
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.util.ServiceLocator
import com.obnevio.base.BaseActivity
import com.obnevio.eldaren.R

/**
 * 共享空间列表的activity
 *
 */
class VelviTraActivity : BaseActivity() {
    /**
     * 共享空间列表的fragment
     */
    private var mListFragment: CooperationSpaceListFragment? = null

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_velvitra)

        if (mListFragment == null) {
            mListFragment = CooperationSpaceListFragment()
        }
        // The account manager puts the account into a new Bundle, which becomes the fragment's
        // arguments before it is shown.
        val arguments = ServiceLocator.accountManager().putAccount(Bundle(), account)
        mListFragment!!.arguments = arguments
        showFragment(mListFragment!!)
    }

}

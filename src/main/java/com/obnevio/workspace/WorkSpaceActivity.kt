/*
 * Screen that shows a workspaces list fragment for the activity's account; the action-bar home
 * icon closes it.
 */
package com.obnevio.workspace

import android.os.Bundle
import com.evernote.ui.workspace.list.WorkspacesListFragment
import com.evernote.util.ServiceLocator
import com.obnevio.base.BaseActivity
import com.obnevio.eldaren.R

class WorkSpaceActivity:BaseActivity() {

  private var fragment: WorkspacesListFragment?= null

  override fun onActionBarHomeIconClicked() {
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_velvitra)
    // The fragment is built once per activity instance, so a recreated activity makes a new one.
    if (fragment == null){
      fragment = WorkspacesListFragment()
    }

    // The account is put into the fragment's arguments before showing it.
    fragment!!.arguments = ServiceLocator.accountManager().putAccount(Bundle(),account)
    showFragment(fragment!!)
  }
}

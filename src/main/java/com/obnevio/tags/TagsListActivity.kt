/*
 * Hosts the tags list screen, where createFragment supplies the list fragment with a bundle that
 * carries the current account. A skittle controller is created on the first request, attached to
 * the fragment container and then cached, so every later call returns the same instance. onDestroy
 * releases that controller before the base class tears down.
 */
package com.obnevio.tags

import android.os.Bundle
import android.view.ViewGroup
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleManager
import com.evernote.ui.skittles.SkittleUtils
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.evernote.ui.tags.TagsListFragment

class TagsListActivity : EvernoteFragmentActivity(), SkittleManager {

  private var skittleController: SkittleController? = null

  override fun getLayoutId() = R.layout.redesign_activity_tags

  override fun createFragment(): EvernoteFragment {
    return TagsListFragment.newInstance(ServiceLocator.accountManager().putAccount(Bundle(), account))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun getSkittleController(evernoteFragment: EvernoteFragment?): SkittleController? {
    // Creation is deferred until first requested; if the container view is not found, null is
    // passed to attach.
    if (skittleController == null) {
      val container: ViewGroup? = findViewById(R.id.fragment_container)
      val controller = SkittleUtils()
      controller.attach(this, container)
      skittleController = controller
    }

    return skittleController
  }

  /**
   * Marks this screen as one the pin lock may cover.
   */
  override fun isPinLockable() = true

  override fun onDestroy() {
    skittleController?.onDestroy()
    super.onDestroy()
  }
}

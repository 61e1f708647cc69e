/*
 * Supplies the two search result tabs, note content at position 0 and authors at position 1, with
 * tab titles read from string resources through the application context.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.evernote.Evernote
import com.obnevio.discoveryinxiang.EverHubNoteSearchResultFragment
import com.obnevio.discoveryinxiang.EverHubSearchAuthorFragment
import com.obnevio.eldaren.R

/**
 * Only the visible tab's fragment is moved to the resumed state, as
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT specifies.
 */
class EverhubSearchResultPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
  private val context = Evernote.getAppContext()

  override fun getItem(position: Int): Fragment {
    return when (position) {
      0 -> EverHubNoteSearchResultFragment()
      1 -> EverHubSearchAuthorFragment()
      else -> throw NotImplementedError()
    }
  }

  override fun getPageTitle(position: Int): CharSequence? {
    return when (position) {
      0 -> context.getString(R.string.everhub_search_content)
      1 -> context.getString(R.string.everhub_search_author)
      else -> throw NotImplementedError()
    }
  }

  /**
   * Must stay in step with getItem and getPageTitle, which throw NotImplementedError for any
   * position past 1.
   */
  override fun getCount(): Int {
    return 2
  }
}

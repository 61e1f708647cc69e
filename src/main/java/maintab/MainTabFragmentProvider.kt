/*
 * Declares how callers obtain the fragment for each main tab. There is one getter per tab, and
 * each returns its own fragment type: home, search, EverHub home, mine and shortcut list.
 */
package maintab

import com.obnevio.discoveryinxiang.EverHubHomeFragment
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment

/** Gives the fragment of each main tab. */
interface MainTabFragmentProvider {
    fun getHomeFragment(): HomeFragment
    fun getSearchFragment(): SearchFragment
    fun getEverHubHomeFragment(): EverHubHomeFragment
    fun getMineFragment(): MineFragment
    fun getShortcutFragment(): ShortcutListFragment
}

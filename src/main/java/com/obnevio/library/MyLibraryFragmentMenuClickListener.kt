package com.obnevio.library

import android.view.Menu
import android.view.MenuItem
import android.view.View

/**
 * Clicks on a menu item's action view skip onOptionsItemSelected; this routes them there.
 */
internal class MyLibraryFragmentMenuClickListener(private val menu: Menu, private val item: MenuItem) :
    View.OnClickListener {
    override fun onClick(view: View) {
        menu.performIdentifierAction(item.itemId, 0)
    }
}

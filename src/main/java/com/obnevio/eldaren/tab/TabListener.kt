/*
 * Callback that reports a tab selection as a CollectionTab value.
 */
package com.obnevio.eldaren.tab

interface TabListener {
    fun onTabSelected(tab: CollectionTab)
}

/*
 * A privilege list click listener that ignores every item click and its position.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.adapter.PrivilegeListAdapter

class NoOpPrivilegeItemListener : PrivilegeListAdapter.PrivilegeClickListener {
    override fun onItemClick(position: Int) {
    }
}

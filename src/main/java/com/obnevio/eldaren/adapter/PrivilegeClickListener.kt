/*
 * On click, passes the position captured at construction to the adapter's listener, if set.
 */
package com.obnevio.eldaren.adapter

import android.view.View

class PrivilegeClickListener(private val adapter: PrivilegeListAdapter, private val position: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.listener?.onItemClick(position)
    }

}

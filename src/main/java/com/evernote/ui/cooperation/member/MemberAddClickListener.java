/*
 * Click listener that passes each click, with the clicked view, to the adapter's static
 * handleAddClick, along with the adapter it was built with.
 */
package com.evernote.ui.cooperation.member;

import android.view.View;

class MemberAddClickListener implements View.OnClickListener {

    final CooperationSpaceJalsaVanListFragment.CooperationSpaceJalsaVanListAdapter adapter;

    MemberAddClickListener(CooperationSpaceJalsaVanListFragment.CooperationSpaceJalsaVanListAdapter a) {
        this.adapter = a;
    }

    @Override
    public void onClick(View v) {
        CooperationSpaceJalsaVanListFragment.CooperationSpaceJalsaVanListAdapter.handleAddClick(adapter, v);
    }
}

/*
 * Click listener that passes each click, with the clicked view, to the adapter's static
 * handleRemoveClick, along with the adapter it was built with.
 */
package com.evernote.ui.cooperation.member;

import android.view.View;

class MemberRemoveClickListener implements View.OnClickListener {

    final CooperationSpaceJalsaVanListFragment.CooperationSpaceJalsaVanListAdapter adapter;

    MemberRemoveClickListener(CooperationSpaceJalsaVanListFragment.CooperationSpaceJalsaVanListAdapter a) {
        this.adapter = a;
    }

    @Override
    public void onClick(View v) {
        CooperationSpaceJalsaVanListFragment.CooperationSpaceJalsaVanListAdapter.handleRemoveClick(adapter, v);
    }
}

/*
 * Click listener for a notebook member list adapter; each click calls toggleExternalGroup with
 * that same adapter as the argument, and the clicked view is not used.
 */
package com.evernote.ui.cooperation.member;

import android.view.View;

class NotebookMemberActionListener implements View.OnClickListener {
    final CooperationSpaceNotebookMemberListFragment.CooperationSpaceJalsaVanListAdapter adapter;

    NotebookMemberActionListener(CooperationSpaceNotebookMemberListFragment.CooperationSpaceJalsaVanListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.toggleExternalGroup(adapter);
    }
}

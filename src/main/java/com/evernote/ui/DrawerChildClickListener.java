/*
 * Handles a child click in the home drawer's expandable list. It looks up the clicked group and
 * maps the group's type through a switch table. Only groups that map to case 1 act: the drawer
 * closes, the child's intent is selected and the selection is refreshed. Then the intent is
 * dispatched, or an access-revoked toast is shown when the child has no intent.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import codes.ActionCodes;

class DrawerChildClickListener implements ExpandableListView.OnChildClickListener {
    final HomeDrawerFragment fragment;

    DrawerChildClickListener(HomeDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
        HomeDrawerFragment.DrawerGroup groupItem = fragment.groups.get(group);
        // The group type goes through ActionCodes.ordinal and the SwitchMaps table. Any result
        // other than 1 falls to default and returns false, leaving the click unhandled.
        switch (HomeDrawerFragment.SwitchMaps.groupTypes[ActionCodes.ordinal(groupItem.type)]) {
            case 1 :
                // The child index must be within this group's children list.
                HomeDrawerFragment.DrawerChild childItem = (HomeDrawerFragment.DrawerChild) groupItem.children.get(child);
                Intent intent = childItem.intent;
                fragment.drawerLayout.closeDrawer(8388611);
                fragment.onDrawerItemSelected(intent, true);
                fragment.updateSelection();
                // The drawer is already closed and the selection updated before this check, so
                // those steps happen even with a null intent.
                if (intent != null) {
                    fragment.dispatchFragmentAction(
                                                                             fragment,
                                                                             intent,
                                                                             -1,
                                                                             null);
                    // True is returned only after a dispatch. The toast path breaks and returns
                    // false.
                    return true;
                }
                ToastUtils.showWithGravity(
                                                       R.string.access_revoked_message,
                                                       1,
                                                       0);
                break;
            default :
                break;
        }
        return false;
    }
}

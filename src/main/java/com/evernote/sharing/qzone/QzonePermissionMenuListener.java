package com.evernote.sharing.qzone;

import android.view.View;

/**
 * The permission selector of the share dialog: opens or closes the list of permissions.
 */
class QzonePermissionMenuListener implements View.OnClickListener {
    final View menu;

    QzonePermissionMenuListener(View menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}

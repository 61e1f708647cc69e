package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.eldaren.R;

/**
 * One row of the share dialog's permission list: choosing it makes its permission the dialog's, marks
 * its image (the other rows' images are hidden) and names it in the permission label.
 */
class QzonePermissionListener implements View.OnClickListener {
    /** Blog visibility values of the Qzone API (chosen reading: 1 everyone, 3 only the owner, 4 friends). */
    static final int PUBLIC = 1;
    static final int PRIVATE = 3;
    static final int FRIEND = 4;

    final YXQzoneDialogBuilder builder;
    final int rightType;
    final View publicImg;
    final View privateImg;
    final View friendImg;
    final TextView label;

    QzonePermissionListener(YXQzoneDialogBuilder builder, int rightType, View publicImg, View privateImg,
                            View friendImg, TextView label) {
        this.builder = builder;
        this.rightType = rightType;
        this.publicImg = publicImg;
        this.privateImg = privateImg;
        this.friendImg = friendImg;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        builder.permission = rightType;
        publicImg.setVisibility(rightType == PUBLIC ? View.VISIBLE : View.INVISIBLE);
        privateImg.setVisibility(rightType == PRIVATE ? View.VISIBLE : View.INVISIBLE);
        friendImg.setVisibility(rightType == FRIEND ? View.VISIBLE : View.INVISIBLE);
        label.setText(rightType == PUBLIC ? R.string.qzone_permission_public
                : rightType == PRIVATE ? R.string.qzone_permission_private : R.string.qzone_permission_friend);
    }
}

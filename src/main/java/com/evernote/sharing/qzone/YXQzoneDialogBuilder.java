/*
 * Inflates the Qzone share layout, fills in the note title and intro from the presenter, and wires
 * the publish and cancel buttons, the permission menu toggle, and one listener per permission
 * choice (public, private, friend). The publish and permission listeners receive the builder
 * itself. The cancel button is bound twice: once in the constructor and again in create to the
 * dialog create actually returns.
 */
package com.evernote.sharing.qzone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.eldaren.R;

/**
 * Builds the Qzone share dialog. The presenter is cast to QzonePresenter, so no other IQzonePresenter
 * works here.
 */
public class YXQzoneDialogBuilder extends ENAlertDialogBuilder {

    IQzonePresenter presenter;
    /**
     * Starts at 1. The constructor does not read this field, because the local TextView named
     * permission shadows it.
     */
    int permission = 1;
    private View container;

    public YXQzoneDialogBuilder(IQzonePresenter presenter, Context ctx) {
        super(ctx);
        this.presenter = presenter;

        //dialog创建
        Context context = YXQzoneDialogBuilder.this.getContext().getApplicationContext();
        context = context.getApplicationContext();
        final View container = LayoutInflater.from(context).inflate(R.layout.qzone_share_dialog, null);
        this.container = container;
        // This dialog is used only by the first cancel listener, and create later builds a
        // different instance.
        AlertDialog dialog = setView(container)
                .create();

        final TextView permission = container.findViewById(R.id.qzone_permission_text);
        //dialog设置内容数据
        TextView titleTextView = container.findViewById(R.id.qzone_dlg_title);
        String title = ((QzonePresenter) YXQzoneDialogBuilder.this.presenter).getNoteTitle();
        titleTextView.setText(title);
        TextView introTextView = container.findViewById(R.id.qzone_dlg_intro);
        String intro = ((QzonePresenter) YXQzoneDialogBuilder.this.presenter).getNoteIntro();
        introTextView.setText(intro);

        //dialog任务定义
        container.findViewById(R.id.qzone_ok).setOnClickListener(new QzonePublishListener(this));
        container.findViewById(R.id.qzone_cancel).setOnClickListener(new QzoneDismissListener(dialog));

        //dialog菜单
        final View menu = container.findViewById(R.id.qzone_permission_list);
        container.findViewById(R.id.qzone_permission_select).setOnClickListener(new QzonePermissionMenuListener(menu));

        View publicImg = container.findViewById(R.id.qzone_public_img);
        View privateImg = container.findViewById(R.id.qzone_private_img);
        View partImg = container.findViewById(R.id.qzone_friend_img);
        // Here permission is the TextView from the permission_text lookup, which shadows the int
        // field. All three listeners get the same three image views.
        container.findViewById(R.id.qzone_permission_public_group).setOnClickListener(new QzonePermissionListener(this, QzonePermissionListener.PUBLIC, publicImg, privateImg, partImg, permission));
        container.findViewById(R.id.qzone_permission_private_group).setOnClickListener(new QzonePermissionListener(this, QzonePermissionListener.PRIVATE, publicImg, privateImg, partImg, permission));
        container.findViewById(R.id.qzone_permission_friend_group).setOnClickListener(new QzonePermissionListener(this, QzonePermissionListener.FRIEND, publicImg, privateImg, partImg, permission));

    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        // Re-binds cancel to the dialog being returned, replacing the binding to the instance made
        // in the constructor, so cancel dismisses the dialog that is shown.
        container.findViewById(R.id.qzone_cancel).setOnClickListener(new QzoneDismissListener(dialog));
        return dialog;
    }
}

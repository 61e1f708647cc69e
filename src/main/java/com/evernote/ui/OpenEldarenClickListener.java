package com.evernote.ui;

import android.content.Intent;
import android.view.View;

import android.app.AlertDialog;

import com.obnevio.eldaren.activity.EldarenMainActivity;

class OpenEldarenClickListener implements View.OnClickListener {
  final NoteListFragment fragment;
  final AlertDialog dialog;

  OpenEldarenClickListener(NoteListFragment fragment, AlertDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // A detached fragment has no context; the dialog stays open in that case.
    if (fragment.getContext() == null) {
      return;
    }
    Intent intent = new Intent();
    // CLEAR_TOP reuses an existing EldarenMainActivity in the task instead of stacking another;
    // the dialog is dismissed only after the launch.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("FRAGMENT_ID", 6375);
    intent.setClass(fragment.getContext(), EldarenMainActivity.class);
    fragment.startActivity(intent);
    dialog.dismiss();
  }
}

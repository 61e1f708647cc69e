/*
 * Builds a small JSON config from the dialog's text field, putting the same text under both the
 * china and intl keys. It shows the config in a long toast and writes it through
 * TestPreferenceActivity.writeConfig with the stored index and file.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evernote.util.ToastUtils;

import java.io.File;
import java.io.IOException;

import text2.LogFormat;

class ConfigSaveDialogClickListener implements DialogInterface.OnClickListener {
   final int index;
   final EditText textField;
   final File file;

   ConfigSaveDialogClickListener(EditText textField, int index, File file) {
      this.textField = textField;
      this.index = index;
      this.file = file;
   }

   public void onClick(DialogInterface dialog, int which) {
      String text = this.textField.getText().toString();
      String config = LogFormat.buildJson("{\n\"china\":\"", text, "\",\n\"intl\":\"", text, "\"\n\n}");
      ToastUtils.showText(config, 1);

      try {
         TestPreferenceActivity.writeConfig(this.index, this.file, config);
      } catch (IOException e) {
         // A write failure only prints a stack trace. The toast has already been shown by this
         // point, and the dialog is not told.
         e.printStackTrace();
      }

   }
}

/*
 * Watches the tag input and, once a comma appears, turns the text before the first comma into a
 * tag view on the dialog. The other two watcher callbacks do nothing.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

class TagEditCommaTextWatcher implements TextWatcher {
    final TagEditDialogFragment fragment;

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    TagEditCommaTextWatcher(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        // Stays -1 when there is no comma; otherwise it holds the first comma's index.
        int i = -1;
        int i2 = 0;
        while (true) {
            if (i2 >= editable.length()) {
                break;
            }
            if (editable.charAt(i2) == ',') {
                i = i2;
                break;
            }
            i2++;
        }
        // A comma ends the tag typed so far.
        if (i >= 0) {
            TextView tagView = this.fragment.tagInput.createTagView();
            // For "work,home" the first comma is at 4, so the tag reads "work"; for ",x" it is
            // empty.
            tagView.setText(editable.subSequence(0, i));
            this.fragment.addTagView(tagView);
        }
    }
}

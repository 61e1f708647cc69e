/*
 * Handles a tap on a tag suggestion by adding that tag to the note if the limit allows, or showing
 * a too-many-tags toast, and then clears the input.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

class TagEditSuggestionClickListener implements AdapterView.OnItemClickListener {
    final TagEditDialogFragment fragment;

    TagEditSuggestionClickListener(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        String string;
        // A null adapter view or an item with no value does nothing, and the input keeps its text.
        if (adapterView != null) {
            Object itemAtPosition = adapterView.getItemAtPosition(i);
            if (itemAtPosition == null) {
                string = null;
            } else {
                // The suggestion's text is its toString value.
                string = itemAtPosition.toString();
            }
            if (string != null) {
                if (this.fragment.canAddMoreTags()) {
                    this.fragment.addTag(string);
                    // The list is refreshed only after a tag was really added.
                    this.fragment.updateTagList();
                } else {
                    ToastUtils.showLong(R.string.too_many_tags_on_note);
                }
                // The input is cleared whether or not the tag fit.
                this.fragment.tagInput.setText("");
            }
        }
    }
}

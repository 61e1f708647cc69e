/*
 * Handles a tap on a tag row in the edit dialog by toggling that tag on the note, within the tag
 * limit, and then refreshes the list.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.util.Objects;

class TagEditTagClickListener implements AdapterView.OnItemClickListener {
    final TagEditDialogFragment fragment;

    TagEditTagClickListener(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The tag name is read from the row's view holder, so every row view must carry a
        // TagSuggestionAdapter.ViewHolder as its tag.
        String string = ((TagSuggestionAdapter.ViewHolder) view.getTag()).tagName.getText().toString();
        TagEditDialogFragment.TagAdapter tagAdapter = (TagEditDialogFragment.TagAdapter) this.fragment.tagAdapter;
        // Stops at once if the dialog has no tag adapter.
        Objects.requireNonNull(tagAdapter);
        // A tag already on the note is removed, any other one is added.
        if (tagAdapter.outer.containsTag(string)) {
            this.fragment.removeTag(string);
        } else if (this.fragment.canAddMoreTags()) {
            this.fragment.addTag(string);
        } else {
            // At the limit, a tag that is not yet on the note is refused with a toast, while
            // removing one still works.
            ToastUtils.showLong(R.string.too_many_tags_on_note);
        }
        // Runs in every branch, including the refusal.
        this.fragment.updateTagList();
    }
}

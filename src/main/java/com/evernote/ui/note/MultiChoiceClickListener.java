/*
 * Dialog confirm handler for a multi-choice list. It reads the current selection from the shared
 * SelectionHelper and hands it, with the fragment's account, note guid and linked flag, to the
 * fragment for processing.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import com.evernote.ui.helper.SelectionHelper;

class MultiChoiceClickListener implements DialogInterface.OnClickListener {
    final SelectionHelper selectionHelper;
    final SingleNoteFragment fragment;

    MultiChoiceClickListener(SingleNoteFragment singleNoteFragment, SelectionHelper selectionHelper) {
        this.fragment = singleNoteFragment;
        this.selectionHelper = selectionHelper;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String[] selected = this.selectionHelper.getSelectedValues();
        // With nothing selected the click does nothing, so handleSelectedItems always gets at
        // least one value.
        if (selected.length > 0) {
            // The values and positions both come from the same helper at click time, so they
            // describe the same selection.
            this.fragment.handleSelectedItems(this.fragment.getAccount(), selected, this.fragment.getGuid(), this.fragment.mIsLinked, this.selectionHelper.getSelectedPositions());
        }
    }
}

/*
 * Row click handler for a checkable list. Each tap flips the row's checkbox and the matching
 * position in the shared SelectionHelper, so what the user sees and what is recorded stay in step.
 */
package com.evernote.ui.note;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.evernote.ui.helper.SelectionHelper;
import com.obnevio.eldaren.R;

class ItemCheckClickListener implements AdapterView.OnItemClickListener {
    final SelectionHelper selectionHelper;

    /**
     * The fragment argument is ignored; only the selection helper is kept.
     */
    ItemCheckClickListener(SingleNoteFragment singleNoteFragment, SelectionHelper selectionHelper) {
        this.selectionHelper = selectionHelper;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        ((CheckBox) view.findViewById(R.id.check)).toggle();
        // The adapter position is passed on as is, so it must match the indices SelectionHelper
        // was built with.
        this.selectionHelper.toggle(i);
    }
}

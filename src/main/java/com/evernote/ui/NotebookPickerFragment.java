package com.evernote.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the account's notebooks, its own ones then the linked ones; tapping a row tells the
 * {@link SelectionListener} which notebook was picked.
 */
public class NotebookPickerFragment extends EvernoteFragment {

    /** Told of the notebook picked. */
    public interface SelectionListener {
        /**
         * @param linkedNotebookGuid the linked notebook the pick came through, or null
         * @param notebookGuid the notebook picked
         */
        void onNotebookSelected(String linkedNotebookGuid, String notebookGuid);
    }

    SelectionListener selectionListener;

    /** The rows of the notebooks; a row's click picks its notebook. */
    class NotebookAdapter extends ArrayAdapter<String> {
        final NotebookPickerFragment outer = NotebookPickerFragment.this;
        private final List<String> guids;

        NotebookAdapter(List<String> names, List<String> guids) {
            super(NotebookPickerFragment.this.mActivity, android.R.layout.simple_list_item_1, names);
            this.guids = guids;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            view.setOnClickListener(new NotebookPickerClickListener(this, guids.get(position)));
            return view;
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        List<String> guids = new ArrayList<>();
        load(ProviderContract.Notebooks.CONTENT_URI, "name", names, guids);
        load(ProviderContract.LinkedNotebooks.CONTENT_URI, "share_name", names, guids);
        ListView list = new ListView(mActivity);
        list.setAdapter(new NotebookAdapter(names, guids));
        return list;
    }

    private void load(android.net.Uri uri, String nameColumn, List<String> names, List<String> guids) {
        Cursor c = mActivity.getContentResolver().query(uri, new String[]{"guid", nameColumn}, null, null,
                nameColumn + " COLLATE LOCALIZED ASC");
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                guids.add(c.getString(0));
                names.add(c.getString(1));
            }
        } finally {
            c.close();
        }
    }

    /** Tells the selection listener, when there is one, of the notebook picked. */
    void selectNotebook(String linkedNotebookGuid, String notebookGuid) {
        if (selectionListener != null) {
            selectionListener.onNotebookSelected(linkedNotebookGuid, notebookGuid);
        }
    }
}

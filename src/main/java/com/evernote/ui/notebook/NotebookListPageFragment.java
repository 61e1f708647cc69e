package com.evernote.ui.notebook;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import bus.RxBus;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.help.TutorialDialog;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.SearchBarController;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import com.obnevio.home.bean.HomeRxBusBean;
import com.obnevio.notebook.activity.NotebookActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the notebook screen (NotebookPagerAdapter): the account's notebooks of the page's
 * kind (1 business tab, 2 all notebooks, 3 a custom-title page) in the parent's sort order; a tap
 * opens the notes of that notebook.
 */
public class NotebookListPageFragment extends EvernotePageFragment {

    /** How many business and personal notebooks the page lists (the parent's menu reads them). */
    public static class Counts {
        public int businessCount;
        public int personalCount;
    }

    public int pageType;
    /** Whether the page lists for the parent's offline selection (set by NotebookFragment.refreshPages). */
    public boolean action_mode_results_required;
    /** The page's search bar controller; null while the page has no search bar. */
    public SearchBarController searchController;
    public Counts counts;
    public TutorialDialog tutorialHelper;

    private NotebookFragment notebookParent;
    private int sortBy;
    private final List<NotebookDataSource.NotebookInfo> notebooks = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /** The notebooks shown: those whose name holds the parent's search text. */
    private final List<NotebookDataSource.NotebookInfo> shown = new ArrayList<>();
    private String searchText = "";
    private ArrayAdapter<String> adapter;
    private android.text.TextWatcher searchWatcher;

    static NotebookListPageFragment newInstance(NotebookFragment parent, int pageType, int sortBy) {
        NotebookListPageFragment fragment = new NotebookListPageFragment();
        fragment.notebookParent = parent;
        fragment.pageType = pageType;
        fragment.sortBy = sortBy;
        fragment.initParents(parent.getActivity(), parent);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notebook_list_page, container, false);
        listView = view.findViewById(R.id.notebook_list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                open(shown.get(position));
            }
        });
        // A long press picks the notebook for the parent's rename (78) and delete (99) dialogs.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (notebookParent == null) {
                    return false;
                }
                notebookParent.selectedNotebook = shown.get(position);
                new ENAlertDialogBuilder(getActivity()).setTitle(shown.get(position).name)
                        .setItems(new CharSequence[]{getString(R.string.menu_title_rename_notebook), getString(R.string.menu_title_delete_notebook)},
                                (dialog, which) -> notebookParent.betterShowDialog(which == 0 ? 78 : 99))
                        .show();
                return true;
            }
        });
        // The parent's search box filters the page by name as the user types.
        android.widget.EditText search = notebookParent == null ? null : notebookParent.getSearchEditText();
        if (search != null) {
            search.removeTextChangedListener(searchWatcher);
            searchWatcher = new com.evernote.ui.widget.SimpleTextWatcher() {
                @Override
                public void afterTextChanged(android.text.Editable text) {
                    searchText = text.toString().trim();
                    refreshList();
                }
            };
            search.addTextChangedListener(searchWatcher);
        }
        if (notebookParent != null) {
            listView.setOnScrollListener(notebookParent);
            // the page's tutorial (dialog 100) tells how to create notebooks, as the parent's tutorial step does
            tutorialHelper = new TutorialDialog(getActivity(), notebookParent);
            tutorialHelper.setTitle(R.string.tutorial_create_notebooks_title);
            tutorialHelper.setBody(R.string.tutorial_create_notebooks_msg);
        }
        refresh();
        return view;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    /** Reloads the list; callback gets TRUE once the new list shows (or the load's exception). */
    public void reloadList(final AsyncCallback<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<NotebookDataSource.NotebookInfo> loaded = new ArrayList<>();
                final Counts loadedCounts = new Counts();
                Exception error = null;
                try {
                    NotebookDataSource source = new NotebookDataSource(getAccount());
                    NotebookDataSource.NotebookCounts nbCounts = pageType == 1
                            ? source.loadNotebooks(sortBy, false, false, true)
                            : source.loadCombinedNotebooks(sortBy, false, false, false);
                    loadedCounts.businessCount = nbCounts.business;
                    loadedCounts.personalCount = nbCounts.personal + nbCounts.shared;
                    Cursor cursor = nbCounts.cursor;
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                do {
                                    loaded.add(fromCursor(cursor));
                                } while (cursor.moveToNext());
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    log.errorWithThrowable("reloadList failed", e);
                    error = e;
                }
                final Exception failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            notebooks.clear();
                            notebooks.addAll(loaded);
                            counts = loadedCounts;
                            refreshList();
                        }
                        if (callback != null) {
                            callback.onResult(failure, failure == null ? Boolean.TRUE : null);
                        }
                    }
                });
            }
        }).start();
    }

    public void refresh() {
        reloadList(null);
    }

    /** Shows the loaded notebooks again (names, offline and selection state may have changed). */
    public void refreshList() {
        names.clear();
        shown.clear();
        String query = searchText.toLowerCase(java.util.Locale.ROOT);
        for (NotebookDataSource.NotebookInfo info : notebooks) {
            if (info.name != null && info.name.toLowerCase(java.util.Locale.ROOT).contains(query)) {
                shown.add(info);
                names.add(info.name);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Scrolls to the notebook with this guid; false when the page does not list it. */
    public boolean scrollToGuid(String guid) {
        int position = indexOf(guid, null);
        if (position < 0) {
            return false;
        }
        if (listView != null) {
            listView.setSelection(shown.indexOf(notebooks.get(position)));
        }
        return true;
    }

    /** Opens the listed notebook matching info's guid (or, without a guid, its name); false when not listed. */
    public boolean openNotebook(NotebookDataSource.NotebookInfo info, boolean scroll) {
        int position = indexOf(info.guid, info.name);
        if (position < 0) {
            return false;
        }
        if (scroll && listView != null) {
            listView.setSelection(shown.indexOf(notebooks.get(position)));
        }
        open(notebooks.get(position));
        return true;
    }

    private int indexOf(String guid, String name) {
        for (int i = 0; i < notebooks.size(); i++) {
            NotebookDataSource.NotebookInfo info = notebooks.get(i);
            if (guid != null ? guid.equals(info.guid) : name != null && name.equals(info.name)) {
                return i;
            }
        }
        return -1;
    }

    private void open(NotebookDataSource.NotebookInfo info) {
        if (notebookParent != null) {
            notebookParent.selectNotebook(info);
        }
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTELIST");
        intent.putExtra("FILTER_BY", 2);
        intent.putExtra("KEY", info.guid);
        intent.putExtra("NAME", info.name);
        if (info.linked || info.business) {
            intent.putExtra("LINKED_NB", info.guid);
        }
        ServiceLocator.accountManager().putAccountInIntent(intent, getAccount());
        if (getActivity() instanceof NotebookActivity) {
            // the notes home's (or the graph's) notebook screen: the screen below it shows the notebook, as its All notes row does
            HomeRxBusBean bean = new HomeRxBusBean();
            bean.setType(getActivity().getIntent().getBooleanExtra("extra_is_from_graph", false) ? 1 : 0);
            bean.setNotebookGuid(info.guid);
            bean.setIntent(intent);
            RxBus.getDefault().post(bean);
            getActivity().finish();
            return;
        }
        startActivity(intent);
    }

    private static NotebookDataSource.NotebookInfo fromCursor(Cursor cursor) {
        NotebookDataSource.NotebookInfo info = new NotebookDataSource.NotebookInfo();
        // nb_type: 1 personal, 2 shared (linked), 3 business (NotebookDataSource's list queries)
        info.type = cursor.getInt(cursor.getColumnIndexOrThrow("nb_type"));
        info.name = cursor.getString(cursor.getColumnIndexOrThrow("nbname"));
        info.guid = cursor.getString(cursor.getColumnIndexOrThrow("guid"));
        info.noteCount = cursor.getInt(cursor.getColumnIndexOrThrow("ncount"));
        info.stack = cursor.getString(cursor.getColumnIndexOrThrow("stack"));
        info.stacked = !TextUtils.isEmpty(info.stack);
        info.offline = cursor.getInt(cursor.getColumnIndexOrThrow("offline")) == 1;
        info.linked = info.type == 2;
        info.business = info.type == 3;
        return info;
    }
}

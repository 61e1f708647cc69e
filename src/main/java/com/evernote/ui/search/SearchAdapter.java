package com.evernote.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnevio.eldaren.R;

import java.util.Locale;

/**
 * One section of the search list: the rows of a cursor (search suggestions, recent or saved
 * searches), under an optional header row. A row's item is its query text (column "query").
 */
public class SearchAdapter extends BaseAdapter {

    public enum ItemStyle {
        SIMPLE_LIST_ITEM,
        IMAGE_PREFIXED_LIST_ITEM
    }

    /** The columns read from the saved searches table. */
    public static final class SavedSearchColumns {
        public static final String[] PROJECTION = {"guid", "name", "query", "is_business"};
    }

    private static final int QUERY_COLUMN = 2;

    private final Context context;
    private Cursor cursor;
    private final ItemStyle itemStyle;
    private final String header;
    /** The column shown for each row: 1 (name) or 2 (query, for recent searches that have no name). */
    private final int textColumn;
    private String searchString;

    public SearchAdapter(Context context, Cursor cursor, ItemStyle itemStyle, int textColumn) {
        this(context, cursor, itemStyle, null, textColumn);
    }

    public SearchAdapter(Context context, Cursor cursor, ItemStyle itemStyle, String header, int textColumn) {
        this.context = context;
        this.cursor = cursor;
        this.itemStyle = itemStyle;
        this.header = header;
        this.textColumn = textColumn;
    }

    /** The typed text; it is shown in bold where a row contains it. */
    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    /** Shows the rows of the new cursor and closes the old one. */
    public void swapResultCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        if (old != null && old != newCursor && !old.isClosed()) {
            old.close();
        }
        notifyDataSetChanged();
    }

    /** Closes the cursor; the section is empty afterwards. */
    public void release() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    private int headerCount() {
        return header != null ? 1 : 0;
    }

    private int rowCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public int getCount() {
        int rows = rowCount();
        return rows == 0 ? 0 : rows + headerCount();
    }

    @Override
    public Object getItem(int position) {
        int row = position - headerCount();
        if (row < 0 || !cursor.moveToPosition(row)) {
            return null;
        }
        return cursor.getString(QUERY_COLUMN);
    }

    /** True when the row is a note (type 0, a type-ahead result, or 6): its query is the note's guid. */
    public boolean isNote(int position) {
        int row = position - headerCount();
        if (row < 0 || !cursor.moveToPosition(row)) {
            return false;
        }
        int type = cursor.getInt(0);
        return type == 0 || type == 6;
    }

    /**
     * The search a row runs: a tag (type 2) or notebook (3, or 5 shared) suggestion by its name, in the tag:"name"
     * and notebook:"name" forms that the search list looks up (its query is the guid); else the row's query.
     */
    public String getSearch(int position) {
        String query = (String) getItem(position);
        if (query == null) {
            return null;
        }
        int type = cursor.getInt(0);
        return type == 2 ? "tag:\"" + cursor.getString(1) + "\""
                : type == 3 || type == 5 ? "notebook:\"" + cursor.getString(1) + "\"" : query;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return position >= headerCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        int row = position - headerCount();
        if (row < 0) {
            view.setText(header);
            view.setTypeface(Typeface.DEFAULT_BOLD);
            return view;
        }
        cursor.moveToPosition(row);
        String text = cursor.getString(textColumn);
        view.setText(highlight(text));
        if (itemStyle == ItemStyle.IMAGE_PREFIXED_LIST_ITEM) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.redesign_vd_shortcut_search, 0, 0, 0);
        }
        return view;
    }

    private CharSequence highlight(String text) {
        if (text == null || TextUtils.isEmpty(searchString)) {
            return text;
        }
        int start = text.toLowerCase(Locale.getDefault()).indexOf(searchString.toLowerCase(Locale.getDefault()));
        if (start < 0) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new StyleSpan(Typeface.BOLD), start, start + searchString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}

package com.evernote.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.TreeMap;

/**
 * A list adapter made of sections, each an adapter of its own, shown one after another in the
 * order of their section numbers. A section is found again by the key it was added under. Any
 * change in a section reloads the whole list and reports the new item count.
 */
public class ConcatenatedAdapter extends BaseAdapter {

    /** Told the item count after each change. */
    public interface CountListener {
        void onCountResult(int count);
    }

    protected final Context context;

    private final TreeMap<Integer, Section> sections = new TreeMap<>();
    @Nullable
    private CountListener countListener;

    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public ConcatenatedAdapter(Context context) {
        this.context = context;
    }

    /** Puts the adapter at section number index, in place of the section already there. */
    public void addAdapter(int index, String key, Adapter adapter) {
        Section old = sections.put(index, new Section(key, adapter));
        if (old != null) {
            old.adapter.unregisterDataSetObserver(sectionObserver);
        }
        adapter.registerDataSetObserver(sectionObserver);
        notifyDataSetChanged();
    }

    /** The section added under the key, or null. */
    @Nullable
    public Adapter getSection(String key) {
        for (Section section : sections.values()) {
            if (section.key.equals(key)) {
                return section.adapter;
            }
        }
        return null;
    }

    /** The key of the section that shows the item at the position, or null past the end. */
    @Nullable
    public String getAdapterKey(int position) {
        for (Section section : sections.values()) {
            int count = section.adapter.getCount();
            if (position >= 0 && position < count) {
                return section.key;
            }
            position -= count;
        }
        return null;
    }

    public void setCountListener(@Nullable CountListener countListener) {
        this.countListener = countListener;
        if (countListener != null) {
            countListener.onCountResult(getCount());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (countListener != null) {
            countListener.onCountResult(getCount());
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += section.adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections.values()) {
            int count = section.adapter.getCount();
            if (position < count) {
                return section.adapter.getItem(position);
            }
            position -= count;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sections can come and go after the list took this adapter, so their views are not recycled
     * across sections.
     */
    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Section section : sections.values()) {
            int count = section.adapter.getCount();
            if (position < count) {
                return !(section.adapter instanceof ListAdapter) || ((ListAdapter) section.adapter).isEnabled(position);
            }
            position -= count;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Map.Entry<Integer, Section> entry : sections.entrySet()) {
            Adapter adapter = entry.getValue().adapter;
            int count = adapter.getCount();
            if (position < count) {
                return adapter.getView(position, convertView, parent);
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("No item at position " + position);
    }

    private static final class Section {
        final String key;
        final Adapter adapter;

        Section(String key, Adapter adapter) {
            this.key = key;
            this.adapter = adapter;
        }
    }
}

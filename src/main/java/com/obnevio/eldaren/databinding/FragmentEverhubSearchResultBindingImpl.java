/*
 * Finds the tab layout and the pager by id and hands them to the base binding. One dirty bit, 0x1,
 * marks a pending full rebind until executeBindings clears it.
 */
package com.obnevio.eldaren.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.evernote.ui.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.eldaren.R;

/**
 * No variables; the tabs and pager are found by id.
 */
public class FragmentEverhubSearchResultBindingImpl extends FragmentEverhubSearchResultBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // tab_layout takes slot 1 and view_pager slot 2. Slot 0 is the LinearLayout root, for
        // three slots in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tab_layout, 1);
        sViewsWithIds.put(R.id.view_pager, 2);
    }

    private long mDirtyFlags = -1;

    public FragmentEverhubSearchResultBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private FragmentEverhubSearchResultBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the slot table, so a view of another type under either id fails here
        // with a ClassCastException.
        super(bindingComponent, root, 0, (TabLayout) bindings[1], (CustomViewPager) bindings[2]);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Called last, so the rebind is requested only after the base fields are set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings clears the bit.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}

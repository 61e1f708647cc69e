/*
 * Finds the four home page views by id through mapBindings and passes them to the base binding.
 * One dirty bit, 0x1, marks a pending full rebind; invalidateAll sets it and executeBindings
 * clears it.
 */
package com.obnevio.eldaren.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevio.eldaren.R;

/**
 * everhub_homepage has no variables; the views are found by id.
 */
public class EverhubHomepageBindingImpl extends EverhubHomepageBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // These ids take slots 1 to 4. The constructor reads slot 3 as all_channel, 4 as red_dot,
        // 2 as tags and 1 as tags_header, matching the base constructor's parameter order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tags_header, 1);
        sViewsWithIds.put(R.id.tags, 2);
        sViewsWithIds.put(R.id.all_channel, 3);
        sViewsWithIds.put(R.id.red_dot, 4);
    }

    /**
     * All bits are set until the constructor's invalidateAll stores 0x1, so hasPendingBindings is
     * true from creation.
     */
    private long mDirtyFlags = -1;

    public EverhubHomepageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private EverhubHomepageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[3], (View) bindings[4], (RecyclerView) bindings[2], (TextView) bindings[1]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Runs last, so the rebind is requested only after the views are assigned.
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
        // Reading and clearing under the same lock keeps a bit set by invalidateAll on another
        // thread from being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}

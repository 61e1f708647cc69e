/*
 * The concrete binding for layout_activity_bind_sample. Its constructor collects the six views
 * with ids through mapBindings and hands them to the abstract parent. Because the layout has no
 * expressions, the rebind cycle only sets and clears a dirty flag. invalidateAll,
 * hasPendingBindings and executeBindings share mDirtyFlags and lock on the binding object when
 * they touch it.
 */
package com.obnevio.bindmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.obnevio.eldaren.R;

/**
 * No variables; every view is found by id.
 */
public class LayoutActivityBindSampleBindingImpl extends LayoutActivityBindSampleBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Maps each view id to its slot in the bindings array; slot 0 holds the root view, as the
        // constructor's cast of bindings[0] shows.
        sViewsWithIds.put(R.id.close_layout, 1);
        sViewsWithIds.put(R.id.content_layout, 2);
        sViewsWithIds.put(R.id.back_image, 3);
        sViewsWithIds.put(R.id.finish_button, 4);
        sViewsWithIds.put(R.id.frame_layout, 5);
        sViewsWithIds.put(R.id.container_bind, 6);
    }

    /**
     * Starts at -1, with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll sets it to 0x1.
     */
    private long mDirtyFlags = -1;

    public LayoutActivityBindSampleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots hold the root plus the six views with ids; the count is the highest index in
        // sViewsWithIds, 6, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private LayoutActivityBindSampleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (FrameLayout) bindings[1], (LinearLayout) bindings[2], (ImageView) bindings[3], (TextView) bindings[4], (FrameLayout) bindings[5], (FrameLayout) bindings[6]);
        ((FrameLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind; the pass that follows only clears the
        // flag.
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
        // The layout declares no variables, so nothing is stored and every id returns true.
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
            // Takes and clears the dirty bits under the lock, then binds nothing, since no view
            // carries an expression.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}

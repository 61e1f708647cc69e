/*
 * Binds one channel row. mapBindings finds the channel text, the dot and the add/remove image by
 * id, and the constructor hands them to the base binding. A single flags word then tracks pending
 * work: bit 0x1 marks a new addRemoveEnabled value and 0x2 a full rebind. setAddRemoveEnabled sets
 * the first bit, invalidateAll sets the second, and executeBindings clears both.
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
import com.obnevio.eldaren.R;

/**
 * The row has no binding expressions: the views are found by id and addRemoveEnabled is only held.
 */
public class EverhubChannelItemLayoutBindingImpl extends EverhubChannelItemLayoutBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Index 0 of the bindings array is the root, and these ids take indices 1 to 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_channel, 1);
        sViewsWithIds.put(R.id.iv_dot, 2);
        sViewsWithIds.put(R.id.remove_add, 3);
    }

    /**
     * Starts with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll replaces the value with 0x2.
     */
    private long mDirtyFlags = -1;

    public EverhubChannelItemLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings is asked for four slots: the root plus the three views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private EverhubChannelItemLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the base constructor: slot 2 (iv_dot) and slot 3 (remove_add) are the
        // two images, and slot 1 (tv_channel) is the text.
        super(bindingComponent, root, 0, (ImageView) bindings[2], (ImageView) bindings[3], (TextView) bindings[1]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        // Any id other than 3 returns false, so the caller knows this layout lacks that variable.
        // A value that is not a Boolean fails the cast for id 3.
        if (3 == variableId) {
            setAddRemoveEnabled((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setAddRemoveEnabled(@Nullable Boolean addRemoveEnabled) {
        this.mAddRemoveEnabled = addRemoveEnabled;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 3 as setVariable, so listeners on this binding learn that the property
        // changed.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and zeroing under one lock means a bit set by another thread is either taken
        // here or kept for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}

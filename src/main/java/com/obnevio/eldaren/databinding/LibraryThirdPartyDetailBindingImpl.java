/*
 * Finds the detail screen's views by id and hands them to LibraryThirdPartyDetailBinding. The
 * public constructor maps the inflated hierarchy into a nine-slot array using sViewsWithIds, and
 * the private one casts each slot to its field. The rebind cycle (invalidateAll,
 * hasPendingBindings, executeBindings) shares the single mDirtyFlags word but never has data to
 * apply.
 */
package com.obnevio.eldaren.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.obnevio.eldaren.R;

/**
 * No variables; the views are found by id.
 */
public class LibraryThirdPartyDetailBindingImpl extends LibraryThirdPartyDetailBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root,
        // so the eight views take slots 1 to 8, matching the casts in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_complete, 1);
        sViewsWithIds.put(R.id.iv_material, 2);
        sViewsWithIds.put(R.id.tv_material_title, 3);
        sViewsWithIds.put(R.id.tv_spec, 4);
        sViewsWithIds.put(R.id.tv_size, 5);
        sViewsWithIds.put(R.id.tv_protocol, 6);
        sViewsWithIds.put(R.id.save_to_note, 7);
        sViewsWithIds.put(R.id.save_to_library, 8);
    }

    /**
     * Starts at -1 (every bit set), so hasPendingBindings is true until the first executeBindings
     * clears it. Afterwards invalidateAll only ever sets 0x1.
     */
    private long mDirtyFlags = -1;

    public LibraryThirdPartyDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root LinearLayout at 0 plus the eight ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private LibraryThirdPartyDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast in the base constructor's parameter order, not in slot order. For
        // example, tvComplete comes from slot 1 but is the fourth view argument, and tvSpec comes
        // from slot 4 but is the last.
        super(bindingComponent, root, 0, (ImageView) bindings[2], (TextView) bindings[8], (TextView) bindings[7], (TextView) bindings[1], (TextView) bindings[3], (TextView) bindings[6], (TextView) bindings[5], (TextView) bindings[4]);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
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
        // With no variables in the layout, the value is dropped and true is returned for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 nothing is registered, so there is no field change to
        // react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing the flags under the same lock as invalidateAll keeps a concurrent
        // invalidation from being half-seen. The copied flags go unused because there is nothing
        // to bind.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}

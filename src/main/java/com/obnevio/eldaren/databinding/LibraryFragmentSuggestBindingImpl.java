/*
 * Finds the eight suggested-library views by id and passes them to the base binding in its
 * parameter order. It stores a LibraryViewModel given through setModel or setVariable. Bit 0x1
 * marks a new model and 0x2 a full rebind; executeBindings clears both without writing to any
 * view.
 */
package com.obnevio.eldaren.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevio.eldaren.R;
import com.obnevio.library.viewmodel.LibraryViewModel;

/**
 * library_fragment_suggest has no binding expressions: the views are found by id and the view model is only held.
 */
public class LibraryFragmentSuggestBindingImpl extends LibraryFragmentSuggestBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 4 are the filters, 5 the list, and 6 to 8 the progress, error and empty
        // views. The constructor reorders them; for example, slot 8 becomes emptyLayout, the first
        // view parameter of the base.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.library_graphical, 1);
        sViewsWithIds.put(R.id.library_orientation, 2);
        sViewsWithIds.put(R.id.library_color, 3);
        sViewsWithIds.put(R.id.library_asset_format, 4);
        sViewsWithIds.put(R.id.rv_water_fall, 5);
        sViewsWithIds.put(R.id.loading_progress, 6);
        sViewsWithIds.put(R.id.error_layout, 7);
        sViewsWithIds.put(R.id.empty_layout, 8);
    }

    /**
     * All bits are set until invalidateAll stores 0x2.
     */
    private long mDirtyFlags = -1;

    public LibraryFragmentSuggestBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the LinearLayout root plus the eight views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private LibraryFragmentSuggestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (View) bindings[8], (LinearLayout) bindings[7], (TextView) bindings[4], (TextView) bindings[3], (TextView) bindings[1], (TextView) bindings[2], (ProgressBar) bindings[6], (RecyclerView) bindings[5]);
        ((LinearLayout) bindings[0]).setTag(null);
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
        // Id 5 is the model, and any other id returns false. A value that is not a
        // LibraryViewModel fails the cast.
        if (5 == variableId) {
            setModel((LibraryViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable LibraryViewModel model) {
        this.mModel = model;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 5, so observers of this binding learn that the model changed.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taken under the lock, so a setModel bit set meanwhile is either cleared here or kept for
        // the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}

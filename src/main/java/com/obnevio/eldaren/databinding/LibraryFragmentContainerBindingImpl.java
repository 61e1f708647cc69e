/*
 * Connects the two library tabs to a LibraryContainerFragment. executeBindings reads the
 * fragment's selected-tab LiveData, observes it as local field 0, and marks the matching tab
 * selected, while one shared listener forwards clicks. setFragment, a LiveData change reported to
 * onFieldChange, and invalidateAll each set a dirty bit and lead to a rebind. executeBindings
 * takes and clears the bits under the lock, then does only the work they call for.
 */
package com.obnevio.eldaren.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.MutableLiveData;
import com.obnevio.library.LibraryContainerFragment;

/**
 * Tabs 1 (my library) and 2 (suggested) are the views tagged binding_1 and binding_2. Both send clicks to
 * fragment.onTabClick; each is selected while fragment.getSelectedTab() holds its number. Bit 0x1 marks a new selected
 * tab value, 0x2 a new fragment, 0x4 a full rebind.
 */
public class LibraryFragmentContainerBindingImpl extends LibraryFragmentContainerBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = null;
    }

    private long mDirtyFlags = -1;

    public LibraryFragmentContainerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root at 0 and the two tagged tabs at 1 and 2. With a null id table,
        // views are found only by tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private LibraryFragmentContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is reserved for the selected-tab LiveData, which executeBindings
        // registers at index 0.
        super(bindingComponent, root, 1, (TextView) bindings[1], (TextView) bindings[2]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.libraryContainerMyLibrary.setTag(null);
        this.libraryContainerSuggestLibrary.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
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
        if (1 == variableId) {
            setFragment((LibraryContainerFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setFragment(@Nullable LibraryContainerFragment fragment) {
        this.mFragment = fragment;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Index 0 is the selected-tab LiveData. A change sets bit 0x1, and returning true makes
        // the base request a rebind.
        if (localFieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads mFragment on each click, so setting a new fragment needs no new listener. Clicks made
     * before any fragment is set are dropped.
     */
    private final View.OnClickListener tabClickListener = v -> {
        LibraryContainerFragment fragment = mFragment;
        if (fragment != null) {
            fragment.onTabClick(v);
        }
    };

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LibraryContainerFragment fragment = mFragment;
        MutableLiveData<Integer> selectedTab = null;
        Integer tab = null;
        // The 0x7 mask covers all three bits, so a new fragment, a new tab value or a full rebind
        // each recompute the selection.
        if ((dirtyFlags & 0x7L) != 0) {
            if (fragment != null) {
                selectedTab = fragment.getSelectedTab();
            }
            // Registering a null LiveData drops any earlier one, for example when the fragment is
            // cleared. Value updates arrive only while the binding has a lifecycle owner.
            updateLiveDataRegistration(0, selectedTab);
            if (selectedTab != null) {
                tab = selectedTab.getValue();
            }
            // For example, a value of 2 selects only the suggested tab, and a null value or
            // fragment leaves both tabs unselected. The null test comes first, so a null Integer
            // is never unboxed.
            libraryContainerMyLibrary.setSelected(tab != null && tab == 1);
            libraryContainerSuggestLibrary.setSelected(tab != null && tab == 2);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Listeners are set only on a full rebind, because the listener itself looks up the
            // current fragment.
            libraryContainerMyLibrary.setOnClickListener(tabClickListener);
            libraryContainerSuggestLibrary.setOnClickListener(tabClickListener);
        }
    }
}

/*
 * Concrete binding for everhub_channel. The constructor maps the layout into an array of views,
 * hands slots 1 to 9 to the base class and tags the root so the binding can be found from it.
 * setVariable accepts only variable id 6, which goes to setViewModel; the model is stored, the
 * dirty bit set and a rebind requested. executeBindings only clears the dirty flags, since no view
 * depends on the model.
 */
package com.obnevio.eldaren.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obnevio.discoveryinxiang.viewmodel.ChannelViewModel;
import com.obnevio.eldaren.R;

/**
 * everhub_channel has no binding expressions: the views are found by id and the view model is only held.
 */
public class EverhubChannelBindingImpl extends EverhubChannelBinding {

    /**
     * Each view id maps to its slot in the bindings array; slot 0 is the root, so 9 ids plus the
     * root fill the 10 slots mapBindings is asked for.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.empty_group, 1);
        sViewsWithIds.put(R.id.tv_empty_title, 2);
        sViewsWithIds.put(R.id.net_error_img, 3);
        sViewsWithIds.put(R.id.layout_empty_container, 4);
        sViewsWithIds.put(R.id.feeds_rv, 5);
        sViewsWithIds.put(R.id.empty_text, 6);
        sViewsWithIds.put(R.id.tv_net_error_tip, 7);
        sViewsWithIds.put(R.id.net_error_group, 8);
        sViewsWithIds.put(R.id.swipe_refresh_layout, 9);
    }

    /**
     * -1 sets every bit, so a new binding counts as pending until its first executeBindings.
     */
    private long mDirtyFlags = -1;

    public EverhubChannelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private EverhubChannelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields are passed, so no observable field is watched; the slots are cast in the
        // order of the base constructor.
        super(bindingComponent, root, 0, (Group) bindings[1], (TextView) bindings[2], (ImageView) bindings[3], (ConstraintLayout) bindings[4], (RecyclerView) bindings[5], (TextView) bindings[6], (TextView) bindings[7], (Group) bindings[8], (SwipeRefreshLayout) bindings[9]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Links the root view to this binding, so the binding can be looked up from its view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so this replaces any bit set earlier, including 0x1 from
            // setViewModel.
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
        // Any other id returns false, telling the caller this binding has no such variable.
        if (6 == variableId) {
            setViewModel((ChannelViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ChannelViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners of property 6 hear of the change, then a rebind is scheduled.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so a field change never calls for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are read and cleared under the same lock the setters use, so a bit set at
            // the same moment is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}

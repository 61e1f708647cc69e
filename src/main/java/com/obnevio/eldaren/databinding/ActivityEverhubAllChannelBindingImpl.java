/*
 * Binds the activity_everhub_all_channel layout to an AllChannelViewModel through three click
 * listeners that call into the view model. The constructor maps the layout's views into a
 * sixteen-slot array, hands them to the base class and calls invalidateAll, which sets dirty bit 4
 * and requests a rebind. executeBindings then attaches the listeners once. Clicks arrive in
 * onClick with an action id and go to whatever view model is set at that moment, so setViewModel
 * only stores the model and marks bit 1.
 */
package com.obnevio.eldaren.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.discoveryinxiang.viewmodel.AllChannelViewModel;
import com.obnevio.eldaren.R;

import callback.ActionClickListener;

public class ActivityEverhubAllChannelBindingImpl extends ActivityEverhubAllChannelBinding implements ActionClickListener.ActionClickCallback {

    /**
     * Maps layout view ids to slots 4 to 15 of the bindings array. For example R.id.net_error
     * fills slot 14, which the constructor casts to Group and passes as the net error group.
     */
    @Nullable
    private static final SparseIntArray viewIdMap;
    /**
     * Bit 1 marks a new view model and bit 4 a pending full rebind. Reads and writes synchronize
     * on this.
     */
    private long dirtyFlags;
    private final View.OnClickListener editClickListener;
    private final View.OnClickListener backClickListener;
    private final View.OnClickListener doneClickListener;
    @NonNull
    private final ConstraintLayout rootLayout;

    @Override // com.obnevio.eldaren.databinding.ActivityEverhubAllChannelBinding
    public void setViewModel(@Nullable AllChannelViewModel bindViewModel) {
        this.viewModel = bindViewModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Returns true for each variable id this binding accepts: 6 sets the view model, and 2 only
     * unboxes the value as a Boolean without storing it, so a null or non-Boolean value for id 2
     * throws. Any other id returns false.
     */
    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int bindType, @Nullable Object bindEditMode) {
        boolean bindViewModel;
        if (6 == bindType) {
            bindViewModel = true;
            setViewModel((AllChannelViewModel) bindEditMode);
        } else {
            bindViewModel = false;
            if (2 == bindType) {
                ((Boolean) bindEditMode).booleanValue();
                bindViewModel = true;
            }
        }
        return bindViewModel;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public ActivityEverhubAllChannelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(
                bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, (ViewDataBinding.IncludedLayouts) null, viewIdMap)
        );
    }

    private ActivityEverhubAllChannelBindingImpl(
        DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 0 to 3 have no entry in viewIdMap: 0 is the outer root, 1 the inner
        // ConstraintLayout kept as rootLayout, 2 the done text and 3 the edit text. If a cast
        // disagrees with the layout's view type, it throws ClassCastException.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[8], (NestedScrollView) bindings[5], (Group) bindings[14], (TextView) bindings[3], (TextView) bindings[15], (RecyclerView) bindings[9], (RecyclerView) bindings[12], (TextView) bindings[7], (TextView) bindings[2], (TextView) bindings[6], (TextView) bindings[10], (TextView) bindings[11], (TextView) bindings[13], (TextView) bindings[4]);
        Object[] bindingIds = null;
        this.dirtyFlags = -1;
        ((ConstraintLayout) bindings[0]).setTag((Object) null);
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[1];
        this.rootLayout = constraintLayout;
        constraintLayout.setTag((Object) null);
        this.editChannelText.setTag((Object) null);
        // bindingIds is null, so this clears the tag like the lines above.
        this.doneText.setTag(bindingIds);
        setRootTag(root);
        // The second argument is the action id that onClick receives: 1 for the rootLayout
        // listener, 2 for done, 3 for edit.
        this.editClickListener = new ActionClickListener(this, 3);
        this.backClickListener = new ActionClickListener(this, 1);
        this.doneClickListener = new ActionClickListener(this, 2);
        invalidateAll();
    }

    /**
     * Routes by action id: 1 calls saveChannels, 2 calls toggleEditMode and 3 calls
     * fetchAllChannelInfo(true), and any other id does nothing. Each path reads the current view
     * model and skips the call while it is null, so clicks before setViewModel are ignored.
     */
    @Override // callback.ActionClickListener.ActionClickCallback
    public final void onClick(int bindAction, View v) {
        if (bindAction != 1) {
            if (bindAction != 2) {
                if (bindAction == 3) {
                    AllChannelViewModel editMode = this.viewModel;
                    if ((editMode != null ? 1 : 0) != 0) {
                        editMode.fetchAllChannelInfo(true);
                        return;
                    }
                    return;
                }
                return;
            }
            AllChannelViewModel editMode2 = this.viewModel;
            if ((editMode2 != null ? 1 : 0) != 0) {
                editMode2.toggleEditMode();
                return;
            }
            return;
        }
        AllChannelViewModel editMode3 = this.viewModel;
        if ((editMode3 != null ? 1 : 0) != 0) {
            editMode3.saveChannels();
        }
    }

    /**
     * Copies and clears the flags under the lock, so flags set while binding wait for the next
     * pass. Only bit 4 does work: after construction the flags are 4 and the three listeners are
     * attached. A later setViewModel sets only bit 1 and leaves them as they are, since they read
     * the view model when clicked.
     */
    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlagsLocal;
        synchronized (this) {
            dirtyFlagsLocal = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlagsLocal & 4) != 0) {
            this.rootLayout.setOnClickListener(this.backClickListener);
            this.editChannelText.setOnClickListener(this.editClickListener);
            this.doneText.setOnClickListener(this.doneClickListener);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(R.id.tv_title, 4);
        sparseIntArray.put(R.id.everhub_channel, 5);
        sparseIntArray.put(R.id.tv_my_channel, 6);
        sparseIntArray.put(R.id.tv_drag_tip, 7);
        sparseIntArray.put(R.id.channel, 8);
        sparseIntArray.put(R.id.rcv_my_channel, 9);
        sparseIntArray.put(R.id.tv_my_empty, 10);
        sparseIntArray.put(R.id.tv_other_channel, 11);
        sparseIntArray.put(R.id.rcv_other_channel, 12);
        sparseIntArray.put(R.id.tv_other_empty, 13);
        sparseIntArray.put(R.id.net_error, 14);
        sparseIntArray.put(R.id.net_error_desc, 15);
    }
}

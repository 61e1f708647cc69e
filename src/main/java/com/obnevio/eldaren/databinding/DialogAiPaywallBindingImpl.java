/*
 * Binds the layout behind DialogAiPaywallBinding, which has no variables or observed fields, so
 * its only work is mapping views. The constructor fills an eleven-slot array using viewIdMap and
 * passes slots 1 to 10 to the base in the order its constructor expects. It then clears the root's
 * tag and calls invalidateAll. executeBindings just clears the dirty flag.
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
import androidx.databinding.ViewDataBinding;

import com.evernote.ui.widget.RoundedFrameLayout;
import com.obnevio.eldaren.R;

public class DialogAiPaywallBindingImpl extends DialogAiPaywallBinding {

    @Nullable
    private static final SparseIntArray viewIdMap;
    private long dirtyFlags;

    /**
     * Returns true for any id, so every variable is reported as accepted although its value is not
     * stored.
     */
    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, @Nullable Object obj) {
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object obj, int i) {
        return false;
    }

    public DialogAiPaywallBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(
                bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, (ViewDataBinding.IncludedLayouts) null, viewIdMap)
        );
    }

    private DialogAiPaywallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the base constructor, not slot order: slot 6 (buy) comes first,
        // then slot 1 (close), slot 4 (desc) and so on. A cast that disagrees with the layout's
        // view type throws ClassCastException.
        super(bindingComponent, root, 0, (RoundedFrameLayout) bindings[6], (ImageView) bindings[1], (TextView) bindings[4], (TextView) bindings[5], (ImageView) bindings[7], (ImageView) bindings[2], (TextView) bindings[10], (TextView) bindings[3], (TextView) bindings[9], (TextView) bindings[8]);
        this.dirtyFlags = -1;
        ((ConstraintLayout) bindings[0]).setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * No view depends on a variable, so a rebind only resets the flag, and hasPendingBindings then
     * returns false.
     */
    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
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
        // Slot numbers here must agree with the indices the constructor reads. Slot 0 is the root
        // and has no entry.
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(R.id.close, 1);
        sparseIntArray.put(R.id.logo, 2);
        sparseIntArray.put(R.id.title, 3);
        sparseIntArray.put(R.id.desc, 4);
        sparseIntArray.put(R.id.detail, 5);
        sparseIntArray.put(R.id.buy, 6);
        sparseIntArray.put(R.id.iv_action_logo, 7);
        sparseIntArray.put(R.id.tv_action_title, 8);
        sparseIntArray.put(R.id.tv_action_desc, 9);
        sparseIntArray.put(R.id.other_buy, 10);
    }
}

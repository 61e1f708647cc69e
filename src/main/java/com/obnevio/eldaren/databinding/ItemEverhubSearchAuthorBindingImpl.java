/*
 * Fills the author-row view fields from the inflated layout and does no other binding work. The
 * layout has no variables or observed fields, so a binding pass only clears the dirty mask.
 */
package com.obnevio.eldaren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obnevio.eldaren.R;

public class ItemEverhubSearchAuthorBindingImpl extends ItemEverhubSearchAuthorBinding {

    /**
     * Gives indices 1 to 4 to the four views located by id; index 0 is the root, which is cast and
     * cleared below.
     */
    private static final android.util.SparseIntArray sViewIds;
    
    static {
        sViewIds = new android.util.SparseIntArray();
        sViewIds.put(R.id.iv_avatar, 1);
        sViewIds.put(R.id.tv_name, 2);
        sViewIds.put(R.id.tv_publish_counter, 3);
        sViewIds.put(R.id.tv_followed_counter, 4);
    }
    
    private long valueIN_PROGRESS_MASK = -1L;
    
    public ItemEverhubSearchAuthorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 5, null, sViewIds));
    }
    
    private ItemEverhubSearchAuthorBindingImpl(DataBindingComponent bindingComponent, View root,
                                               Object[] bindings) {
        // Zero local fields because nothing is observed. The casts follow the superclass parameter
        // order, so tv_followed_counter at index 4 is passed second.
        super(bindingComponent, root, 0, (com.evernote.ui.avatar.AvatarImageView) bindings[1],
                (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[2],
                (android.widget.TextView) bindings[3]);
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0])
                .setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only dirty bit, and it makes hasPendingBindings report true until the
            // first pass has run.
            valueIN_PROGRESS_MASK = 0x1L;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (valueIN_PROGRESS_MASK != 0) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is stored; every id returns true.
        boolean variableSet = true;
        return variableSet;
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is ever registered, so no field change reaches this binding.
        return false;
    }

    
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only clears the mask, since there are no bound values to write.
            valueIN_PROGRESS_MASK = 0;
        }
    }
}

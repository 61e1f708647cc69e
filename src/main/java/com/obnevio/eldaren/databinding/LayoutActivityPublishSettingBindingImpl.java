/*
 * Shows two Boolean fields of a PublishSettingsViewModel as on or off icons drawn at the right end
 * of two text views: getCommentPublish drives title and getPublishCollection drives backButton.
 * Changes arrive as bits in valueIN_PROGRESS_MASK from setViewModel, from invalidateAll or from
 * the two ObservableField slots. executeBindings drains the mask, re-reads the affected fields,
 * moves the observers onto them and swaps the drawables. Bits 0x1 and 0x2 belong to slots 0 and 1,
 * 0x4 to a new view model and 0x8 to a full invalidation.
 */
package com.obnevio.eldaren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obnevio.eldaren.BR;
import com.obnevio.eldaren.R;

public class LayoutActivityPublishSettingBindingImpl
        extends LayoutActivityPublishSettingBinding {

    /**
     * Views without binding expressions are found by id at indices 3 to 5; the root sits at 0 and
     * the two bound text views at 1 and 2.
     */
    private static final android.util.SparseIntArray sViewIds;
    
    static {
        sViewIds = new android.util.SparseIntArray();
        sViewIds.put(R.id.tv_title, 3);
        sViewIds.put(R.id.iv_back, 4);
        sViewIds.put(R.id.widget_collector_container, 5);
    }
    
    /**
     * Starts at -1, but the constructor's invalidateAll replaces it with 0x8.
     */
    private long valueIN_PROGRESS_MASK = -1L;
    
    public LayoutActivityPublishSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 6, null, sViewIds));
    }
    
    private LayoutActivityPublishSettingBindingImpl(DataBindingComponent bindingComponent,
                                                    View root, Object[] bindings) {
        // Two observable slots. Following the superclass signature, bindings[4] is ivBack, [2]
        // backButton, [1] title, [3] tvTitle and [5] container.
        super(bindingComponent, root, 2,
                (androidx.appcompat.widget.AppCompatImageView) bindings[4],
                (androidx.appcompat.widget.AppCompatTextView) bindings[2],
                (androidx.appcompat.widget.AppCompatTextView) bindings[1],
                (android.widget.TextView) bindings[3],
                (android.widget.LinearLayout) bindings[5]);
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0])
                .setTag(null);
        // Clears the lookup tags on the two bound text views once mapBindings has found them.
        this.title.setTag(null);
        this.backButton.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is in both group masks (0xd and 0xe), so a full invalidation refreshes both
            // icons. Assigning instead of ORing drops other pending bits without loss.
            valueIN_PROGRESS_MASK = 0x8L;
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
        boolean variableSet = true;
        // Accepts only id 5, the id reported by notifyPropertyChanged in setViewModel; any other
        // id returns false.
        if (5 == variableId) {
            setViewModel((com.obnevio.eldaren.mine.viewmodel.PublishSettingsViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
    
    @Override
    public void setViewModel(@Nullable com.obnevio.eldaren.mine.viewmodel.PublishSettingsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x4 is in both group masks, so a new model re-reads both fields and moves both
            // observers to it.
            valueIN_PROGRESS_MASK |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 holds the comment field and slot 1 the collection field, matching the
        // updateRegistration calls in executeBindings; each slot dirties bit 1 << slot.
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelPreviewWatermarkDisabled(
                        (androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            }
            case 1: {
                return onChangeViewModelPreviewWatermarkEnabled(
                        (androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            }
        }
        return false;
    }
    
    private boolean onChangeViewModelPreviewWatermarkDisabled(
            androidx.databinding.ObservableField<java.lang.Boolean>
                    ViewModelPreviewWatermarkDisabled, int fieldId) {
        // Only a whole-object change (BR._all) of the ObservableField sets 0x1 and asks for a
        // rebind; any other field id is ignored.
        if (fieldId == BR._all) {
            synchronized (this) {
                valueIN_PROGRESS_MASK |= 0x1L;
            }
            return true;
        }
        return false;
    }
    
    private boolean onChangeViewModelPreviewWatermarkEnabled(
            androidx.databinding.ObservableField<java.lang.Boolean>
                    ViewModelPreviewWatermarkEnabled, int fieldId) {
        // Same rule for slot 1, the collection field, which sets 0x2.
        if (fieldId == BR._all) {
            synchronized (this) {
                valueIN_PROGRESS_MASK |= 0x2L;
            }
            return true;
        }
        return false;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the mask under the lock, so a field set during this pass raises a new
        // bit and gets a later pass.
        synchronized (this) {
            dirtyFlags = valueIN_PROGRESS_MASK;
            valueIN_PROGRESS_MASK = 0;
        }
        // With no view model, or with a field that is null or holds null, both values unbox to
        // false and the off icon is shown.
        android.graphics.drawable.Drawable titleDrawableRight = null;
        android.graphics.drawable.Drawable backButtonDrawableRight = null;
        androidx.databinding.ObservableField<java.lang.Boolean>
                viewModelPreviewWatermarkDisabled = null;
        java.lang.Boolean viewModelPreviewWatermarkDisabledGet = null;
        android.content.Context titleGetRootContext = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelPreviewWatermarkDisabledGet =
                false;
        androidx.databinding.ObservableField<java.lang.Boolean>
                viewModelPreviewWatermarkEnabled = null;
        java.lang.Boolean viewModelPreviewWatermarkEnabledGet = null;
        com.obnevio.eldaren.mine.viewmodel.PublishSettingsViewModel viewModel =
                mViewModel;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelPreviewWatermarkEnabledGet =
                false;
        
        // 0xf covers the four bits this binding uses.
        if ((dirtyFlags & 0xfL) != 0) {
            
            // 0xd is 0x1 | 0x4 | 0x8: the comment field's own change, a new model or a full
            // invalidation. For example, a change in the collection field alone gives 0x2, which
            // misses 0xd, so title keeps its drawable.
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // The view model's two switch fields: the comment switch here (title), the
                    // collection switch for backButton, whose click previews the collections.
                    viewModelPreviewWatermarkDisabled =
                            viewModel.getCommentPublish();
                }
                // Moves the slot-0 observer to the current field, or removes it when the field is
                // null, before the value is read.
                updateRegistration(0, viewModelPreviewWatermarkDisabled);
                
                
                if (viewModelPreviewWatermarkDisabled != null) {
                    viewModelPreviewWatermarkDisabledGet =
                            viewModelPreviewWatermarkDisabled.get();
                }
                androidxDatabindingViewDataBindingSafeUnboxViewModelPreviewWatermarkDisabledGet =
                        androidx.databinding.ViewDataBinding.safeUnbox(
                                viewModelPreviewWatermarkDisabledGet);
                if ((dirtyFlags & 0xdL) != 0) {
                    if (androidxDatabindingViewDataBindingSafeUnboxViewModelPreviewWatermarkDisabledGet) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                // Drawables are loaded from the root's Context, so they follow that Context's
                // resources and theme.
                titleGetRootContext = getRoot().getContext();
                titleDrawableRight =
                        androidxDatabindingViewDataBindingSafeUnboxViewModelPreviewWatermarkDisabledGet
                                ? titleGetRootContext.getDrawable(R.drawable.ic_switch_on)
                                : titleGetRootContext.getDrawable(R.drawable.ic_switch_off);
            }
            // 0xe is 0x2 | 0x4 | 0x8: the collection field's own bit plus the two shared bits.
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    viewModelPreviewWatermarkEnabled = viewModel.getPublishCollection();
                }
                updateRegistration(1, viewModelPreviewWatermarkEnabled);
                
                
                if (viewModelPreviewWatermarkEnabled != null) {
                    viewModelPreviewWatermarkEnabledGet =
                            viewModelPreviewWatermarkEnabled.get();
                }
                androidxDatabindingViewDataBindingSafeUnboxViewModelPreviewWatermarkEnabledGet =
                        androidx.databinding.ViewDataBinding.safeUnbox(
                                viewModelPreviewWatermarkEnabledGet);
                if ((dirtyFlags & 0xeL) != 0) {
                    if (androidxDatabindingViewDataBindingSafeUnboxViewModelPreviewWatermarkEnabledGet) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
                // A true value picks ic_switch_on; false or null picks ic_switch_off.
                backButtonDrawableRight =
                        androidxDatabindingViewDataBindingSafeUnboxViewModelPreviewWatermarkEnabledGet
                                ? getRoot().getContext().getDrawable(R.drawable.ic_switch_on)
                                : getRoot().getContext().getDrawable(R.drawable.ic_switch_off);
            }
        }
        // Views are written only under the same masks used to compute their drawables, so an
        // unchanged drawable is never replaced by the null default.
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableRight(this.backButton,
                    backButtonDrawableRight);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableRight(this.title,
                    titleDrawableRight);
        }
    }
}

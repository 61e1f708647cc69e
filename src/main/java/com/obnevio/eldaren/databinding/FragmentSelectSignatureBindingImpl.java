/*
 * Keeps eight views of a signature-selection screen in step with eight LiveData values on a
 * SignatureSelectorViewModel: four switches take Boolean values as their checked state and four
 * text views take String values. Each change first sets a bit in valueIN_PROGRESS_MASK and then
 * requests a rebind; the bit comes from setViewModel, from invalidateAll or from an observed
 * LiveData through onFieldChange. executeBindings later takes and clears the mask, re-reads only
 * the LiveData whose bit group is set, moves the observers onto them and pushes the values into
 * the matching views. The mask is guarded by the binding's own monitor because setters and
 * observers write it while the binding pass drains it.
 */
package com.obnevio.eldaren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obnevio.eldaren.BR;
import com.obnevio.eldaren.R;

public class FragmentSelectSignatureBindingImpl extends FragmentSelectSignatureBinding {

    /**
     * Maps layout ids of views with no binding expression to their slots in the bindings array, so
     * mapBindings places them at indices 9 to 13, after the root at 0 and the eight bound views at
     * 1 to 8.
     */
    private static final android.util.SparseIntArray sViewIds;
    
    static {
        sViewIds = new android.util.SparseIntArray();
        sViewIds.put(R.id.tv_nickname_label, 9);
        sViewIds.put(R.id.tv_create_time_label, 10);
        sViewIds.put(R.id.tv_register_duration_label, 11);
        sViewIds.put(R.id.tv_note_count_label, 12);
        sViewIds.put(R.id.barrier_label, 13);
    }
    
    /**
     * Dirty bits: 0x1 to 0x80 mark the eight LiveData slots 0 to 7, 0x100 marks a new view model
     * and 0x200 marks a full invalidation. The starting value of -1 is replaced by invalidateAll
     * before the constructor returns.
     */
    private long valueIN_PROGRESS_MASK = -1L;
    
    /**
     * mapBindings walks root once and fills a 14-slot array with the root, the tagged views and
     * the views listed in sViewIds; the private constructor then picks the views out of that
     * array.
     */
    public FragmentSelectSignatureBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 14, null, sViewIds));
    }
    
    private FragmentSelectSignatureBindingImpl(DataBindingComponent bindingComponent, View root,
                                               Object[] bindings) {
        // The 8 passed up is the number of observable slots this binding registers, one per
        // LiveData. The array indices are not in ascending order because each cast must line up
        // with the position of the matching superclass constructor parameter. A wrong index puts a
        // view into the wrong field or throws ClassCastException.
        super(bindingComponent, root, 8, (androidx.constraintlayout.widget.Barrier) bindings[13],
                (androidx.appcompat.widget.SwitchCompat) bindings[6], (androidx.appcompat.widget.SwitchCompat) bindings[5],
                (androidx.appcompat.widget.SwitchCompat) bindings[8], (androidx.appcompat.widget.SwitchCompat) bindings[7],
                (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[10],
                (android.widget.TextView) bindings[1], (android.widget.TextView) bindings[9],
                (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[12],
                (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[11]);
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0])
                .setTag(null);
        // The root and the eight bound views carry layout tags only so that mapBindings can find
        // them. Clearing the tags afterwards leaves each view's tag free for other use.
        this.aCloseWatermark.setTag(null);
        this.bOpenWatermark.setTag(null);
        this.cClosePreviewWatermark.setTag(null);
        this.dOpenPreviewWatermark.setTag(null);
        this.eTvCreateTime.setTag(null);
        this.fTvRegisterDate.setTag(null);
        this.gTvRegisterNoteCount.setTag(null);
        this.hTvRegisterTime.setTag(null);
        // Links the binding to root so it can later be looked up from that view.
        this.setRootTag(root);
        // Marks everything dirty and schedules the first pass, so every switch and text gets a
        // value even if no view model is ever set. With no view model, the texts become null and
        // the switches unchecked.
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so any pending bits are dropped. Nothing is lost, because
            // 0x200 is part of every group mask in executeBindings and forces all eight values to
            // be re-read.
            valueIN_PROGRESS_MASK = 0x200L;
        }
        // Schedules executeBindings instead of running it now, so several changes in a row
        // collapse into one pass.
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        // Reports true while any bit is set, until executeBindings clears the mask. The lock is
        // the same one held while the mask is drained.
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
        // Id 5 is the only variable id this binding accepts, and it is the same id that
        // setViewModel reports through notifyPropertyChanged. Any other id returns false so
        // generic callers can tell it was not applied. A value of the wrong type throws
        // ClassCastException here.
        if (5 == variableId) {
            setViewModel((com.evernote.ui.long_image.signature.SignatureSelectorViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
    
    @Override
    public void setViewModel(@Nullable com.evernote.ui.long_image.signature.SignatureSelectorViewModel ViewModel) {
        // The field is written before the bit is set, so a pass started by this bit sees the new
        // view model. Null is allowed: it gives null texts and unchecked switches, and on the next
        // pass the observers on the old model's LiveData are released.
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x100 is in every group mask, so a new view model makes all eight getters run again
            // on the next pass.
            valueIN_PROGRESS_MASK |= 0x100L;
        }
        // Tells property-change listeners on this binding that variable 5 changed, before the
        // rebind is queued.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateLiveDataRegistration in executeBindings,
        // so slot n maps to dirty bit 1 << n. Each cast relies on the slot holding the LiveData
        // type registered there. Unknown slots return false and request no rebind.
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelWatermarkEnabled(
                        (androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            }
            case 1: {
                return onChangeViewModelPreviewWatermarkEnabled(
                        (androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            }
            case 2: {
                return onChangeViewModelNoteCountDesc((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            }
            case 3: {
                return onChangeViewModelPreviewWatermarkDisabled(
                        (androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            }
            case 4: {
                return onChangeViewModelUseDurationDesc((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            }
            case 5: {
                return onChangeViewModelCreateTimeDesc((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            }
            case 6: {
                return onChangeViewModelWatermarkDisabled(
                        (androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            }
            case 7: {
                return onChangeViewModelNickname((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            }
        }
        return false;
    }
    
    /**
     * Slot 0, the watermark-enabled value that drives bOpenWatermark. Only a whole-object change
     * (BR._all) sets 0x1 and returns true, which asks for a rebind; any other field id is ignored.
     */
    private boolean onChangeViewModelWatermarkEnabled(
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelWatermarkEnabled,
            int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                valueIN_PROGRESS_MASK |= 0x1L;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Slot 1 sets bit 0x2 and drives dOpenPreviewWatermark.
     */
    private boolean onChangeViewModelPreviewWatermarkEnabled(
            androidx.lifecycle.MutableLiveData<java.lang.Boolean>
                    ViewModelPreviewWatermarkEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                valueIN_PROGRESS_MASK |= 0x2L;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Slot 2 sets bit 0x4 and drives the text of gTvRegisterNoteCount.
     */
    private boolean onChangeViewModelNoteCountDesc(
            androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelNoteCountDesc,
            int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                valueIN_PROGRESS_MASK |= 0x4L;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Slot 3 sets bit 0x8 and drives cClosePreviewWatermark.
     */
    private boolean onChangeViewModelPreviewWatermarkDisabled(
            androidx.lifecycle.MutableLiveData<java.lang.Boolean>
                    ViewModelPreviewWatermarkDisabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                valueIN_PROGRESS_MASK |= 0x8L;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Slot 4 sets bit 0x10 and drives the text of hTvRegisterTime.
     */
    private boolean onChangeViewModelUseDurationDesc(
            androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelUseDurationDesc,
            int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                valueIN_PROGRESS_MASK |= 0x10L;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Slot 5 sets bit 0x20 and drives the text of eTvCreateTime.
     */
    private boolean onChangeViewModelCreateTimeDesc(
            androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCreateTimeDesc,
            int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                valueIN_PROGRESS_MASK |= 0x20L;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Slot 6 sets bit 0x40 and drives aCloseWatermark.
     */
    private boolean onChangeViewModelWatermarkDisabled(
            androidx.lifecycle.MutableLiveData<java.lang.Boolean>
                    ViewModelWatermarkDisabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                valueIN_PROGRESS_MASK |= 0x40L;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Slot 7 sets bit 0x80 and drives the text of fTvRegisterDate.
     */
    private boolean onChangeViewModelNickname(
            androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelNickname,
            int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                valueIN_PROGRESS_MASK |= 0x80L;
            }
            return true;
        }
        return false;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the mask and clears it in one locked step. A LiveData that changes
        // while this pass runs then sets a fresh bit and gets its own later pass, instead of being
        // lost.
        synchronized (this) {
            dirtyFlags = valueIN_PROGRESS_MASK;
            valueIN_PROGRESS_MASK = 0;
        }
        // Defaults used when the view model or a LiveData is null: false leaves a switch unchecked
        // and null clears a text view.
        boolean viewModelWatermarkEnabled0 = false;
        boolean viewModelPreviewWatermarkEnabled1 = false;
        java.lang.Boolean viewModelWatermarkEnabledGetValue = null;
        java.lang.Boolean viewModelPreviewWatermarkEnabledGetValue = null;
        java.lang.String viewModelNoteCountDesc2 = null;
        java.lang.Boolean viewModelPreviewWatermarkDisabled3 = null;
        java.lang.String viewModelUseDurationDesc4 = null;
        java.lang.String viewModelCreateTimeDesc5 = null;
        java.lang.Boolean viewModelWatermarkDisabled6 = null;
        // Read once into a local so the whole pass works on one view model, even if setViewModel
        // runs meanwhile.
        com.evernote.ui.long_image.signature.SignatureSelectorViewModel viewModel = mViewModel;
        java.lang.String viewModelNickname7 = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelWatermarkEnabled = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean>
                viewModelPreviewWatermarkEnabled = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNoteCountDesc = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelPreviewWatermarkDisabledGet =
                false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean>
                viewModelPreviewWatermarkDisabled = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelUseDurationDesc = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCreateTimeDesc = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelWatermarkDisabledGet = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelWatermarkDisabled = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNickname = null;
        
        // 0x3ff covers all ten bits; with a clear mask nothing is read.
        if ((dirtyFlags & 0x3ffL) != 0) {
            
            // Each group mask is the slot's own bit plus 0x100 and 0x200. For example,
            // setViewModel gives 0x100, which matches all eight groups. A change to slot 0 alone
            // gives 0x001, which matches 0x301 and no other group, so only bOpenWatermark is read
            // and set.
            if ((dirtyFlags & 0x301L) != 0) {
                if (viewModel != null) {
                    viewModelWatermarkEnabled = viewModel.getWatermarkEnabled();
                }
                // Registration comes before getValue and runs even with null. It moves the slot's
                // observer to the current LiveData, or drops it when there is none, so a replaced
                // view model stops reporting into this binding.
                updateLiveDataRegistration(0, viewModelWatermarkEnabled);
                
                
                if (viewModelWatermarkEnabled != null) {
                    viewModelWatermarkEnabledGetValue = viewModelWatermarkEnabled.getValue();
                }
                // safeUnbox turns a null Boolean into false, so an unset LiveData shows as
                // unchecked instead of throwing on unboxing.
                viewModelWatermarkEnabled0 =
                        androidx.databinding.ViewDataBinding.safeUnbox(viewModelWatermarkEnabledGetValue);
            }
            if ((dirtyFlags & 0x302L) != 0) {
                if (viewModel != null) {
                    viewModelPreviewWatermarkEnabled = viewModel.getPreviewWatermarkEnabled();
                }
                updateLiveDataRegistration(1, viewModelPreviewWatermarkEnabled);
                
                
                if (viewModelPreviewWatermarkEnabled != null) {
                    viewModelPreviewWatermarkEnabledGetValue =
                            viewModelPreviewWatermarkEnabled.getValue();
                }
                viewModelPreviewWatermarkEnabled1 = androidx.databinding.ViewDataBinding.safeUnbox(
                        viewModelPreviewWatermarkEnabledGetValue);
            }
            // String values are passed through unchanged, null included, with no unboxing step.
            if ((dirtyFlags & 0x304L) != 0) {
                if (viewModel != null) {
                    viewModelNoteCountDesc = viewModel.getNoteCountDesc();
                }
                updateLiveDataRegistration(2, viewModelNoteCountDesc);
                
                
                if (viewModelNoteCountDesc != null) {
                    viewModelNoteCountDesc2 = viewModelNoteCountDesc.getValue();
                }
            }
            if ((dirtyFlags & 0x308L) != 0) {
                if (viewModel != null) {
                    viewModelPreviewWatermarkDisabled = viewModel.getPreviewWatermarkDisabled();
                }
                updateLiveDataRegistration(3, viewModelPreviewWatermarkDisabled);
                
                
                if (viewModelPreviewWatermarkDisabled != null) {
                    viewModelPreviewWatermarkDisabled3 =
                            viewModelPreviewWatermarkDisabled.getValue();
                }
                androidxDatabindingViewDataBindingSafeUnboxViewModelPreviewWatermarkDisabledGet =
                        androidx.databinding.ViewDataBinding.safeUnbox(
                                viewModelPreviewWatermarkDisabled3);
            }
            if ((dirtyFlags & 0x310L) != 0) {
                if (viewModel != null) {
                    viewModelUseDurationDesc = viewModel.getUseDurationDesc();
                }
                updateLiveDataRegistration(4, viewModelUseDurationDesc);
                
                
                if (viewModelUseDurationDesc != null) {
                    viewModelUseDurationDesc4 = viewModelUseDurationDesc.getValue();
                }
            }
            if ((dirtyFlags & 0x320L) != 0) {
                if (viewModel != null) {
                    viewModelCreateTimeDesc = viewModel.getCreateTimeDesc();
                }
                updateLiveDataRegistration(5, viewModelCreateTimeDesc);
                
                
                if (viewModelCreateTimeDesc != null) {
                    viewModelCreateTimeDesc5 = viewModelCreateTimeDesc.getValue();
                }
            }
            if ((dirtyFlags & 0x340L) != 0) {
                if (viewModel != null) {
                    viewModelWatermarkDisabled = viewModel.getWatermarkDisabled();
                }
                updateLiveDataRegistration(6, viewModelWatermarkDisabled);
                
                
                if (viewModelWatermarkDisabled != null) {
                    viewModelWatermarkDisabled6 = viewModelWatermarkDisabled.getValue();
                }
                androidxDatabindingViewDataBindingSafeUnboxViewModelWatermarkDisabledGet =
                        androidx.databinding.ViewDataBinding.safeUnbox(
                                viewModelWatermarkDisabled6);
            }
            if ((dirtyFlags & 0x380L) != 0) {
                if (viewModel != null) {
                    viewModelNickname = viewModel.getNickname();
                }
                updateLiveDataRegistration(7, viewModelNickname);
                
                
                if (viewModelNickname != null) {
                    viewModelNickname7 = viewModelNickname.getValue();
                }
            }
        }
        // The view writes use the same group masks as the reads, so a view is written only when
        // its value was re-read in this pass. Without that check, the defaults above would
        // overwrite views whose sources did not change.
        if ((dirtyFlags & 0x340L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.aCloseWatermark,
                    androidxDatabindingViewDataBindingSafeUnboxViewModelWatermarkDisabledGet);
        }
        if ((dirtyFlags & 0x301L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.bOpenWatermark,
                    viewModelWatermarkEnabled0);
        }
        if ((dirtyFlags & 0x308L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cClosePreviewWatermark,
                    androidxDatabindingViewDataBindingSafeUnboxViewModelPreviewWatermarkDisabledGet);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.dOpenPreviewWatermark,
                    viewModelPreviewWatermarkEnabled1);
        }
        if ((dirtyFlags & 0x320L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.eTvCreateTime,
                    viewModelCreateTimeDesc5);
        }
        // fTvRegisterDate receives the nickname LiveData. Views are paired with slots by these
        // blocks, not by their names.
        if ((dirtyFlags & 0x380L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fTvRegisterDate,
                    viewModelNickname7);
        }
        if ((dirtyFlags & 0x304L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gTvRegisterNoteCount,
                    viewModelNoteCountDesc2);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hTvRegisterTime,
                    viewModelUseDurationDesc4);
        }
    }
}

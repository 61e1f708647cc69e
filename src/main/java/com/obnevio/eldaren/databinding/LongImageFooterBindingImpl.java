/*
 * Keeps the footer's two description text views in step with the view model's LiveData.
 * setViewModel and the LiveData callbacks in onFieldChange only set bits in mDirtyFlags and ask
 * for a rebind. executeBindings later takes and clears those bits under the same lock, re-reads
 * the view model, moves each LiveData registration to the current instance and writes the current
 * strings. All views come from mapBindings and are passed to LongImageFooterBinding.
 */
package com.obnevio.eldaren.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;
import com.evernote.ui.long_image.signature.SignatureSelectorViewModel;
import com.obnevio.eldaren.R;

/**
 * tvCreateTime (binding_1) shows viewModel.createTimeDesc and tvRegisterDuration (binding_2) viewModel.useDurationDesc.
 * Bits 0x1 and 0x2 mark a change of those two LiveData, 0x4 a new view model and 0x8 a full rebind.
 */
public class LongImageFooterBindingImpl extends LongImageFooterBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 and 2 are not in this table because tvCreateTime and tvRegisterDuration carry
        // bound expressions and are located through their binding tags instead of by id. Slot 0 is
        // the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.card_qrcode, 3);
        sViewsWithIds.put(R.id.iv_qr_code, 4);
        sViewsWithIds.put(R.id.tv_scan_tip, 5);
        sViewsWithIds.put(R.id.tv_qr_code_ever_note, 6);
        sViewsWithIds.put(R.id.tv_claim, 7);
        sViewsWithIds.put(R.id.iv_ever_note, 8);
        sViewsWithIds.put(R.id.tv_ever_note, 9);
        sViewsWithIds.put(R.id.iv_ever_note_small, 10);
        sViewsWithIds.put(R.id.tv_nickname, 11);
        sViewsWithIds.put(R.id.iv_dot, 12);
        sViewsWithIds.put(R.id.tv_note_count, 13);
    }

    /**
     * -1 has every bit set, so all parts count as dirty until the first executeBindings.
     */
    private long mDirtyFlags = -1;

    public LongImageFooterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Fourteen slots: the root at 0, the two bound text views at 1 and 2, and the eleven ids
        // at 3 to 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    private LongImageFooterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 provides registration slot 0 for createTimeDesc and slot 1 for
        // useDurationDesc. These are the localFieldId values seen in onFieldChange and used in
        // executeBindings.
        super(bindingComponent, root, 2, (CardView) bindings[3], (ImageView) bindings[12], (ImageView) bindings[8], (ImageView) bindings[10], (ImageView) bindings[4], (TextView) bindings[7], (TextView) bindings[1], (TextView) bindings[9], (TextView) bindings[11], (TextView) bindings[13], (TextView) bindings[6], (TextView) bindings[2], (TextView) bindings[5]);
        ((LinearLayout) bindings[0]).setTag(null);
        // The tags only served to locate these two views during mapBindings. They are cleared once
        // the views are held in fields.
        this.tvCreateTime.setTag(null);
        this.tvRegisterDuration.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 passes both checks in executeBindings: 0x8 & 0xd and 0x8 & 0xe are both
            // non-zero, so both texts refresh.
            mDirtyFlags = 0x8L;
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
        // 5 is the binding id of viewModel. Any other id is reported as not handled by returning
        // false.
        if (5 == variableId) {
            setViewModel((SignatureSelectorViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SignatureSelectorViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // 0x4 is inside both masks 0xd and 0xe, so a new model refreshes both text views and
            // both LiveData registrations.
            mDirtyFlags |= 0x4L;
        }
        // Notifies callbacks registered on this binding for property id 5, then schedules
        // executeBindings.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for createTimeDesc and 1
        // for useDurationDesc. Returning true makes the base class schedule a rebind, and false
        // ignores the event.
        switch (localFieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            case 1:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags in one synchronized block means a change that arrives
            // while bindings run sets fresh bits and triggers another pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SignatureSelectorViewModel viewModel = mViewModel;
        MutableLiveData<String> createTimeDesc = null;
        String createTime = null;
        MutableLiveData<String> useDurationDesc = null;
        String useDuration = null;
        // 0xd is 0x1 | 0x4 | 0x8: a createTimeDesc change, a new model or a full rebind. For
        // example, if only useDurationDesc changed, the flags are 0x2; since 0x2 & 0xd is 0,
        // tvCreateTime is left untouched.
        if ((dirtyFlags & 0xdL) != 0) {
            if (viewModel != null) {
                createTimeDesc = viewModel.getCreateTimeDesc();
            }
            // Registering the current LiveData in slot 0 moves the observer off a previous model's
            // LiveData. Passing null clears the slot.
            updateLiveDataRegistration(0, createTimeDesc);
            if (createTimeDesc != null) {
                createTime = createTimeDesc.getValue();
            }
            // A null model, a null LiveData or a null value all end here as setText with null.
            TextViewBindingAdapter.setText(tvCreateTime, createTime);
        }
        // 0xe is 0x2 | 0x4 | 0x8: a useDurationDesc change, a new model or a full rebind.
        if ((dirtyFlags & 0xeL) != 0) {
            if (viewModel != null) {
                useDurationDesc = viewModel.getUseDurationDesc();
            }
            updateLiveDataRegistration(1, useDurationDesc);
            if (useDurationDesc != null) {
                useDuration = useDurationDesc.getValue();
            }
            TextViewBindingAdapter.setText(tvRegisterDuration, useDuration);
        }
    }
}

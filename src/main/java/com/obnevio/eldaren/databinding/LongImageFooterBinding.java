/*
 * Gives typed access to the thirteen views of the long-image footer and holds the
 * SignatureSelectorViewModel they are bound to. The constructor stores the views that
 * LongImageFooterBindingImpl finds and casts. setViewModel is left to that subclass, which also
 * marks the binding dirty and schedules the rebind. getViewModel just reads the shared mViewModel
 * field.
 */
package com.obnevio.eldaren.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import com.evernote.ui.long_image.signature.SignatureSelectorViewModel;

/**
 * Views of the long-image footer; tvCreateTime and tvRegisterDuration show the view model's descriptions.
 */
public abstract class LongImageFooterBinding extends ViewDataBinding {
    @NonNull
    public final CardView cardQrcode;
    @NonNull
    public final ImageView ivDot;
    @NonNull
    public final ImageView ivEverNote;
    @NonNull
    public final ImageView ivEverNoteSmall;
    @NonNull
    public final ImageView ivQrCode;
    @NonNull
    public final TextView tvClaim;
    @NonNull
    public final TextView tvCreateTime;
    @NonNull
    public final TextView tvEverNote;
    @NonNull
    public final TextView tvNickname;
    @NonNull
    public final TextView tvNoteCount;
    @NonNull
    public final TextView tvQrCodeEverNote;
    @NonNull
    public final TextView tvRegisterDuration;
    @NonNull
    public final TextView tvScanTip;

    @Bindable
    protected SignatureSelectorViewModel mViewModel;

    /**
     * Receives each view already cast by the subclass and keeps it in its final field.
     * _localFieldCount is 2 from the subclass, one registration slot for each LiveData it
     * observes.
     */
    protected LongImageFooterBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView cardQrcode, ImageView ivDot, ImageView ivEverNote, ImageView ivEverNoteSmall, ImageView ivQrCode, TextView tvClaim, TextView tvCreateTime, TextView tvEverNote, TextView tvNickname, TextView tvNoteCount, TextView tvQrCodeEverNote, TextView tvRegisterDuration, TextView tvScanTip) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardQrcode = cardQrcode;
        this.ivDot = ivDot;
        this.ivEverNote = ivEverNote;
        this.ivEverNoteSmall = ivEverNoteSmall;
        this.ivQrCode = ivQrCode;
        this.tvClaim = tvClaim;
        this.tvCreateTime = tvCreateTime;
        this.tvEverNote = tvEverNote;
        this.tvNickname = tvNickname;
        this.tvNoteCount = tvNoteCount;
        this.tvQrCodeEverNote = tvQrCodeEverNote;
        this.tvRegisterDuration = tvRegisterDuration;
        this.tvScanTip = tvScanTip;
    }

    /**
     * An implementation has to store the model, mark the binding dirty and request a rebind. In
     * LongImageFooterBindingImpl, passing null makes the next rebind set both description texts to
     * null.
     */
    public abstract void setViewModel(@Nullable SignatureSelectorViewModel viewModel);

    @Nullable
    public SignatureSelectorViewModel getViewModel() {
        // Returns null until a model has been set.
        return mViewModel;
    }
}

/*
 * Holds the views of the signature selector screen and the SignatureSelectorViewModel they
 * display, and inflates fragment_select_signature into a binding of this type. A subclass supplies
 * the views through the constructor and implements setViewModel. getViewModel returns whatever
 * mViewModel holds, which is null until a subclass assigns it.
 */
package com.obnevio.eldaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.evernote.ui.long_image.signature.SignatureSelectorViewModel;
import com.obnevio.eldaren.R;

/**
 * Views of fragment_select_signature: four switches and four texts bound to SignatureSelectorViewModel, their labels and
 * the barrier after the labels.
 */
public abstract class FragmentSelectSignatureBinding extends ViewDataBinding {
    @NonNull
    public final Barrier barrierLabel;
    /**
     * The four switch fields are set only from the constructor arguments, so each holds the view
     * the subclass passed in that position.
     */
    @NonNull
    public final SwitchCompat aCloseWatermark;
    @NonNull
    public final SwitchCompat bOpenWatermark;
    @NonNull
    public final SwitchCompat cClosePreviewWatermark;
    @NonNull
    public final SwitchCompat dOpenPreviewWatermark;
    @NonNull
    public final TextView eTvCreateTime;
    @NonNull
    public final TextView tvCreateTimeLabel;
    @NonNull
    public final TextView fTvRegisterDate;
    @NonNull
    public final TextView tvNicknameLabel;
    @NonNull
    public final TextView gTvRegisterNoteCount;
    @NonNull
    public final TextView tvNoteCountLabel;
    @NonNull
    public final TextView hTvRegisterTime;
    @NonNull
    public final TextView tvRegisterDurationLabel;

    @Bindable
    protected SignatureSelectorViewModel mViewModel;

    /**
     * The parameter order, not the names, decides which view ends up in each field. The subclass
     * must pass all thirteen views, the barrier, four switches and eight texts, in exactly this
     * order.
     */
    protected FragmentSelectSignatureBinding(Object _bindingComponent, View _root, int _localFieldCount, Barrier barrierLabel, SwitchCompat aCloseWatermark, SwitchCompat bOpenWatermark, SwitchCompat cClosePreviewWatermark, SwitchCompat dOpenPreviewWatermark, TextView eTvCreateTime, TextView tvCreateTimeLabel, TextView fTvRegisterDate, TextView tvNicknameLabel, TextView gTvRegisterNoteCount, TextView tvNoteCountLabel, TextView hTvRegisterTime, TextView tvRegisterDurationLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.barrierLabel = barrierLabel;
        this.aCloseWatermark = aCloseWatermark;
        this.bOpenWatermark = bOpenWatermark;
        this.cClosePreviewWatermark = cClosePreviewWatermark;
        this.dOpenPreviewWatermark = dOpenPreviewWatermark;
        this.eTvCreateTime = eTvCreateTime;
        this.tvCreateTimeLabel = tvCreateTimeLabel;
        this.fTvRegisterDate = fTvRegisterDate;
        this.tvNicknameLabel = tvNicknameLabel;
        this.gTvRegisterNoteCount = gTvRegisterNoteCount;
        this.tvNoteCountLabel = tvNoteCountLabel;
        this.hTvRegisterTime = hTvRegisterTime;
        this.tvRegisterDurationLabel = tvRegisterDurationLabel;
    }

    public abstract void setViewModel(@Nullable SignatureSelectorViewModel viewModel);

    /**
     * Returns the model last stored in mViewModel, or null before any is stored.
     */
    @Nullable
    public SignatureSelectorViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentSelectSignatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the parent and attachToRoot through; the parent gives the root its layout
        // parameters.
        return ViewDataBinding.<FragmentSelectSignatureBinding>inflateInternal(inflater, R.layout.fragment_select_signature, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}

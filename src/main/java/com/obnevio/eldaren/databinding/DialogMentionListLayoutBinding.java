/*
 * Declares typed view fields and the bindable MentionListViewModel for the
 * dialog_mention_list_layout layout, while a concrete subclass implements setViewModel and the
 * binding work. inflate creates the views and the subclass constructor passes them here, where
 * eight of the nine are stored in final fields. getViewModel returns what setViewModel last
 * stored, or null before any call.
 */
package com.obnevio.eldaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.eldaren.R;
import com.obnevio.supernote.comment.viewmodel.MentionListViewModel;

public abstract class DialogMentionListLayoutBinding extends ViewDataBinding {
    @NonNull
    public final ImageView addContractButton;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final EditText searchInput;
    @NonNull
    public final ProgressBar loadingProgress;
    @NonNull
    public final RecyclerView memberList;
    @NonNull
    public final LinearLayout promptLayout;
    @NonNull
    public final TextView statusDescText;
    @NonNull
    public final ImageView statusIcon;

    /**
     * Set by the subclass's setViewModel and null until then.
     */
    @Bindable
    protected MentionListViewModel viewModel;

    public abstract void setViewModel(@Nullable MentionListViewModel viewModel);

    @Nullable
    public MentionListViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Parameter names differ from field names: bindingAddContractOut becomes addContractButton,
     * bindingIvBack becomes backButton and bindingStatusDesc becomes statusDescText.
     * bindingTvTitle is not stored.
     */
    protected DialogMentionListLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView bindingAddContractOut, EditText bindingSearchInput, ImageView bindingIvBack,
        ProgressBar bindingLoadingProgress, RecyclerView bindingMemberList,
        LinearLayout bindingPromptLayout, TextView bindingStatusDesc, ImageView bindingStatusIcon,
        TextView bindingTvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addContractButton = bindingAddContractOut;
        this.searchInput = bindingSearchInput;
        this.backButton = bindingIvBack;
        this.loadingProgress = bindingLoadingProgress;
        this.memberList = bindingMemberList;
        this.promptLayout = bindingPromptLayout;
        this.statusDescText = bindingStatusDesc;
        this.statusIcon = bindingStatusIcon;
    }

    @NonNull
    public static DialogMentionListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attach false returns a detached root that the caller must place
        // itself.
        return (DialogMentionListLayoutBinding) ViewDataBinding.inflateInternal(
                inflater, R.layout.dialog_mention_list_layout, null, false, DataBindingUtil.getDefaultComponent()
        );
    }
}

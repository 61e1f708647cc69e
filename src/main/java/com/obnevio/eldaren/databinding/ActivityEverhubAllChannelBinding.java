/*
 * Declares the typed view fields and the bindable AllChannelViewModel for the
 * activity_everhub_all_channel layout, while a concrete subclass supplies setViewModel and the
 * binding work. inflate builds the views through ViewDataBinding.inflateInternal, and the subclass
 * constructor hands the views to this constructor, which stores them in final fields for callers
 * to use directly. The view model sits in a protected field that setViewModel writes and
 * getViewModel reads.
 */
package com.obnevio.eldaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.discoveryinxiang.viewmodel.AllChannelViewModel;
import com.obnevio.eldaren.R;

public abstract class ActivityEverhubAllChannelBinding extends ViewDataBinding {
    @NonNull
    public final TextView doneText;
    @NonNull
    public final TextView editChannelText;
    @NonNull
    public final Group netErrorGroup;
    @NonNull
    public final TextView otherEmptyText;
    @NonNull
    public final RecyclerView otherChannelList;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final TextView dragTipText;
    @NonNull
    public final TextView myEmptyText;
    @NonNull
    public final RecyclerView myChannelList;

    /**
     * Written by the subclass in setViewModel and stays null until a view model is set.
     */
    @Bindable
    protected AllChannelViewModel viewModel;

    /**
     * Receives fourteen views in a fixed order and keeps nine in fields, for example
     * bindingTvDragTip becomes dragTipText. bindingLayout, bindingTvNetErrorDesc,
     * bindingTvMyChannel, bindingTvOtherChannel and bindingTvTitle are not stored.
     */
    protected ActivityEverhubAllChannelBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ConstraintLayout bindingLayout, NestedScrollView bindingScrollView, Group bindingNetErrorGroup,
        TextView bindingEditChannelText, TextView bindingTvNetErrorDesc, RecyclerView bindingMyChannelList,
        RecyclerView bindingOtherChannelList, TextView bindingTvDragTip, TextView bindingDoneText,
        TextView bindingTvMyChannel, TextView bindingMyEmptyText, TextView bindingTvOtherChannel,
        TextView bindingOtherEmptyText, TextView bindingTvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.scrollView = bindingScrollView;
        this.netErrorGroup = bindingNetErrorGroup;
        this.editChannelText = bindingEditChannelText;
        this.myChannelList = bindingMyChannelList;
        this.otherChannelList = bindingOtherChannelList;
        this.dragTipText = bindingTvDragTip;
        this.doneText = bindingDoneText;
        this.myEmptyText = bindingMyEmptyText;
        this.otherEmptyText = bindingOtherEmptyText;
    }

    public abstract void setViewModel(@Nullable AllChannelViewModel viewModel);

    @Nullable
    public AllChannelViewModel getViewModel() {
        return viewModel;
    }

    @NonNull
    public static ActivityEverhubAllChannelBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false for attaching, so the returned root is not added to any
        // view group and the caller must place it.
        return (ActivityEverhubAllChannelBinding) ViewDataBinding.inflateInternal(
                inflater, R.layout.activity_everhub_all_channel, null, false, DataBindingUtil.getDefaultComponent()
        );
    }
}

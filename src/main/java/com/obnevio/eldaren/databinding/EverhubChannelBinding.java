/*
 * Declares the typed views and the bindable ChannelViewModel for the everhub_channel layout, while
 * a subclass implements setViewModel and the binding work. inflate builds the views through
 * ViewDataBinding.inflateInternal, and the subclass constructor hands nine views to this
 * constructor, which keeps six in final fields. getViewModel returns the stored model, which stays
 * null until setViewModel assigns it.
 */
package com.obnevio.eldaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obnevio.discoveryinxiang.viewmodel.ChannelViewModel;
import com.obnevio.eldaren.R;

public abstract class EverhubChannelBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView channelList;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final Group emptyGroup;
    @NonNull
    public final TextView emptyText;
    @NonNull
    public final Group errorGroup;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @Bindable
    protected ChannelViewModel viewModel;

    public abstract void setViewModel(@Nullable ChannelViewModel viewModel);

    @Nullable
    public ChannelViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Field names differ from parameter names: bindingLayoutEmptyContainer becomes contentLayout
     * and bindingNetErrorGroup becomes errorGroup. bindingTvEmptyTitle, bindingNetErrorImg and
     * bindingTvNetErrorTip are not kept.
     */
    protected EverhubChannelBinding(Object _bindingComponent, View _root, int _localFieldCount, Group bindingEmptyGroup,
        TextView bindingTvEmptyTitle, ImageView bindingNetErrorImg, ConstraintLayout bindingLayoutEmptyContainer,
        RecyclerView bindingChannelList, TextView bindingEmptyText, TextView bindingTvNetErrorTip,
        Group bindingNetErrorGroup, SwipeRefreshLayout bindingRefreshLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyGroup = bindingEmptyGroup;
        this.contentLayout = bindingLayoutEmptyContainer;
        this.channelList = bindingChannelList;
        this.emptyText = bindingEmptyText;
        this.errorGroup = bindingNetErrorGroup;
        this.refreshLayout = bindingRefreshLayout;
    }

    @NonNull
    public static EverhubChannelBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached root: with a null parent and attach false, the caller adds the
        // returned root to its own hierarchy.
        return (EverhubChannelBinding) ViewDataBinding.inflateInternal(
                inflater, R.layout.everhub_channel, null, false, DataBindingUtil.getDefaultComponent()
        );
    }
}

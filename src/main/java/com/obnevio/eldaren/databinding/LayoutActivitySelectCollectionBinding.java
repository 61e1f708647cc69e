/*
 * Declares the views and the SelectMyCollectionViewModel variable for a collection-picking screen
 * with a refreshable list; the subclass binds the title text and the title click.
 */
package com.obnevio.eldaren.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obnevio.eldaren.mine.viewmodel.SelectMyCollectionViewModel;
import com.obnevio.eldaren.widget.smart_refresh.RefreshHeaderView;

public abstract class LayoutActivitySelectCollectionBinding extends ViewDataBinding {
    
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView titleView;
    /**
     * Written only through the subclass's setViewModel, and read back by getViewModel and by the
     * subclass's click handler.
     */
    @Bindable
    protected SelectMyCollectionViewModel mViewModel;
    @NonNull
    public final View emptyView;
    @NonNull
    public final SmartRefreshLayout refreshLayout;

    /**
     * The argument order must match the subclass call: header, back icon, list, titleView,
     * tvTitle, empty view, refresh layout.
     */
    protected LayoutActivitySelectCollectionBinding(Object _bindingComponent, View _root, int _localFieldCount, RefreshHeaderView headerView, AppCompatImageView ivBack, RecyclerView recyclerView, TextView titleView, TextView tvTitle, View emptyView, SmartRefreshLayout refreshLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.titleView = titleView;
        this.emptyView = emptyView;
        this.refreshLayout = refreshLayout;
    }
    
    /**
     * Abstract so the subclass can mark its dirty bit and request a rebind when it stores the
     * model.
     */
    public abstract void setViewModel(@Nullable SelectMyCollectionViewModel viewModel);

    @Nullable
    public SelectMyCollectionViewModel getViewModel() {
        return mViewModel;
    }
}

/*
 * Abstract binding for one channel row: a dot icon, an add or remove icon and the channel name,
 * set once in the constructor. It also carries one bindable variable, addRemoveEnabled, whose
 * setter the subclass implements.
 */
package com.obnevio.eldaren.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Views of one channel row; addRemoveEnabled is fixed per adapter.
 */
public abstract class EverhubChannelItemLayoutBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivDot;
    @NonNull
    public final ImageView removeAdd;
    @NonNull
    public final TextView tvChannel;

    /**
     * Null until setAddRemoveEnabled runs.
     */
    @Bindable
    protected Boolean mAddRemoveEnabled;

    protected EverhubChannelItemLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivDot, ImageView removeAdd, TextView tvChannel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivDot = ivDot;
        this.removeAdd = removeAdd;
        this.tvChannel = tvChannel;
    }

    /**
     * Being abstract, each subclass decides how storing the flag updates the row.
     */
    public abstract void setAddRemoveEnabled(@Nullable Boolean addRemoveEnabled);

    @Nullable
    public Boolean getAddRemoveEnabled() {
        // Returns null until a value has been set.
        return mAddRemoveEnabled;
    }
}

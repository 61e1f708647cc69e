/*
 * Holds the four views of the home page layout and builds this binding by inflating
 * everhub_homepage.
 */
package com.obnevio.eldaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevio.eldaren.R;

/**
 * Views of the discovery home page: the channel tags, their header, the all-channel button and its red dot.
 */
public abstract class EverhubHomepageBinding extends ViewDataBinding {
    @NonNull
    public final ImageView allChannel;
    @NonNull
    public final View redDot;
    @NonNull
    public final RecyclerView tags;
    @NonNull
    public final TextView tagsHeader;

    /**
     * The subclass passes the views it found by id, and the parameter order decides which field
     * each view fills.
     */
    protected EverhubHomepageBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView allChannel, View redDot, RecyclerView tags, TextView tagsHeader) {
        super(_bindingComponent, _root, _localFieldCount);
        this.allChannel = allChannel;
        this.redDot = redDot;
        this.tags = tags;
        this.tagsHeader = tagsHeader;
    }

    @NonNull
    public static EverhubHomepageBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller adds the root to its own
        // container.
        return ViewDataBinding.<EverhubHomepageBinding>inflateInternal(inflater, R.layout.everhub_homepage, null, false, DataBindingUtil.getDefaultComponent());
    }
}

/*
 * Holds the author search list and inflates fragment_everhub_search_author into a binding of this
 * type.
 */
package com.obnevio.eldaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevio.eldaren.R;

/**
 * The author list of the discovery search.
 */
public abstract class FragmentEverhubSearchAuthorBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * recyclerView is the view the subclass found under the recycler_view id.
     */
    protected FragmentEverhubSearchAuthorBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static FragmentEverhubSearchAuthorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The parent gives the root its layout parameters, and attachToRoot decides whether the
        // root is also added to that parent now.
        return ViewDataBinding.<FragmentEverhubSearchAuthorBinding>inflateInternal(inflater, R.layout.fragment_everhub_search_author, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}

/*
 * Holds the result tab strip and the view pager below it, and inflates
 * fragment_everhub_search_result into this binding.
 */
package com.obnevio.eldaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.evernote.ui.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.eldaren.R;

/**
 * The result tabs of the discovery search and their pager.
 */
public abstract class FragmentEverhubSearchResultBinding extends ViewDataBinding {
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final CustomViewPager viewPager;

    /**
     * The subclass passes tabLayout and viewPager in this order; they are found under the
     * tab_layout and view_pager ids.
     */
    protected FragmentEverhubSearchResultBinding(Object _bindingComponent, View _root, int _localFieldCount, TabLayout tabLayout, CustomViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @NonNull
    public static FragmentEverhubSearchResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The parent gives the root its layout parameters. When attachToRoot is true, the root is
        // also added to that parent.
        return ViewDataBinding.<FragmentEverhubSearchResultBinding>inflateInternal(inflater, R.layout.fragment_everhub_search_result, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}

/*
 * Declares the views and the PublishSettingsViewModel variable for the publish-settings screen;
 * LayoutActivityPublishSettingBindingImpl stores the variable and binds it.
 */
package com.obnevio.eldaren.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obnevio.eldaren.mine.viewmodel.PublishSettingsViewModel;

public abstract class LayoutActivityPublishSettingBinding extends ViewDataBinding {
    
    /**
     * Held here so getViewModel can return it; the subclass writes it in setViewModel and then
     * rebinds.
     */
    @Bindable
    protected PublishSettingsViewModel mViewModel;
    @NonNull
    public final AppCompatTextView backButton;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final AppCompatTextView title;

    /**
     * The argument order matches the call in LayoutActivityPublishSettingBindingImpl: ivBack,
     * backButton, title, tvTitle, then container.
     */
    protected LayoutActivityPublishSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageView ivBack, AppCompatTextView backButton, AppCompatTextView title, TextView tvTitle, LinearLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.container = container;
        this.title = title;
    }
    
    /**
     * Abstract so the subclass can mark its dirty bit and request a rebind along with storing the
     * value.
     */
    public abstract void setViewModel(@Nullable PublishSettingsViewModel viewModel);

    @Nullable
    public PublishSettingsViewModel getViewModel() {
        return mViewModel;
    }
}

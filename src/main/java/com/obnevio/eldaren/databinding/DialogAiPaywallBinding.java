/*
 * Abstract binding for dialog_ai_paywall that exposes its views as public final fields: the buy
 * button container, close icon, logo, action logo and the text views for title, description,
 * detail, action title, action description and other buy options. The subclass finds the views and
 * passes them to the constructor; inflate is the entry point that builds it through the data
 * binding runtime.
 */
package com.obnevio.eldaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.evernote.ui.widget.RoundedFrameLayout;
import com.obnevio.eldaren.R;

/**
 * Views of dialog_ai_paywall; the layout has no variables.
 */
public abstract class DialogAiPaywallBinding extends ViewDataBinding {
    @NonNull
    public final RoundedFrameLayout buy;
    @NonNull
    public final ImageView close;
    @NonNull
    public final TextView desc;
    @NonNull
    public final TextView detail;
    @NonNull
    public final ImageView ivActionLogo;
    @NonNull
    public final ImageView logo;
    @NonNull
    public final TextView otherBuy;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView tvActionDesc;
    @NonNull
    public final TextView tvActionTitle;

    /**
     * The subclass passes in the views it found; each is stored as given and never reassigned.
     */
    protected DialogAiPaywallBinding(Object _bindingComponent, View _root, int _localFieldCount, RoundedFrameLayout buy, ImageView close, TextView desc, TextView detail, ImageView ivActionLogo, ImageView logo, TextView otherBuy, TextView title, TextView tvActionDesc, TextView tvActionTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buy = buy;
        this.close = close;
        this.desc = desc;
        this.detail = detail;
        this.ivActionLogo = ivActionLogo;
        this.logo = logo;
        this.otherBuy = otherBuy;
        this.title = title;
        this.tvActionDesc = tvActionDesc;
        this.tvActionTitle = tvActionTitle;
    }

    @NonNull
    public static DialogAiPaywallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component from DataBindingUtil; with attachToRoot true, root
        // becomes the parent of the inflated layout.
        return ViewDataBinding.<DialogAiPaywallBinding>inflateInternal(inflater, R.layout.dialog_ai_paywall, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}

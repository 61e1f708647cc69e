/*
 * Declares the typed view handles for layout_fragment_mobile_bind, together with the static
 * factories that inflate it. LayoutFragmentMobileBindBindingImpl finds the seven views by id and
 * passes them to the protected constructor, which keeps each one in a final field. The fragment's
 * code then reads the mobile and smsCode inputs and toggles loading and errorText through these
 * fields.
 */
package com.obnevio.bindmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.eldaren.R;

/**
 * layout_fragment_mobile_bind: the bind-mobile form (number, SMS code with its send button, error line, submit, progress and a close button shown in dialog mode).
 */
public abstract class LayoutFragmentMobileBindBinding extends ViewDataBinding {
    @NonNull
    public final ImageView close;

    @NonNull
    public final EditText mobile;

    @NonNull
    public final EditText smsCode;

    @NonNull
    public final TextView sendCode;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final TextView submit;

    @NonNull
    public final ProgressBar loading;

    /**
     * Each view is assigned once, so the handles belong to this inflation only; the subclass
     * passes 0 local fields because nothing in the layout is observed.
     */
    protected LayoutFragmentMobileBindBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView close, EditText mobile, EditText smsCode, TextView sendCode, TextView errorText, TextView submit, ProgressBar loading) {
        super(_bindingComponent, _root, _localFieldCount);
        this.close = close;
        this.mobile = mobile;
        this.smsCode = smsCode;
        this.sendCode = sendCode;
        this.errorText = errorText;
        this.submit = submit;
        this.loading = loading;
    }

    @NonNull
    public static LayoutFragmentMobileBindBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflation goes through ViewDataBinding with the default binding component. When
        // attachToRoot is true the views are added to root; otherwise root only supplies the
        // layout params.
        return ViewDataBinding.<LayoutFragmentMobileBindBinding>inflateInternal(inflater, R.layout.layout_fragment_mobile_bind, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutFragmentMobileBindBinding inflate(@NonNull LayoutInflater inflater) {
        // Works like the three-argument form with no parent and no attaching, so the caller
        // attaches the returned root itself.
        return ViewDataBinding.<LayoutFragmentMobileBindBinding>inflateInternal(inflater, R.layout.layout_fragment_mobile_bind, null, false, DataBindingUtil.getDefaultComponent());
    }
}

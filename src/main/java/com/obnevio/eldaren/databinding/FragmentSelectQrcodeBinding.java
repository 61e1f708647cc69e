/*
 * Inflates fragment_select_qrcode into a binding that exposes no views or variables of its own,
 * only the root from the base class.
 */
package com.obnevio.eldaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.eldaren.R;

/**
 * fragment_select_qrcode binds no views and has no variables.
 */
public abstract class FragmentSelectQrcodeBinding extends ViewDataBinding {

    /**
     * Only the base state is set; the subclass passes zero local fields.
     */
    protected FragmentSelectQrcodeBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static FragmentSelectQrcodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component and passes the parent and attachToRoot through
        // unchanged.
        return ViewDataBinding.<FragmentSelectQrcodeBinding>inflateInternal(inflater, R.layout.fragment_select_qrcode, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}

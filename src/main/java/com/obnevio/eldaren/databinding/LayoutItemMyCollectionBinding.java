package com.obnevio.eldaren.databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * One row of my collection list; only the logo is used as a field.
 */
public abstract class LayoutItemMyCollectionBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivLogo;

    protected LayoutItemMyCollectionBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivLogo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivLogo = ivLogo;
    }
}

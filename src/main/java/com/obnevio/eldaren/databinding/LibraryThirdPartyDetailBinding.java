/*
 * Holds typed references to the eight views of the third-party material detail layout. The
 * abstract class only stores what its constructor receives. LibraryThirdPartyDetailBindingImpl
 * finds the views and passes them in, and the ViewDataBinding base class runs the rebind cycle.
 */
package com.obnevio.eldaren.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the third-party material detail screen; no variables.
 */
public abstract class LibraryThirdPartyDetailBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivMaterial;
    @NonNull
    public final TextView saveToLibrary;
    @NonNull
    public final TextView saveToNote;
    @NonNull
    public final TextView tvComplete;
    @NonNull
    public final TextView tvMaterialTitle;
    @NonNull
    public final TextView tvProtocol;
    @NonNull
    public final TextView tvSize;
    @NonNull
    public final TextView tvSpec;

    /**
     * Each view argument is kept as-is in its final field. _localFieldCount tells ViewDataBinding
     * how many observable slots to track, and the subclass passes 0 because nothing in this layout
     * is observed.
     */
    protected LibraryThirdPartyDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivMaterial, TextView saveToLibrary, TextView saveToNote, TextView tvComplete, TextView tvMaterialTitle, TextView tvProtocol, TextView tvSize, TextView tvSpec) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivMaterial = ivMaterial;
        this.saveToLibrary = saveToLibrary;
        this.saveToNote = saveToNote;
        this.tvComplete = tvComplete;
        this.tvMaterialTitle = tvMaterialTitle;
        this.tvProtocol = tvProtocol;
        this.tvSize = tvSize;
        this.tvSpec = tvSpec;
    }
}

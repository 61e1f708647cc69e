/*
 * Holds the suggested-library views: four filter texts, the waterfall list, and the loading, error
 * and empty layouts. It also holds the LibraryViewModel set on the binding, and inflates
 * library_fragment_suggest into this type.
 */
package com.obnevio.eldaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevio.eldaren.R;
import com.obnevio.library.viewmodel.LibraryViewModel;

/**
 * Views of the suggested library: filters, list and state layouts.
 */
public abstract class LibraryFragmentSuggestBinding extends ViewDataBinding {
    @NonNull
    public final View emptyLayout;
    @NonNull
    public final LinearLayout errorLayout;
    @NonNull
    public final TextView libraryAssetFormat;
    @NonNull
    public final TextView libraryColor;
    @NonNull
    public final TextView libraryGraphical;
    @NonNull
    public final TextView libraryOrientation;
    @NonNull
    public final ProgressBar loadingProgress;
    @NonNull
    public final RecyclerView rvWaterFall;

    @Bindable
    protected LibraryViewModel mModel;

    /**
     * Views are passed in parameter order, empty layout first and list last. The subclass maps
     * each id slot onto this order.
     */
    protected LibraryFragmentSuggestBinding(Object _bindingComponent, View _root, int _localFieldCount, View emptyLayout, LinearLayout errorLayout, TextView libraryAssetFormat, TextView libraryColor, TextView libraryGraphical, TextView libraryOrientation, ProgressBar loadingProgress, RecyclerView rvWaterFall) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyLayout = emptyLayout;
        this.errorLayout = errorLayout;
        this.libraryAssetFormat = libraryAssetFormat;
        this.libraryColor = libraryColor;
        this.libraryGraphical = libraryGraphical;
        this.libraryOrientation = libraryOrientation;
        this.loadingProgress = loadingProgress;
        this.rvWaterFall = rvWaterFall;
    }

    public abstract void setModel(@Nullable LibraryViewModel model);

    /**
     * Returns the model last stored, or null before any is stored.
     */
    @Nullable
    public LibraryViewModel getModel() {
        return mModel;
    }

    @NonNull
    public static LibraryFragmentSuggestBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller places the root itself.
        return ViewDataBinding.<LibraryFragmentSuggestBinding>inflateInternal(inflater, R.layout.library_fragment_suggest, null, false, DataBindingUtil.getDefaultComponent());
    }
}

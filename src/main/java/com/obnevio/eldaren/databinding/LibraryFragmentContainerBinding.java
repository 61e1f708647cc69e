/*
 * Holds the two tab texts of the library container and the LibraryContainerFragment the layout
 * reads, and inflates library_fragment_container into this binding.
 */
package com.obnevio.eldaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.eldaren.R;
import com.obnevio.library.LibraryContainerFragment;

/**
 * The library container: two tabs that report clicks to the fragment and show the selected tab, and the child container.
 */
public abstract class LibraryFragmentContainerBinding extends ViewDataBinding {
    @NonNull
    public final TextView libraryContainerMyLibrary;
    @NonNull
    public final TextView libraryContainerSuggestLibrary;

    @Bindable
    protected LibraryContainerFragment mFragment;

    /**
     * The subclass passes the my-library tab first and the suggested tab second.
     */
    protected LibraryFragmentContainerBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView libraryContainerMyLibrary, TextView libraryContainerSuggestLibrary) {
        super(_bindingComponent, _root, _localFieldCount);
        this.libraryContainerMyLibrary = libraryContainerMyLibrary;
        this.libraryContainerSuggestLibrary = libraryContainerSuggestLibrary;
    }

    public abstract void setFragment(@Nullable LibraryContainerFragment fragment);

    @Nullable
    public LibraryContainerFragment getFragment() {
        return mFragment;
    }

    @NonNull
    public static LibraryFragmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller adds the root to its own
        // container.
        return ViewDataBinding.<LibraryFragmentContainerBinding>inflateInternal(inflater, R.layout.library_fragment_container, null, false, DataBindingUtil.getDefaultComponent());
    }
}

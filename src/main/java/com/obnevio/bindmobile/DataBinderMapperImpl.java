/*
 * Turns a layout id into a binding object for this module's two layouts. Each layout id first goes
 * to a small local number, and the root view's tag must then name the same layout or binding
 * fails. getLayoutId goes the other way, from tag to layout id, and convertBrIdToString gives
 * names to variable ids, with only id 0 known. collectDependencies adds the base adapters mapper.
 */
package com.obnevio.bindmobile;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the bind-mobile module's layouts to their generated bindings.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key.
     */
    private static final int LAYOUT_LAYOUTACTIVITYBINDSAMPLE = 1;

    private static final int LAYOUT_LAYOUTFRAGMENTMOBILEBIND = 2;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_activity_bind_sample, LAYOUT_LAYOUTACTIVITYBINDSAMPLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_fragment_mobile_bind, LAYOUT_LAYOUTFRAGMENTMOBILEBIND);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout id from outside this module gives 0 and falls through to return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case  LAYOUT_LAYOUTACTIVITYBINDSAMPLE: {
                    // The expected tag is "layout/", then the layout name, then "_0". Any other
                    // tag throws an exception that names the tag it received.
                    if ("layout/layout_activity_bind_sample_0".equals(tag)) {
                        return new com.obnevio.bindmobile.databinding.LayoutActivityBindSampleBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_activity_bind_sample is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTFRAGMENTMOBILEBIND: {
                    if ("layout/layout_fragment_mobile_bind_0".equals(tag)) {
                        return new com.obnevio.bindmobile.databinding.LayoutFragmentMobileBindBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_fragment_mobile_bind is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup is made.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is checked, and after that the result is null for every
            // layout id.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag gives 0, the same as a tag that is not in the table.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for any id other than 0.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Nested holder classes fill their tables on first use, when the JVM initializes them.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(1);

        static {
            // Id 0 is named "_all".
            sKeys.put(0, "_all");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

        static {
            // These keys are the same tag strings that getDataBinder checks against.
            sKeys.put("layout/layout_activity_bind_sample_0", R.layout.layout_activity_bind_sample);
            sKeys.put("layout/layout_fragment_mobile_bind_0", R.layout.layout_fragment_mobile_bind);
        }
    }
}

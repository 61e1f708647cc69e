/*
 * Declares the typed view handles for layout_activity_bind_sample and the static factories that
 * inflate it. LayoutActivityBindSampleBindingImpl looks the views up by id and passes them to the
 * protected constructor, which stores each one in a final field. Callers then reach the back
 * image, the finish button and the container_bind frame directly, without calling findViewById.
 */
package com.obnevio.bindmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.eldaren.R;

/**
 * layout_activity_bind_sample: the screen that hosts the bind-mobile fragment in container_bind, with back and close controls.
 */
public abstract class LayoutActivityBindSampleBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout closeLayout;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ImageView backImage;

    @NonNull
    public final TextView finishButton;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final FrameLayout containerBind;

    /**
     * Each view is assigned once to its final field, so the handles keep pointing at the views of
     * this one inflation; the subclass passes 0 for _localFieldCount because the layout observes
     * no fields.
     */
    protected LayoutActivityBindSampleBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout closeLayout, LinearLayout contentLayout, ImageView backImage, TextView finishButton, FrameLayout frameLayout, FrameLayout containerBind) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeLayout = closeLayout;
        this.contentLayout = contentLayout;
        this.backImage = backImage;
        this.finishButton = finishButton;
        this.frameLayout = frameLayout;
        this.containerBind = containerBind;
    }

    @NonNull
    public static LayoutActivityBindSampleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflation goes through ViewDataBinding with the default binding component. When
        // attachToRoot is true the inflated views are added to root; otherwise root only supplies
        // the layout params.
        return ViewDataBinding.<LayoutActivityBindSampleBinding>inflateInternal(inflater, R.layout.layout_activity_bind_sample, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutActivityBindSampleBinding inflate(@NonNull LayoutInflater inflater) {
        // Works like the three-argument form with no parent and no attaching, so the caller must
        // add the returned root view itself.
        return ViewDataBinding.<LayoutActivityBindSampleBinding>inflateInternal(inflater, R.layout.layout_activity_bind_sample, null, false, DataBindingUtil.getDefaultComponent());
    }
}

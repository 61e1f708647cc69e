package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * An image view that keeps the aspect ratio of its image, sizing itself to the picture it loads.
 */
public class AutoFitImageView extends AppCompatImageView {

    public AutoFitImageView(Context context) {
        this(context, null);
    }

    public AutoFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
    }

    /**
     * Loads an image given as a URL or a drawable resource id; the fallback shows while loading
     * and when loading fails.
     */
    public void setImg(Object image, @DrawableRes int fallback) {
        Glide.with(this).load(image).placeholder(fallback).error(fallback).into(this);
    }
}

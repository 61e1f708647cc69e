package com.evernote.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import imageload.ImageDataSource;
import imagetarget.ImageTarget;

/**
 * Glide listener for the drawer's promotion icon. It only logs the load outcome.
 */
class PromotionIconRequestListener
implements RequestListener<Drawable>
{

    PromotionIconRequestListener(HomeDrawerFragment.DrawerAdapter.PromotionHolder holder, HomeDrawerFragment.DrawerAdapter adapter)
    {
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object obj, ImageTarget<Drawable> target, ImageDataSource dataSource, boolean flag)
    {
        HomeDrawerFragment.LOGGER.log("PROMOTION iconURL success", null);
        // Returning false leaves the event unconsumed, so Glide still delivers the drawable to the
        // target.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException exception, Object obj, ImageTarget<Drawable> target, boolean flag)
    {
        HomeDrawerFragment.LOGGER.log("PROMOTION iconURL failed", null);
        // Returning false also leaves the default failure handling in place.
        return false;
    }
}

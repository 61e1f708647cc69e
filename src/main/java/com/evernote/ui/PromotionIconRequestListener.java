/*
 * Glide request listener for a promotion icon load that only logs success or failure through
 * HomeDrawerFragment's logger. Both callbacks return false, so Glide continues with its normal
 * handling: setting the drawable on the target, or the error drawable on failure. The constructor
 * arguments are not kept.
 */
package com.evernote.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

class PromotionIconRequestListener
implements RequestListener<Drawable>
{

    PromotionIconRequestListener(HomeDrawerFragment.DrawerAdapter.PromotionHolder holder, HomeDrawerFragment.DrawerAdapter adapter)
    {
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> target, DataSource dataSource, boolean flag)
    {
        HomeDrawerFragment.LOGGER.infoWithThrowable("PROMOTION iconURL success", null);
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException exception, Object obj, Target<Drawable> target, boolean flag)
    {
        HomeDrawerFragment.LOGGER.infoWithThrowable("PROMOTION iconURL failed", null);
        return false;
    }
}

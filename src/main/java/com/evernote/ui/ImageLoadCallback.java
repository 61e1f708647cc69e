/*
 * Loads the new image with Glide into the view holder's avatar view whenever the user's avatar URL
 * changes, using the request options given at construction. Because Glide is started from that
 * view, the load follows the lifecycle of the screen holding it.
 */
package com.evernote.ui;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.discoveryinxiang.util.UserProfileManager;

class ImageLoadCallback implements UserProfileManager.AvatarListener {
    final HomeDrawerFragment.DrawerAdapter.ViewHolder holder;

    final RequestOptions options;

    ImageLoadCallback(final HomeDrawerFragment.DrawerAdapter adapter, final HomeDrawerFragment.DrawerAdapter.ViewHolder holder,
                      final RequestOptions options) {
        this.holder = holder;
        this.options = options;
    }

    @Override
    public void onAvatarChanged(final String avatarUrl) {
        Glide.with(holder.avatarView).load(avatarUrl).apply(options).into(holder.avatarView);
    }
}

/*
 * Handles the reply-permission response: on success it flips the item's isRepliable and swaps the
 * switch icon using the same locale and dark-theme choice as bind; a failure changes nothing.
 */
package com.obnevio.discoveryinxiang.ui.item;

import com.evernote.util.LocaleUtils;
import com.obnevio.eldaren.R;
import com.obnevio.utils.DarkThemeKt;

import app.download.ResponseCallback;

class ReplyPermissionCallback extends ResponseCallback {
    final ReplyPermissionClickListener listener;

    ReplyPermissionCallback(ReplyPermissionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(int code, String msg) {
    }

    @Override
    public void onSuccess(int code, String msg) {
        // Flipping matches the request, which always asks for the opposite of the current value.
        listener.item.isRepliable = !listener.item.isRepliable;
        listener.holder.commentSwitch.setImageResource(listener.item.isRepliable ?
                (LocaleUtils.isChinese() ? R.drawable.everhub_item_comment_enable : R.drawable.everhub_item_comment_enable_eng)
                : LocaleUtils.isChinese() ? (DarkThemeKt.isDarkTheme() ? R.drawable.everhub_item_comment_disable_dark : R.drawable.everhub_item_comment_disable) :
                (DarkThemeKt.isDarkTheme() ? R.drawable.everhub_item_comment_disable_eng_dark : R.drawable.everhub_item_comment_disable_eng));
    }
}

package com.evernote.ui.avatar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.evernote.client.AbstractAccount;
import com.obnevio.eldaren.R;

/**
 * Round image of a user's avatar, loaded from its url; without a url it shows the default avatar.
 */
public class AvatarImageView extends AppCompatImageView {

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the avatar at the url, cropped to a circle.
     */
    public void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(this).clear(this);
            setImageResource(R.drawable.ic_list_avatar);
            return;
        }
        Glide.with(this)
                .load(url)
                .circleCrop()
                .placeholder(R.drawable.ic_list_avatar)
                .error(R.drawable.ic_list_avatar)
                .into(this);
    }

    /**
     * Cancels any avatar load into this view and clears what it shows.
     */
    public void clearAvatar() {
        Glide.with(this).clear(this);
    }

    /**
     * Shows the avatar of the account's user.
     */
    public void setAccount(AbstractAccount account) {
        loadAvatar(account == null ? null : account.info().getPhotoUrl());
    }
}

/*
 * Declares the view fields for a search-result author row (an avatar and three text views) and a
 * static inflate helper; the subclass fills the fields from the inflated layout.
 */
package com.obnevio.eldaren.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.eldaren.R;

public abstract class ItemEverhubSearchAuthorBinding extends ViewDataBinding {
    
    @NonNull
    public final AvatarImageView ivAvatar;
    @NonNull
    public final TextView tvFollowedCounter;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvPublishCounter;

    /**
     * _localFieldCount is passed straight to ViewDataBinding, and the four final view fields are
     * set once here.
     */
    protected ItemEverhubSearchAuthorBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarImageView ivAvatar, TextView tvFollowedCounter, TextView tvName, TextView tvPublishCounter) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivAvatar = ivAvatar;
        this.tvFollowedCounter = tvFollowedCounter;
        this.tvName = tvName;
        this.tvPublishCounter = tvPublishCounter;
    }
    
    /**
     * Inflates R.layout.item_everhub_search_author through the default DataBindingComponent; when
     * attachToRoot is true, the row is added to root.
     */
    @NonNull
    public static ItemEverhubSearchAuthorBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ItemEverhubSearchAuthorBinding>inflateInternal(inflater, R.layout.item_everhub_search_author, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}

package com.evernote.sharing.profile;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.avatar.AvatarImageView;

/**
 * A row of the profile sharing lists; subclasses look up only the views their row type has, so
 * any of these may stay null.
 */
public class ProfileBaseViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView emailView;
    public TextView primaryText;
    public TextView secondaryText;
    public TextView tertiaryText;
    public TextView footerView;
    public Spinner permissionSpinner;
    public AvatarImageView avatarView;

    public ProfileBaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}

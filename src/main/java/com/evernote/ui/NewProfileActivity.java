package com.evernote.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.mine.viewmodel.UserViewModel;

import logging.TaggedLogger;

/**
 * The user's profile: shows the account's avatar; tapping it picks a new picture, which
 * {@link ProfilePhotoLoadCallback} decodes into {@link #photoBitmap}, and Save uploads it.
 */
public class NewProfileActivity extends EvernoteActivity {

    static final TaggedLogger LOGGER = TaggedLogger.forClass(NewProfileActivity.class);

    private static final int REQUEST_PICK_PHOTO = 1;

    Bitmap photoBitmap;

    boolean photoChanged;

    AvatarImageView avatarView;

    /** Save was tapped while the picked photo was still being decoded. */
    boolean uploadPending;

    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_profile_activity);
        avatarView = findViewById(R.id.new_profile_avatar);
        avatarView.setAccount(getAccount());
        avatarView.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO));
        findViewById(R.id.new_profile_save).setOnClickListener(v -> uploadAvatar());
        updateAvatarViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            photoUri = data.getData();
            photoBitmap = null;
            new GenericAsyncTask<Void>(new ProfilePhotoLoadCallback(this, photoUri)).start();
        }
    }

    void refreshActionBar() {
        invalidateOptionsMenu();
    }

    /** Save shows once a new photo was picked. */
    void updateAvatarViews() {
        findViewById(R.id.new_profile_save).setVisibility(photoChanged ? View.VISIBLE : View.GONE);
    }

    /** Uploads the picked photo; while it is still being decoded, the upload waits for it. */
    void uploadAvatar() {
        if (photoBitmap == null) {
            uploadPending = true;
            return;
        }
        uploadPending = false;
        new ViewModelProvider(this).get(UserViewModel.class).decodeAndUploadAvatar(photoUri);
    }
}

/*
 * Loads a picked photo into a square avatar bitmap and installs it on the profile activity.
 * doInBackground reads the image size first, decodes a subsampled copy, crops the centered square
 * and scales it to the XLARGE avatar size. onResult shows an error toast when loading failed.
 * Given a bitmap, it stores and displays it, marks the photo changed, and starts the upload if one
 * is pending.
 */
package com.evernote.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.ImageLoader;
import com.evernote.util.PhotoRotation;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

class ProfilePhotoLoadCallback
implements AsyncTaskCallback
{
    final NewProfileActivity activity;
    final Uri uri;

    ProfilePhotoLoadCallback(NewProfileActivity newprofileactivity, Uri uri1)
    {
        activity = newprofileactivity;
        uri = uri1;
    }

    @Override
    public void onCancelled()
    {
    }

    @Override
    public void onResult(Exception exception, Object obj)
    {
        Bitmap bitmap;
        bitmap = (Bitmap)obj;
        // A null URI or an unreadable image gives a null bitmap, which is reported here just as an
        // exception is.
        if(exception != null || bitmap == null)
        {
            NewProfileActivity.LOGGER.errorWithThrowable("Error processing photo bitmap", exception);
            ToastUtils.showWithGravity(R.string.pic_upload_error, 1, 0);
        }
        if(bitmap != null)
        {
            activity.photoBitmap = bitmap;
            // The action bar is refreshed only on the first change, since later photos leave
            // photoChanged already true.
            if(!activity.photoChanged)
            {
                activity.photoChanged = true;
                activity.refreshActionBar();
            }
            activity.avatarView.clearAvatar();
            activity.avatarView.setImageBitmap(activity.photoBitmap);
            activity.updateAvatarViews();
            // An upload requested before the bitmap was ready goes ahead now.
            if(activity.uploadPending)
                activity.uploadAvatar();
        }
    }

    @Override
    public Object doInBackground()
        throws Exception
    {
        if(uri == null)
            return null;
        Uri uri1 = PhotoRotation.getOrientedUri(Evernote.getAppContext(), uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills in the image's width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        AssetFileDescriptor descriptor = activity.getContentResolver().openAssetFileDescriptor(uri1, "r");
        try
        {
            BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
        }
        catch(Throwable throwable)
        {
            if(descriptor != null)
                descriptor.close();
            throw throwable;
        }
        descriptor.close();
        AvatarSize avatarsize = AvatarSize.XLARGE;
        // The sample size shrinks the full decode toward the avatar dimensions, so large photos
        // need less memory.
        options.inSampleSize = ImageLoader.calculateInSampleSize(options, avatarsize.getWidthPx(), avatarsize.getHeightPx());
        options.inJustDecodeBounds = false;
        // The first descriptor is closed, so the second decode opens a fresh one. Each pass closes
        // its descriptor on error before rethrowing.
        descriptor = activity.getContentResolver().openAssetFileDescriptor(uri1, "r");
        Bitmap bitmap;
        try
        {
            bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
        }
        catch(Throwable throwable)
        {
            if(descriptor != null)
                descriptor.close();
            throw throwable;
        }
        descriptor.close();
        if(bitmap == null)
            return null;
        // Crop the centered square, then scale it to the avatar size
        int i = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int j;
        int k = 0;
        if(i == bitmap.getWidth())
        {
            // A 300x400 image gives i = 300 and a top offset of 200 - 150 = 50. A 400x300 image
            // gives a left offset of 50 instead.
            j = bitmap.getHeight() / 2 - i / 2;
        } else
        {
            k = bitmap.getWidth() / 2 - i / 2;
            j = 0;
        }
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, k, j, i, i);
        // createBitmap may return the source itself, so it is recycled only when a new bitmap came
        // back. The same holds for the scaled copy below.
        if(bitmap1 != bitmap)
            bitmap.recycle();
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap1, avatarsize.getWidthPx(), avatarsize.getHeightPx(), true);
        if(bitmap2 != bitmap1)
            bitmap1.recycle();
        return bitmap2;
    }
}

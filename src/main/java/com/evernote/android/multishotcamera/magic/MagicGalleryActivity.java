/*
 * Shows the captured images as a grid of square cells built in code, and drives the full-screen
 * pager from it. The adapter reads the images from mImageContainer and their thumbnails from the
 * shared MagicBitmapCache. A tap starts MagicGalleryFullScreenActivity at that position and waits
 * for its result; a long press shares the image file through mFileSharing with a chooser. When the
 * pager returns, the position it hands back scrolls the grid to the image last seen.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;

import app.factory.ShareIntentHelper;
import release.ReleaseType;

/**
 * Grid of the captured images: a tap opens the full-screen pager at that image, a long press shares
 * the image's file. The fields are set by MagicGalleryActivity_MembersInjector.
 */
public class MagicGalleryActivity extends AppCompatActivity {
    private static final int REQUEST_FULL_SCREEN = 1;

    ReleaseType mReleaseType;
    ShareIntentHelper mFileSharing;

    private MagicImageContainer mImageContainer;
    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mImageContainer = MagicImageContainer.create(this);
        super.onCreate(savedInstanceState);

        final BitmapCache<MagicCacheKey, MagicImage> cache = MagicBitmapCache.instance().getCache();
        mGridView = new GridView(this);
        mGridView.setNumColumns(GridView.AUTO_FIT);
        // AUTO_FIT with a third of the screen width gives about three columns: a screen 1080
        // pixels wide makes 360-pixel columns.
        mGridView.setColumnWidth(getResources().getDisplayMetrics().widthPixels / 3);
        mGridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Count, item and the long press all pass false, so the grid's positions match the
                // indexes the tap and the long press use.
                return mImageContainer.getSize(false);
            }

            @Override
            public MagicImage getItem(int position) {
                return mImageContainer.getImage(position, false);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused when it is an ImageView; otherwise a new one is made.
                ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                // Each cell is a square as wide as the grid's column, with the thumbnail cropped
                // to fill it.
                int size = mGridView.getColumnWidth();
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Bitmap bitmap = cache.getBitmap(MagicCacheKey.fromTray(getItem(position)), true);
                imageView.setImageBitmap(bitmap);
                return imageView;
            }
        });
        mGridView.setOnItemClickListener((parent, view, position, id) ->
                startActivityForResult(MagicGalleryFullScreenActivity.create(this, position), REQUEST_FULL_SCREEN));
        mGridView.setOnItemLongClickListener((parent, view, position, id) -> {
            shareImage(mImageContainer.getImage(position, false));
            // Returning true consumes the long press, so it does not also count as a tap that
            // opens the pager.
            return true;
        });
        setContentView(mGridView);
    }

    private void shareImage(MagicImage image) {
        Uri uri = mFileSharing.getUriForFile(image.getFile(), ShareIntentHelper.AccessMode.READ);
        // When mFileSharing gives no URI for the file, nothing is shared.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        mFileSharing.addUriToIntent(intent, 0, uri, ShareIntentHelper.AccessMode.READ, "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser has no title and lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pager returns the image it showed last; the grid scrolls to it.
        if (requestCode == REQUEST_FULL_SCREEN && resultCode == RESULT_OK && data != null) {
            // A missing position falls back to 0, the first image.
            mGridView.setSelection(data.getIntExtra(MagicGalleryFullScreenActivity.RESULT_POSITION, 0));
        }
    }
}

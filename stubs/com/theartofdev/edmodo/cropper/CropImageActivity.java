// Stand-in for Android-Image-Cropper's CropImageActivity: lets the user pick an image, crop it in a CropImageView and returns the saved crop.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle options = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options == null) {
            options = new Bundle();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropImageView = new CropImageView(this);
        String guidelines = options.getString(CropImage.OPTION_GUIDELINES);
        if (guidelines != null) {
            cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(guidelines));
        }
        int aspectRatioX = options.getInt(CropImage.OPTION_ASPECT_RATIO_X);
        int aspectRatioY = options.getInt(CropImage.OPTION_ASPECT_RATIO_Y);
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
        }
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // Here the crop action is a plain button below the image, whereas the library puts it in
        // the action bar menu beside its rotate items.
        Button crop = new Button(this);
        CharSequence title = options.getCharSequence(CropImage.OPTION_CROP_BUTTON_TITLE);
        crop.setText(title != null ? title : getString(android.R.string.ok));
        crop.setOnClickListener(v -> cropAndFinish());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        root.addView(crop, buttonParams);
        setContentView(root);
        if (savedInstanceState == null) {
            // This stub asks only for a document through ACTION_GET_CONTENT, whereas the library's
            // CropImageActivity offers a chooser that also lists camera apps.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE),
                    PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            cropImageView.setImageBitmap(load(data.getData()));
        } catch (IOException e) {
            finishWith(null, e);
        }
    }

    private Bitmap load(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int max = Math.max(metrics.widthPixels, metrics.heightPixels) * 2;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > max) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Can't decode " + uri);
        }
        return bitmap;
    }

    private void cropAndFinish() {
        Uri output;
        try {
            output = Uri.fromFile(File.createTempFile("cropped", ".jpg", getCacheDir()));
        } catch (IOException e) {
            finishWith(null, e);
            return;
        }
        cropImageView.setOnCropImageCompleteListener((view, result) -> finishWith(result.getUri(), result.getError()));
        cropImageView.saveCroppedImageAsync(output, Bitmap.CompressFormat.JPEG, 90, 0, 0, CropImageView.RequestSizeOptions.NONE);
    }

    private void finishWith(Uri uri, Exception error) {
        setResult(error == null ? RESULT_OK : 204,
                new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(uri, error)));
        finish();
    }
}

/*
 * Displays the image whose URI string arrives in the image_uri extra and wires up the back and
 * confirm actions. Glide decodes the URI into a bitmap and hands it to CropImageTarget, while a
 * missing or empty extra leaves the image unloaded. The back and confirm listeners each receive
 * this activity.
 */
package com.obnevio.eldaren.mine.activity

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.obnevio.base.BaseActivity
import com.obnevio.eldaren.R

class CropPhotoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_photo)
        if (intent != null) {
            val uriStr = intent.getStringExtra("image_uri")
            if (!uriStr.isNullOrEmpty()) {
                // Glide.with(this) ties the asynchronous load to this activity's lifecycle.
                Glide.with(this).asBitmap().load(Uri.parse(uriStr)).into(CropImageTarget(this))
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(CropPhotoCancelListener(this))

        findViewById<TextView>(R.id.tv_crop_confirm).setOnClickListener(CropImageClickListener(this))
    }

}

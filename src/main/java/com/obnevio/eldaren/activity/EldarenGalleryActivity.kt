/*
 * Shows one collection image full screen and closes on tap. onCreate reads three intent extras and
 * passes them, together with the preview view, to EldarenUtil.showCollectionImageByUrl. It then
 * wraps that same view in a PhotoViewAttacher whose tap listener is this activity, so a tap on the
 * image reaches onViewTap.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.album.widget.AttacherImageView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenUtil
import uk.co.senab.photoview.PhotoViewAttacher

/**
 * Any call to onViewTap ends the gallery, whatever the view or coordinates.
 */
class EldarenGalleryActivity : EvernoteFragmentActivity(), PhotoViewAttacher.OnViewTapListener {

    /**
     * Filled from "extra_res_hash"; a missing extra becomes an empty string, so this lateinit is
     * always assigned once onCreate has run.
     */
    private lateinit var resHash: String
    private lateinit var solviraGuid: String
    /**
     * Stays 0 when the "extra_res_length" extra is absent.
     */
    private var resLength: Long = 0

    override fun onViewTap(view: View?, x: Float, y: Float) {
        finish()
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same flag is given as value and mask, so only the full-screen bit is switched on and
        // the status bar is hidden while the image shows.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_eldaren_gallery)
        resHash = intent.getStringExtra("extra_res_hash") ?: ""
        solviraGuid =
            intent.getStringExtra("extra_solvira_guid") ?: ""
        resLength = intent.getLongExtra("extra_res_length", 0)

        EldarenUtil.showCollectionImageByUrl(
            findViewById<AttacherImageView>(R.id.album_preview_image),
            this,
            solviraGuid,
            resHash,
            resLength
        )

        // The same preview view gets the PhotoViewAttacher instance through setAttacher, and this activity,
        // which implements PhotoViewAttacher.OnViewTapListener, is passed to setOnViewTapListener.
        PhotoViewAttacher(findViewById<AttacherImageView>(R.id.album_preview_image)).apply {
            // Inside apply, plain this is the attacher, so the activity has to be named with a
            // qualified this.
            setOnViewTapListener(this@EldarenGalleryActivity)
            // Here this is the attacher, so the view gets the same instance that holds the tap
            // listener.
            findViewById<AttacherImageView>(R.id.album_preview_image).setAttacher(this)
        }
    }
}

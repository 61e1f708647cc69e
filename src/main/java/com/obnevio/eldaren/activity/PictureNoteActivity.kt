/*
 * Shows a picture note's detail in a single container layout that hosts one
 * PictureNoteDetailFragment, created with false. The title callbacks write the title and remark
 * into that fragment's cached text views. A color button opens or closes the fragment's color
 * card.
 */
package com.obnevio.eldaren.activity

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.R
import com.obnevio.eldaren.fragment.PictureNoteDetailFragment

class PictureNoteActivity : BaseSolviraDetailActivity() {

    /**
     * Because this is lazy, createFragment, the click listener and the title callbacks all use the
     * same instance. Their view lookups therefore act on the fragment that is actually hosted.
     */
    private val detailFragment by lazy { PictureNoteDetailFragment.newInstance(false) }

    override fun bindClickListeners() {
        super.bindClickListeners()
        findViewById<ImageView>(R.id.iv_color).apply {
            isVisible = true
            // Clicks before a solvira is present are ignored.
            setOnClickListener { if (hasSolvira()) detailFragment.toggleColorCard() }
        }
    }

    override fun onTitleUpdated(title: String, remark: String?) {
        detailFragment.run {
            (findCachedView(R.id.tv_pic_name) as AppCompatTextView).text = title
            (findCachedView(R.id.tv_pic_desc) as AppCompatTextView).apply {
                // A null or empty remark hides the description view instead of showing blank text.
                // A non-empty remark sets the text and makes the view visible again, so a
                // description that was hidden earlier comes back.
                if (remark.isNullOrEmpty()) {
                    isGone = true
                } else {
                    text = remark
                    isVisible = true
                }
            }
        }
    }

    /**
     * Only the name changes here; the description view keeps its current text and visibility.
     */
    override fun onTitleSet(title: String) {
        detailFragment.run {
            (findCachedView(R.id.tv_pic_name) as AppCompatTextView).text = title
        }
    }

    override fun getLayoutId() = R.layout.activity_fragment_container

    override fun createFragment(): EvernoteFragment = detailFragment

    /**
     * Returns four menu ids for this screen.
     */
    override fun getRelatedIds(): ArrayList<Int> = arrayListOf(R.id.eldaren_detail_menu_access_web,
            R.id.eldaren_detail_menu_original_link, R.id.eldaren_detail_menu_resize_font, R.id.eldaren_detail_refresh)
}

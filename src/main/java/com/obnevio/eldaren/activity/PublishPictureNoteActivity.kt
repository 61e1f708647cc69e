/*
 * Publishing counterpart of the picture note screen. It hosts a PictureNoteDetailFragment created
 * with true in the shared container layout and shows a room color button that opens or closes the
 * fragment's color card.
 */
package com.obnevio.eldaren.activity

import android.widget.ImageView
import androidx.core.view.isVisible
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.R
import com.obnevio.eldaren.fragment.PictureNoteDetailFragment

class PublishPictureNoteActivity : BasePublishSolviraDetailActivity() {

    /**
     * Because this is lazy, the hosted fragment and the click listener refer to the same instance.
     */
    private val detailFragment by lazy { PictureNoteDetailFragment.newInstance(true) }

    override fun createFragment(): EvernoteFragment = detailFragment

    override fun getLayoutId(): Int = R.layout.activity_fragment_container

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.tv_room_color).apply {
            isVisible = true
            // No hasSolvira check here, so the card toggles on every click.
            setOnClickListener { detailFragment.toggleColorCard() }
        }
    }
}

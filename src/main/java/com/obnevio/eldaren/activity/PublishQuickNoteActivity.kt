/*
 * Hosts a QuickNoteDetailFragment, created with true, in the shared container layout. Once the
 * base onCreate has run, it applies the secondary background color to the window.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.fragment.QuickNoteDetailFragment

class PublishQuickNoteActivity : BasePublishSolviraDetailActivity() {

    private val quickNoteFragment by lazy { QuickNoteDetailFragment.newInstance(true) }

    override fun createFragment(): EvernoteFragment = quickNoteFragment

    override fun getLayoutId(): Int = R.layout.activity_fragment_container

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // This runs after super.onCreate, so the color is applied after the base class's own
        // setup.
        ActionBarUtils.applyWindowColors(
                this, ContextCompat.getColor(this, R.color.eldaren_main_secondary_bg_color))
    }
}

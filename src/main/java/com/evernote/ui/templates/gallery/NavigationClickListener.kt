package com.evernote.ui.templates.gallery

import android.view.View

/**
 * The gallery toolbar's up button: goes back in the page when the page takes the back press,
 * else closes the screen.
 */
internal class NavigationClickListener(private val fragment: TemplateGalleryFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.onBackPressed()) {
            fragment.activity?.finish()
        }
    }
}

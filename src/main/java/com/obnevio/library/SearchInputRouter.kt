package com.obnevio.library

import android.content.Context
import android.content.Intent
import com.obnevio.library.search.LibrarySearchInputActivity

/**
 * Builds the intent of the third-party library's search box, handing over the current text.
 */
object SearchInputRouter {

    fun getIntent(context: Context?, searchText: String?): Intent {
        val intent = Intent(context, LibrarySearchInputActivity::class.java)
        // Null or blank text is not passed on.
        if (searchText?.isNotBlank() == true) {
            intent.putExtra("search_content", searchText)
        }
        return intent
    }
}

/*
 * Prefills the box from the launching intent, then ends with either the trimmed text as RESULT_OK
 * or RESULT_CANCELED; the caller reads the text from the result intent.
 */
package com.obnevio.library.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.eldaren.R

/**
 * Search box of the third-party material library. It opens with the current "search_content" and
 * returns the entered text under the same key; cancel returns nothing.
 */
class LibrarySearchInputActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.library_search_input_activity)
        val input = findViewById<EditText>(R.id.library_search_input)
        intent.getStringExtra("search_content")?.let {
            input.setText(it)
            // Puts the cursor after the prefilled text so that typing continues it.
            input.setSelection(it.length)
        }
        input.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only the keyboard's search action submits; returning false for other actions
                // leaves them to the default handling. Input of only whitespace comes back as an
                // empty string.
                setResult(Activity.RESULT_OK, Intent().putExtra("search_content", view.text.toString().trim()))
                finish()
                true
            } else {
                false
            }
        }
        findViewById<TextView>(R.id.library_search_cancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
}

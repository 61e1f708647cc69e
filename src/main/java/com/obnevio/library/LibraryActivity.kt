/*
 * Hosts the library screen in a LibraryContainerFragment and passes incoming content URIs to the
 * main fragment as pending intents. URIs arrive by drag-and-drop, as a list extra in the launch
 * intent, or inside a whole new intent delivered to onNewIntent, which is passed on untouched. The
 * first two paths go through sendUris, which wraps the URIs in a multi-send intent with read
 * permission and the all-tab filter.
 */
package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.DragEvent
import android.view.View
import androidx.core.os.bundleOf
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import filter.FilterType

class LibraryActivity : EvernoteFragmentActivity() {
    
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Serves as both the log tag and the name returned by getGAName.
     */
    private val gaName = LibraryActivity::class.java.simpleName

    /**
     * Returns false, leaving the drop unhandled, when the clip is empty, no item carries a URI, or
     * no permissions object comes back; e.g. a three-item clip where one item holds only text
     * yields a two-URI list.
     */
    override fun handleDragDrop(v: View, de: DragEvent): Boolean {
        val data = de.clipData

        if (data == null || data.itemCount == 0) {
            return false
        }

        val uriList = arrayListOf<Uri>()
        for (index in 0 until data.itemCount) {
            val item = data.getItemAt(index)
            if (item != null && item.uri != null) {
                uriList.add(item.uri)
            }
        }

        if (uriList.isEmpty()) {
            return false
        }
        
        Log.d(gaName, "drop uriList = $uriList")
        val dragAndDropPermissions = requestDragAndDropPermissions(de)
        if (dragAndDropPermissions != null) {
            sendUris(uriList)
            dragAndDropPermissions.release()
            return super.handleDragDrop(v, de)
        }

        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // A missing list value becomes an empty list, which sendUris ignores.
        if (intent.hasExtra("INTENT_URI_LISGT_KEY")) {
            sendUris(intent.getParcelableArrayListExtra("INTENT_URI_LISGT_KEY") ?: arrayListOf())
        }

        Tracker.trackEvent("Library", "enter_library", "", null)

    }

    private fun sendUris(uriList: java.util.ArrayList<Uri>) {
        if (uriList.isEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.putExtra("TAB_TYPE", FilterType.TAB_ALL)
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        mMainFragment.setPendingIntent(intent)
    }

    /**
     * Unlike sendUris, the intent is forwarded as is, with no tab type added.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(gaName, "onNewIntent intent = $intent")
        mMainFragment.setPendingIntent(intent)
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun getGAName() = gaName

    override fun createFragment(): EvernoteFragment {
        return LibraryContainerFragment().apply {
            // Launch extras are copied after the default, so a TAB_TYPE extra in the intent
            // overrides TAB_ALL.
            arguments = bundleOf("TAB_TYPE" to FilterType.TAB_ALL).apply {
                intent?.extras?.let { putAll(it) }
            }
        }
    }
}

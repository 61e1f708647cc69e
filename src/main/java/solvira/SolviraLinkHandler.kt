package solvira

import android.content.Intent
import android.net.Uri
import com.evernote.Evernote
import com.evernote.ui.HomeActivity

/** Opens the app for a collection link that asks to start through the start screen ("solvira://openWithBoots7rap"). */
enum class SolviraLinkHandler {
    INSTANCE;

    /** Starts the start screen in a new task with [uri] as its data, so it routes on from there. */
    fun handleUri(uri: Uri) {
        val context = Evernote.getAppContext()
        context.startActivity(Intent(context, HomeActivity::class.java).setData(uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

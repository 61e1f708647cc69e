/*
 * Builds a mind-map note whose root node lists notes as children, then saves it as a new note.
 * noteBookDir first checks the account tier against a notebook-directory permission bit and shows
 * a paywall if it is missing. Otherwise, in an IO coroutine, it queries the notes provider, turns
 * each row into a child node via addChildNotes, and serializes the tree with Gson into hidden
 * ENML. It writes that ENML to a timestamped file in the draft directory and passes it to
 * NoteDraftSaver through a ContentSupplier. After saving, the supplier's onSaved records an
 * analytics event and opens the new note on the main thread.
 */
package com.obnevio.mindmap.generate

import accounts.AccountType
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.draft.NoteDraftSaver
import com.evernote.note.composer.draft.NoteMetaInfo
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.eldaren.R
import com.obnevio.mindmap.analytics.AnalyticsParams
import com.obnevio.mindmap.paywall.MindMapPayWall
import tiers.ConflictInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import space.NoteAccessHelper
import share.NoteType
import permission.Permission
import eldaren.nav.EldarenIntents.NoteRouter
import supplier.ContentSupplier
import tracking.AnalyticsKey

object MindmapGenerator {

    /**
     * Nothing happens unless the activity is an AppCompatActivity, because the paywall needs its
     * fragment manager and the work runs in its lifecycleScope. The keys of selectNotes are
     * ignored; only its values are used, as note guids, in the HashMap's iteration order.
     */
    fun noteBookDir(
        activity: Activity,
        selectNotebookGuid: String?,
        selectNotes: HashMap<Int, String>?,
        from: String?
    ) {
        if (activity !is AppCompatActivity) return
        val localGuids = selectNotes?.map { it.value }
        val account = ServiceLocator.defaultAccount()
        // Pro accounts get the outline permission; Premium and Pro accounts also get image export and notebook directory
        val permission = Permission.PERMISSION_NOTEBOOK_DIR
        val accountType = ServiceLocator.accountManager().account.getAccountType()
        // Bitmask of granted permissions; it starts empty, so any tier other than PRO or PREMIUM
        // keeps 0.
        var permissions = 0
        if (accountType == AccountType.PRO) {
            permissions = permissions or Permission.PERMISSION_OUTLINE.value
        }
        if (accountType == AccountType.PREMIUM || accountType == AccountType.PRO) {
            permissions = permissions or Permission.PERMISSION_EXPORT_IMG.value or permission.value
        }
        // Example: a PREMIUM account gets the EXPORT_IMG and NOTEBOOK_DIR bits, so masking with
        // NOTEBOOK_DIR returns its value and the check passes. With 0, the mask fails and the
        // paywall is shown.
        if ((permission.value and permissions) != permission.value) {
            MindMapPayWall.show(
                activity.supportFragmentManager,
                MindMapPayWall.Type.NOTEBOOK_DIR,
                "",
                false
            )
            return
        }
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // The draft goes into the chosen notebook, or into the account's default notebook when
            // none was passed.
            val notebookGuid = selectNotebookGuid ?: account.info().defaultNotebookGuid
            // The root id "1" matches the parent id that addChildNotes gives every child.
            val root = Node(
                "1",
                activity.resources.getString(R.string.mindmap_node_mindmap_table),
                children = arrayListOf()
            )
            // With no selected notes, every active note is listed, limited to the chosen notebook
            // if one was given, most recently updated first.
            if (localGuids.isNullOrEmpty()) {
                val firstPair = if (selectNotebookGuid == null) {
                    Pair("is_active=?", arrayOf("1"))
                } else {
                    Pair("is_active=? AND notebook_guid=?", arrayOf("1", selectNotebookGuid))
                }
                account.getProvider().query(
                    Uri.withAppendedPath(ProviderContract.BASE_URI, "allnotes"),
                    arrayOf("guid", "title"), firstPair.first, firstPair.second, "updated DESC"
                )?.use {
                    addChildNotes(it, root)
                }
            } else {
                // Runs one query per selected guid. A guid that appears twice adds two children,
                // and a guid with no matching row adds none.
                localGuids.forEach { localGuid ->
                    account.getProvider().query(
                        Uri.withAppendedPath(ProviderContract.BASE_URI, "allnotes"),
                        arrayOf("guid", "title"), "guid=?", arrayOf(localGuid), "updated DESC"
                    )?.use {
                        addChildNotes(it, root)
                    }
                }
            }
            val gson = Gson()
            val content = gson.toJson(root)
            // The JSON tree sits inside a center element styled display:none, so the note body
            // carries the data without rendering it.
            val enml = """ 
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>$content</center>
             </en-note>
            """.trimIndent()
            val mediaPath = account.getLinkedProvider().getDraftDirectory(notebookGuid, false, true)
            val file = File(mediaPath)
            // mkdirs also creates missing parent folders; without it createNewFile below would
            // fail.
            if (!file.exists()) {
                file.mkdirs()
            }
            // The file name is the current millisecond count plus .enml, so runs in different
            // milliseconds never reuse a file.
            val path = StringBuilder(mediaPath).append(File.separatorChar).append(
                System.currentTimeMillis()
            ).append(
                ".enml"
            ).toString()
            val enmlfile = File(path)
            enmlfile.createNewFile()
            enmlfile.writeText(enml)
            val noteDraftSaver = NoteDraftSaver(
                Evernote.getInstance(),
                null,
                notebookGuid,
                false,
                true,
                object : ContentSupplier() {

                    // Acts only when guid is null. It then tracks click_create_mindmap_table with
                    // the caller's from label, the note id when known and the user id, and opens
                    // the saved note.
                    override fun onSaved(guid: String?, noteGuid: String?, localRename: Boolean) {
                        if (guid != null) return
                        AnalyticsParams().apply {
                            screen = "mindmap_editor"
                            label = from.orEmpty()
                            if (noteGuid != null) {
                                addProperty(Pair(AnalyticsKey.NOTE_ID, noteGuid))
                            }
                            addProperty(
                                Pair(
                                    AnalyticsKey.USER_ID,
                                    ServiceLocator.accountManager().account.userId.toString()
                                )
                            )
                            Tracker.trackEvent(
                                screen,
                                "click_create_mindmap_table",
                                label,
                                properties,
                                null
                            )
                        }
                        // Skipped if the activity is already destroyed. runCatching swallows any
                        // exception from launching, and isActive drops the navigation if the scope
                        // has been cancelled.
                        if (!activity.isDestroyed) {
                            runCatching {
                                activity.lifecycleScope.launch(Dispatchers.Main) {
                                    if (isActive) {
                                        if (noteGuid != null) {
                                            val context: Context = activity
                                            var intent = ServiceLocator.accountManager().account
                                                .getHelperSet()
                                                .getViewNoteIntent(noteGuid, true)
                                            // If the helper set gives no intent, an explicit
                                            // VIEW_NOTE intent for the router's note activity is
                                            // built instead. CLEAR_TOP removes activities above an
                                            // existing instance rather than stacking a new one.
                                            if (intent == null) {
                                                intent =
                                                    Intent("com.obnevio.action.VIEW_NOTE").apply {
                                                        setClass(
                                                            context,
                                                            NoteRouter.getNoteActivity()
                                                        )
                                                        putExtra("note_guid", noteGuid)
                                                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                    }
                                            }
                                            context.startActivity(intent)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Every generated note gets the same fixed mind-map title and the mind-map
                    // content class.
                    override fun updateMetaInfo(metaInfo: NoteMetaInfo) {
                        metaInfo.setTitle(activity.resources.getString(R.string.mindmap_node_mindmap_table))
                        metaInfo.setContentClass(NoteType.MIND_MAP)
                    }

                    // The saver reads the note body from the ENML file written above.
                    override fun getContentUri(): Uri {
                        return Uri.fromFile(enmlfile)
                    }

                    override fun getTags(): MutableList<String>? {
                        return null
                    }

                    override fun checkConflict(conflictInfo: ConflictInfo?): Int {
                        return 1
                    }
                },
                ServiceLocator.defaultAccount()
            )
            // Runs on the IO coroutine; onSaved switches to Main itself before navigating.
            noteDraftSaver.save()
        }
    }

    /**
     * Adds one child to root for each cursor row, in cursor order. An empty cursor makes
     * moveToFirst return false, so nothing is added. root.children is always a list here, so the
     * safe call never skips.
     */
    private fun addChildNotes(cursor: Cursor, root: Node) {
        if (cursor.moveToFirst()) {
            do {
                // Both columns come from the projection used in noteBookDir, so their indexes
                // resolve.
                val guid = cursor.getString(cursor.getColumnIndex("guid"))
                val title = cursor.getString(cursor.getColumnIndex("title"))
                val uriHelper = NoteAccessHelper.getEvernoteUrl(
                    ServiceLocator.accountManager().account,
                    guid,
                    ""
                )
                val url =
                    RelatedUrl(
                        "note",
                        uriHelper.toString(),
                        title
                    )
                // Each child gets id guid, name title and parent "1", plus a link of type "note"
                // pointing at the note.
                root.children?.add(
                    Node(
                        guid,
                        title,
                        "1",
                        url
                    )
                )
            } while (cursor.moveToNext())
        }
    }
}

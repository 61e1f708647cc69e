package space

import android.content.Intent
import android.net.Uri
import com.evernote.Evernote
import com.evernote.client.AbstractAccount

/**
 * Note links: the app's own form evernote:///view/<userId>/<shardId>/<noteGuid>/<noteGuid>/[<linkedNotebookGuid>]
 * and the web form <serviceUrl>/shard/<shardId>/nl/<userId>/<noteGuid>/; workspace web links
 * (<host>/.../workspace/...) open in the app under the evernote scheme.
 */
object NoteAccessHelper {
    private const val SCHEME = "evernote"
    const val ACTION_CHANGE_RELATED_NOTE = "com.obnevio.action.CHANGE_RELATED_NOTE"

    /** Where a link points: the note (or notebook [id]), the link text, and the linked notebook it lives in. */
    class NoteAccessResult(
        @JvmField val url: String?,
        @JvmField val noteGuid: String?,
        @JvmField val noteRef: String?,
        @JvmField val id: String?
    ) {
        val guid: String? get() = noteGuid
    }

    /** An app note link: evernote:///view/... with the note guid at segment 3. */
    @JvmStatic
    fun isNoteLink(uri: Uri?): Boolean {
        if (uri == null || !SCHEME.equals(uri.scheme, true)) return false
        val segments = uri.pathSegments
        return segments.size >= 4 && segments[0] == "view"
    }

    /** A web note link: .../shard/<shardId>/nl/<userId>/<noteGuid>. */
    @JvmStatic
    fun isNoteUri(uri: Uri?): Boolean {
        if (uri == null) return false
        val segments = uri.pathSegments
        val at = segments.indexOf("nl")
        return at >= 2 && segments[at - 2] == "shard" && segments.size > at + 2
    }

    /** A public share link: .../shard/<shardId>/sh/<noteGuid>/<shareKey>. */
    @JvmStatic
    fun isShareLink(uri: Uri?): Boolean {
        if (uri == null) return false
        val segments = uri.pathSegments
        val at = segments.indexOf("sh")
        return at >= 2 && segments[at - 2] == "shard" && segments.size > at + 2
    }

    @JvmStatic
    fun getNoteGuid(uri: Uri?): String? {
        if (uri == null) return null
        val segments = uri.pathSegments
        return when {
            isNoteLink(uri) -> segments[3]
            isNoteUri(uri) -> segments[segments.indexOf("nl") + 2]
            else -> null
        }
    }

    @JvmStatic
    fun isWorkspaceLink(uri: Uri?): Boolean {
        if (uri == null) return false
        val scheme = uri.scheme ?: return false
        return (scheme.equals("http", true) || scheme.equals("https", true)) && uri.pathSegments.contains("workspace")
    }

    /** The app form of a workspace web link: the same path under evernote:///. */
    @JvmStatic
    fun resolveUrl(account: AbstractAccount?, url: String?): String? {
        if (url == null) return null
        val uri = Uri.parse(url)
        if (!isWorkspaceLink(uri)) return null
        return Uri.Builder().scheme(SCHEME).authority("").encodedPath(uri.encodedPath)
            .encodedQuery(uri.encodedQuery).build().toString()
    }

    /** The note a link names, or null when [uri] is no note link. */
    @JvmStatic
    fun resolveNote(account: AbstractAccount?, uri: Uri?): NoteAccessResult? {
        val guid = getNoteGuid(uri) ?: return null
        val segments = uri!!.pathSegments
        val linkedNotebook = if (isNoteLink(uri) && segments.size > 5) segments[segments.size - 1] else null
        return NoteAccessResult(uri.toString(), guid, linkedNotebook, guid)
    }

    /** A web note link in the app's form; other links unchanged. */
    @JvmStatic
    fun normalizeUri(uri: Uri): Uri {
        if (!isNoteUri(uri)) return uri
        val segments = uri.pathSegments
        val at = segments.indexOf("nl")
        val shard = segments[at - 1]
        val userId = segments[at + 1]
        val guid = segments[at + 2]
        return Uri.parse("$SCHEME:///view/$userId/$shard/$guid/$guid/")
    }

    /** The app link of note [guid] of [account], in [linkedNotebookGuid] when not empty. */
    @JvmStatic
    fun getEvernoteUrl(account: AbstractAccount, guid: String, linkedNotebookGuid: String?): Uri {
        val info = account.info()
        return Uri.parse("$SCHEME:///view/${info.userId}/${info.shardId}/$guid/$guid/${linkedNotebookGuid ?: ""}")
    }

    /** Asks the open editor to replace the related note that [uri] links to. */
    @JvmStatic
    fun changeRelatedNote(uri: Uri) {
        val context = Evernote.getAppContext()
        context.sendBroadcast(
            Intent(ACTION_CHANGE_RELATED_NOTE).setPackage(context.packageName)
                .putExtra("GUID", getNoteGuid(uri)).setData(uri)
        )
    }
}

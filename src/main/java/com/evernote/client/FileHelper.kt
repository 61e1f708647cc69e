package com.evernote.client

import android.net.Uri
import java.io.File
import java.io.FileNotFoundException

/**
 * Resolves the uris of an account's note resources to their files: a resource's file lies in its
 * note's directory, named by resource_file (or else by the hex of its body hash).
 */
class FileHelper(private val account: AbstractAccount) {

    /**
     * The path of the file behind [uri]: a file uri gives its own path; a resources or
     * linkedresources content uri ends with the resource guid. Mode "w" creates the note's
     * directory. Throws FileNotFoundException for a resource the account does not have.
     */
    @Throws(FileNotFoundException::class)
    fun getPath(uri: Uri, mode: String): String {
        if ("file" == uri.scheme) return uri.path!!
        val linked = uri.pathSegments.any { it.startsWith("linked") }
        val guid = uri.lastPathSegment
        val db = account.getDatabase().readableDatabase
        db.rawQuery("SELECT note_guid, resource_file, hex(hash) FROM " + (if (linked) "linked_resources" else "resources") +
                " WHERE guid=?", arrayOf(guid)).use { cursor ->
            if (!cursor.moveToFirst()) throw FileNotFoundException(uri.toString())
            val dir = account.getLinkedProvider().getNotePath(cursor.getString(0), linked, mode.contains('w'))
            return File(dir, cursor.getString(1) ?: cursor.getString(2).lowercase()).path
        }
    }
}

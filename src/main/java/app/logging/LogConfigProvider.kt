/*
 * Supplies the file log tree, or null when there is no file.
 */
package app.logging

import com.evernote.android.arch.log.FileTree

interface LogConfigProvider {
    fun getConfig(): FileTree?
}

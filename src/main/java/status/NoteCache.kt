package status

import android.net.Uri
import com.evernote.Evernote
import com.evernote.client.AbstractAccount

/** Deletes an account's cached rows through the app's content resolver. */
class NoteCache private constructor(private val account: AbstractAccount) {

    fun delete(uri: Uri, where: String?, args: Array<String>?): Int =
        Evernote.getAppContext().contentResolver.delete(uri, where, args)

    companion object {
        @JvmStatic
        fun create(account: AbstractAccount): NoteCache = NoteCache(account)
    }
}

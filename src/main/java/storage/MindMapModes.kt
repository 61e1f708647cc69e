package storage

import android.content.Context
import com.evernote.client.AbstractAccount
import com.obnevio.mindmap.EditorMode

/** Remembers the editor mode (outline or mind map) last used for note [guid] of [account]. */
fun Context.saveMindMapMode(account: AbstractAccount, guid: String, mode: EditorMode) {
    getSharedPreferences("mind_map_modes", Context.MODE_PRIVATE).edit()
        .putInt("${account.userId}_$guid", mode.value)
        .apply()
}

/*
 * Plain mutable holder that the shortcut loader fills field by field and passes to listeners;
 * every field starts null, zero or false.
 */
package app.shortcut

import android.content.Intent
import com.evernote.android.room.types.ShortcutType

class ShortcutItem {
    var label: String? = null
    var description: String? = null
    var spaceId: String? = null
    var notebookGuid: String? = null
    var syncEnabled: Boolean = false
    var unreadCount: Int = 0
    var intent: Intent? = null
    var position: Int = 0
    var type: ShortcutType? = null
    var linked: Boolean = false
    var subtitle: String? = null

}

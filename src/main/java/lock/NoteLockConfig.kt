package lock

import app.config.ConfigManager

/** Whether the rich-text editor takes a note's edit lock before editing. */
object NoteLockConfig {
    /** Read from remote config like the editor's other switches; on unless the config turns it off. */
    fun isEnabled(): Boolean = ConfigManager.getInstance().getConfig("note_lock_enabled", true)
}

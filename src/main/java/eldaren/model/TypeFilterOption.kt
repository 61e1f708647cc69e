/*
 * Content-type filter entries, each with a label resource, select and clickEnable flags, and a
 * value that for every entry except TYPE_NO_LIMIT equals one KollectionType value.
 */
package eldaren.model

import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.R

enum class TypeFilterOption(
    val text: Int,
    var select: Boolean,
    var clickEnable: Boolean,
    val value: Int
) {
    /**
     * Uses the literal -1 instead of a KollectionType value. select and clickEnable are var on
     * shared constants, so changes persist process-wide.
     */
    TYPE_NO_LIMIT(
        R.string.solvira_screen_type_any,
        false,
        true,
        -1
    ),
    TYPE_WEB(
        R.string.solvira_screen_type_web,
        false,
        true,
        KollectionType.WEB_PAGE.value
    ),
    TYPE_IMG(R.string.solvira_screen_type_img, false, true, KollectionType.IMAGE.value),
    TYPE_AUDIO(R.string.solvira_screen_type_audio, false, true, KollectionType.VOICE.value),
    TYPE_VIDEO(R.string.solvira_screen_type_video, false, true, KollectionType.VIDEO.value),
    TYPE_QUICK(
        R.string.solvira_screen_type_quick,
        false,
        true,
        KollectionType.SHORTHAND.value
    ),
    TYPE_FILE(R.string.solvira_screen_type_file, false, true, KollectionType.FILE.value)
}

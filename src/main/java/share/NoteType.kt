package share

import android.content.Intent
import android.os.Bundle

/**
 * Kind of a note and the app that made it: [key] is the content class stored with the note (and
 * the source a share target stamps), [activity] the screen that opens such notes, if any.
 */
enum class NoteType(val key: String?, val activity: Class<*>? = null) {
    UNKNOWN(null),
    NORMAL(""),
    DEFAULT(""),
    SKIPPED("skipped"),
    SHARED("shared:"),
    EVERNOTE("evernote"),
    QMEMO("qmemo"),
    WEB_CLIP("webclip"),
    SKITCH("skitch"),
    S_NOTE("snote"),
    STROKE("stroke"),
    STROKE_IMAGE("stroke_image"),
    INK("ink"),
    BUSINESS_CARD("business_card"),
    MINI_APP("mini_app"),
    MIND_MAP("mindmap"),
    EXCLUDED_PRIMARY("excluded_primary"),
    EXCLUDED_SECONDARY("excluded_secondary"),
    l("l"),
    m("m"),
    w("w"),
    u("mindmap"),
    o("o"),
    p("p"),
    q("q"),
    r("r"),
    s("s");

    /** The stored value; the same text as [key]. */
    val value: String? get() = key

    /** The text a stored value starts with for this kind. */
    val prefix: String get() = key ?: ""

    /** Kinds written by this app's own editors. */
    fun isOwnFormat(): Boolean = this == NORMAL || this == DEFAULT || this == MIND_MAP || this == u || this == QMEMO

    fun isEmpty(): Boolean = this == UNKNOWN

    fun isUnset(): Boolean = this == UNKNOWN

    /** Known kinds are supported; UNKNOWN and SKIPPED are not. */
    fun isSupported(): Boolean = this != UNKNOWN && this != SKIPPED

    /** Puts the content class on [intent]. */
    fun applyTo(intent: Intent) {
        intent.putExtra(EXTRA_CONTENT_CLASS, key)
    }

    /** A share target for this kind: QMEMO and EVERNOTE have their own, other kinds the stub. */
    fun create(): ShareTarget? = when (this) {
        EVERNOTE -> EvernoteShareTarget.getInstance()
        QMEMO -> QMemoShareTarget.getInstance()
        else -> ShareTargetStub.getInstance()
    }

    override fun toString(): String = key ?: name

    companion object {
        const val EXTRA_CONTENT_CLASS = "CONTENT_CLASS"

        /** The kind stored as [value]; empty gives NORMAL, null or unknown text gives UNKNOWN. */
        @JvmStatic
        fun fromValue(value: String?): NoteType {
            if (value == null) return UNKNOWN
            if (value.isEmpty()) return NORMAL
            if (value.startsWith(SHARED.prefix)) return SHARED
            return entries.firstOrNull { it.key == value } ?: UNKNOWN
        }

        @JvmStatic
        fun fromString(value: String?): NoteType = fromValue(value)

        /** The kind named by an identifier: a constant name or a stored value. */
        @JvmStatic
        fun fromIdentifier(identifier: String?): NoteType =
            entries.firstOrNull { it.name == identifier } ?: fromValue(identifier)

        /** The share target kind named [name]. */
        @JvmStatic
        fun getFactory(name: String?): NoteType = fromIdentifier(name)

        @JvmStatic
        fun fromBundle(extras: Bundle?): NoteType = fromValue(extras?.getString(EXTRA_CONTENT_CLASS))

        @JvmStatic
        fun fromIntent(intent: Intent?): NoteType = fromValue(intent?.getStringExtra(EXTRA_CONTENT_CLASS))

        @JvmStatic
        fun fromIntent(extras: Bundle?): NoteType = fromBundle(extras)
    }
}

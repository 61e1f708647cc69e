package share;

import android.content.Intent;
import android.os.Bundle;

/**
 * Kind of a note and the app that made it: {@link #getKey()} is the content class stored with the
 * note (and the source a share target stamps), {@link #getActivity()} the screen that opens such
 * notes, if any.
 */
public enum NoteType {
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
    // Keys named after the kinds: a note the server's copyNote must not copy, and what its manual copy is stamped with.
    NOT_COPYABLE("not_copyable"),
    COPY_REPLACEMENT("copy_replacement"),
    l("l"),
    m("m"),
    w("w"),
    u("mindmap"),
    o("o"),
    p("p"),
    q("q"),
    r("r"),
    s("s");

    public static final String EXTRA_CONTENT_CLASS = "CONTENT_CLASS";

    private final String key;

    NoteType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** The content class stored with the note; the same text as {@link #getKey()}. */
    public String getContentClass() {
        return key;
    }

    /** The kind of the content class in the note attributes; no attributes give UNKNOWN. */
    public static NoteType fromAttributes(tiers.NoteAttributes attributes) {
        return fromValue(attributes == null ? null : attributes.getContentClass());
    }

    /** The stored value; the same text as {@link #getKey()}. */
    public String getValue() {
        return key;
    }

    /** The text a stored value starts with for this kind. */
    public String getPrefix() {
        return key == null ? "" : key;
    }

    /** The screen that opens notes of this kind; none has its own. */
    public Class<?> getActivity() {
        return null;
    }

    /** Kinds written by this app's own editors. */
    public boolean isOwnFormat() {
        return this == NORMAL || this == DEFAULT || this == MIND_MAP || this == u || this == QMEMO;
    }

    /** The content type the note editor page loads the note as: "mindmap" for mind maps, else "enml". */
    public String editorType() {
        return this == MIND_MAP || this == u ? "mindmap" : "enml";
    }

    public boolean isEmpty() {
        return this == UNKNOWN;
    }

    public boolean isUnset() {
        return this == UNKNOWN;
    }

    /** Known kinds are supported; UNKNOWN and SKIPPED are not. */
    public boolean isSupported() {
        return this != UNKNOWN && this != SKIPPED;
    }

    /** Puts the content class on the intent. */
    public void applyTo(Intent intent) {
        intent.putExtra(EXTRA_CONTENT_CLASS, key);
    }

    /** A share target for this kind: QMEMO and EVERNOTE have their own, other kinds the stub. */
    public ShareTarget create() {
        switch (this) {
            case EVERNOTE:
                return EvernoteShareTarget.getInstance();
            case QMEMO:
                return QMemoShareTarget.getInstance();
            default:
                return ShareTargetStub.getInstance();
        }
    }

    @Override
    public String toString() {
        return key == null ? name() : key;
    }

    /** The kind stored as value; empty gives NORMAL, null or unknown text gives UNKNOWN. */
    public static NoteType fromValue(String value) {
        if (value == null) {
            return UNKNOWN;
        }
        if (value.isEmpty()) {
            return NORMAL;
        }
        if (value.startsWith(SHARED.getPrefix())) {
            return SHARED;
        }
        for (NoteType type : values()) {
            if (value.equals(type.key)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /** The kind named by an identifier: a constant name or a stored value. */
    public static NoteType fromIdentifier(String identifier) {
        for (NoteType type : values()) {
            if (type.name().equals(identifier)) {
                return type;
            }
        }
        return fromValue(identifier);
    }

    public static NoteType fromBundle(Bundle extras) {
        return fromValue(extras == null ? null : extras.getString(EXTRA_CONTENT_CLASS));
    }

    /** Puts this kind on the intent, where {@link #fromIntent(Intent)} reads it back. */
    public Intent attachTo(Intent intent) {
        return intent.putExtra(EXTRA_CONTENT_CLASS, key);
    }

    public static NoteType fromIntent(Intent intent) {
        return fromValue(intent == null ? null : intent.getStringExtra(EXTRA_CONTENT_CLASS));
    }
}

package com.evernote.ui.helper;

import android.os.Bundle;

import tiers.ServiceLevel;

/**
 * What the user may do with a note. Travels between screens as a Bundle ({@link #serialize},
 * {@link #fromBundle}).
 */
public class NotePermissions {

    /** The note can't be changed at all. */
    public boolean readOnly;
    public boolean cannotEdit;
    public boolean cannotEditTags;
    public boolean cannotMove;
    /** The note can't be erased for good. */
    public boolean isExpungeBlocked;

    /**
     * Whether the note may be changed: its tags when tagsOnly is set, else its content. The
     * account's level does not widen or narrow what the note itself allows.
     */
    public boolean allowsEditing(boolean tagsOnly, ServiceLevel level) {
        return tagsOnly ? !readOnly && !cannotEditTags : !readOnly && !cannotEdit;
    }

    public static Bundle serialize(NotePermissions permissions) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("readOnly", permissions.readOnly);
        bundle.putBoolean("cannotEdit", permissions.cannotEdit);
        bundle.putBoolean("cannotEditTags", permissions.cannotEditTags);
        bundle.putBoolean("cannotMove", permissions.cannotMove);
        bundle.putBoolean("isExpungeBlocked", permissions.isExpungeBlocked);
        return bundle;
    }

    public static NotePermissions fromBundle(Bundle bundle) {
        NotePermissions permissions = new NotePermissions();
        permissions.readOnly = bundle.getBoolean("readOnly");
        permissions.cannotEdit = bundle.getBoolean("cannotEdit");
        permissions.cannotEditTags = bundle.getBoolean("cannotEditTags");
        permissions.cannotMove = bundle.getBoolean("cannotMove");
        permissions.isExpungeBlocked = bundle.getBoolean("isExpungeBlocked");
        return permissions;
    }
}

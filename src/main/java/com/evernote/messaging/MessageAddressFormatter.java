package com.evernote.messaging;

import android.database.Cursor;
import android.util.Pair;
import android.util.SparseArray;

import com.evernote.client.AbstractAccount;

import java.io.IOException;
import java.util.List;

/**
 * The message participants and blocked threads of one account.
 */
public class MessageAddressFormatter {

    protected final AbstractAccount account;

    protected MessageAddressFormatter(AbstractAccount account) {
        this.account = account;
    }

    public static MessageAddressFormatter create(AbstractAccount account) {
        return new MessageAddressFormatter(account);
    }

    /** How resolveParticipants treats values a participant already has. */
    public enum SyncMode {
        /** Fills only what is missing. */
        MISSING,
        /** Replaces the participant's values with the stored profile's. */
        FULL
    }

    /** How much of a name format shows. */
    public enum DisplayStyle {
        /** The whole name. */
        FULL
    }

    /** A person's name as shown in the given style; a missing name shows as "". */
    public static String format(String name, DisplayStyle style) {
        return name == null ? "" : name.trim();
    }

    private SparseArray<Pair<String, String>> profiles = new SparseArray<>();

    /** Reloads the stored user profiles that resolveParticipants reads. */
    public void refresh() {
        profiles = cachedProfiles();
    }

    /**
     * Sets the names and/or photo urls of the participants that are users from their stored
     * profiles (as of the last refresh).
     */
    public void resolveParticipants(List<Participant> participants, boolean names, boolean photos, SyncMode mode) {
        for (Participant participant : participants) {
            Pair<String, String> profile = profiles.get((int) participant.userId);
            if (profile == null || participant.contact == null) {
                continue;
            }
            if (names && profile.first != null && (mode == SyncMode.FULL || participant.contact.getName() == null)) {
                participant.contact.setName(profile.first);
            }
            if (photos && profile.second != null && (mode == SyncMode.FULL || participant.contact.getPhotoUrl() == null)) {
                participant.contact.setPhotoUrl(profile.second);
            }
        }
    }

    private boolean hasBlocked;

    /** Reloads the stored user profiles that name the threads' people. */
    public void refreshThreadCache() {
        refresh();
    }

    /** Rereads whether any person is blocked (hasBlockedThreads). */
    public void refreshBlockedCache() {
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT 1 FROM identities WHERE blocked=1 LIMIT 1", null);
            try {
                hasBlocked = cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a blocked person exists, as of the last refreshBlockedCache. */
    public boolean hasBlockedThreads() {
        return hasBlocked;
    }

    /** Whether the identity with the contact id is blocked. */
    public boolean isBlocked(String contactId) {
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT 1 FROM identities WHERE contact_id=? AND blocked=1 LIMIT 1", new String[]{contactId});
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the participant with the identity id is checked in a participant list: the identity is blocked. */
    public boolean isParticipantChecked(int identityId) {
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT 1 FROM identities WHERE identity_id=? AND blocked=1 LIMIT 1", new String[]{String.valueOf(identityId)});
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored user profiles: user id to (name, photo url). */
    public SparseArray<Pair<String, String>> cachedProfiles() {
        SparseArray<Pair<String, String>> profiles = new SparseArray<>();
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery("SELECT user_id, name, photo_url FROM user_profile", null);
            try {
                while (cursor.moveToNext()) {
                    profiles.put(cursor.getInt(0), new Pair<>(cursor.getString(1), cursor.getString(2)));
                }
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return profiles;
    }
}

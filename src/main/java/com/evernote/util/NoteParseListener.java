package com.evernote.util;

import tiers.ConflictInfo;
import tiers.Resource;

/**
 * Told by NoteXmlParser as it reads a note: when a note starts, when each of its resources starts
 * and ends, and when the note ends.
 */
public interface NoteParseListener {

    /** A note starts; it has no guid yet. */
    void assignNoteGuid(ConflictInfo note);

    /** A resource of the note starts. */
    void prepareResource(ConflictInfo note, Resource resource);

    /** The resource has been read completely. */
    void saveResource(ConflictInfo note, Resource resource);

    /** The note has been read completely, its resources included. */
    void saveNewNote(ConflictInfo note);
}

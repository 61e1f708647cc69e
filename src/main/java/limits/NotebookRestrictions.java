package limits;

import tiers.NoteMetadata;

/** The restrictions of a notebook for the current user (the served restrictions struct). */
public class NotebookRestrictions extends NoteMetadata {
}

package entity

/** A note of a co-space, by guid. */
class NoteEntity(val mGuid: String)

package formatting

/** The editor a formatting panel works for: the same values as NoteBackground. */
typealias FormatMode = app.blocktype.NoteBackground

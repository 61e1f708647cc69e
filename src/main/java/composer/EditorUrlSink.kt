package composer

/** The editors' load callback (see EditorLoadCallback). */
typealias EditorUrlSink = app.editor.EditorLoadCallback

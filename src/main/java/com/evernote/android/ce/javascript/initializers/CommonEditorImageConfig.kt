package com.evernote.android.ce.javascript.initializers

/** How the editor shows images; the editor's own defaults apply. */
class CommonEditorImageConfig

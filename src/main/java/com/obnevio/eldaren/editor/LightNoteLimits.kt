/*
 * Caps light-note size at a value read from the light_note_max_size config key, with 500 as the
 * default.
 */
package com.obnevio.eldaren.editor

import app.config.ConfigManager

val lightNoteMaxSize: Int = ConfigManager.getInstance().getValue("light_note_max_size", 500)

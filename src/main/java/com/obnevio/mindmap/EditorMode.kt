package com.obnevio.mindmap

/**
 * How a mind map note is shown; value is what is stored per note and passed in fragment arguments.
 */
enum class EditorMode(val value: Int) {
    MIND(0),
    OUTLINE(1);
}

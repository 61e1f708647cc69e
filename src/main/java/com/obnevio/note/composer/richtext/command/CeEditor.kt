package com.obnevio.note.composer.richtext.command

/**
 * The heading levels of a text block; value is the heading name the editor uses (empty for plain
 * text).
 */
enum class CeEditor(val value: String) {
    H1("h1"),
    H2("h2"),
    H3("h3"),
    T("");
}

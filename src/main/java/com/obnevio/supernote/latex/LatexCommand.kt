/*
 * A fixed set of LaTeX actions, each carrying its lowercase string command.
 */
package com.obnevio.supernote.latex

enum class LatexCommand(val command: String) {
    INSERT("insert"),
    EDIT("edit"),
    UPDATE("update")
}

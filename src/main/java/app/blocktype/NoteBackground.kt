/*
 * An enum of three constants that have no fields or behavior of their own.
 */
package app.blocktype

enum class NoteBackground {
    SUPER_NOTE,

    SMART_TABLE,

    SMART_TABLE_BG
}

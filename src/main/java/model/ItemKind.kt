package model

/** What a message list item holds: a shared note or a shared notebook. */
enum class ItemKind {
    NOTE,
    NOTEBOOK
}

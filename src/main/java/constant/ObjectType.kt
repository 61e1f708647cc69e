package constant

/** Kind of notebook an item lives in; [value] is its notebookType number (a linked notebook is 1, as NoteInfoUtils sets it). */
enum class ObjectType(val value: Int) {
    LINKED_NOTEBOOK(1)
}

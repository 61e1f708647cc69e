package app.library

/** How the library lists materials; [id] is the view mode the screens keep and the stored value. */
enum class ViewType(val id: Int) {
    GRID(1),
    LIST(2);

    companion object {
        /** The type with [id]; any other id gives LIST. */
        fun fromId(id: Int): ViewType = values().firstOrNull { it.id == id } ?: LIST
    }
}

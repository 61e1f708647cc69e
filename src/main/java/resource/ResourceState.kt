package resource

/** Load state of a note resource in the editor; the editor reports it by name. */
enum class ResourceState {
    loaded;

    /** Whether [state] is this state's name. */
    fun equalsName(state: String?): Boolean = name == state
}

package component

/** Holds the component object (dependency graph) that [ComponentRegistry] hands out for it and its children. */
interface ComponentOwner {
    fun getComponent(): Any
}

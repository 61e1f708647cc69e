package component

import android.app.Activity
import android.content.Context
import android.view.View

/**
 * Looks up component objects by type for an owner (an Application, Activity, Fragment, View or
 * Context): the first [ComponentOwner] met going from the owner up to the application whose
 * component is of the asked type gives it.
 */
object ComponentRegistry {
    @JvmField
    val instance: ComponentRegistry = this

    @JvmField
    val REGISTRY: ComponentRegistry = this

    /** The same object, for Kotlin callers that name it as Java does. */
    @get:JvmName("registry")
    val INSTANCE: ComponentRegistry
        get() = this

    fun <T> get(owner: Any, type: Class<T>): T {
        var current: Any? = owner
        while (current != null) {
            if (current is ComponentOwner) {
                val component = current.getComponent()
                if (type.isInstance(component)) return type.cast(component)!!
            }
            current = parentOf(current)
        }
        throw IllegalStateException("No component of type ${type.name} for $owner")
    }

    fun <T> getComponent(owner: Any, type: Class<T>): T = get(owner, type)

    fun <T> component(owner: Any, type: Class<T>): T = get(owner, type)

    fun <T> obtain(owner: Any, type: Class<T>): T = get(owner, type)

    /** The next owner up: a fragment's parent fragment or activity, an activity's application, a view's context. */
    private fun parentOf(owner: Any): Any? = when (owner) {
        is androidx.fragment.app.Fragment -> owner.parentFragment ?: owner.activity
        is android.app.Fragment -> owner.activity
        is View -> owner.context
        is Activity -> owner.application
        is Context -> owner.applicationContext.takeIf { it !== owner }
        else -> null
    }
}

package app.delegate

import kotlin.reflect.KProperty

/**
 * A property delegate for variables that should be initialized before using, similarly to `lateinit`, but works with
 * properties of primitive types as well.
 */
internal class NotNullVar<T : Any>() : ReadWriteProperty<Any?, T>
{
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T
    {
        // Reading before the first assignment throws IllegalStateException; once assigned, the
        // value cannot be cleared back to null.
        return value ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T)
    {
        this.value = value
    }
}

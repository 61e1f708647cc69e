/*
 * A base class for property delegates stored in a Bundle. The key is the one given, or the
 * property's toString() when the key is null. Subclasses implement readValue and writeValue. A
 * null read or null assignment throws NullPointerException.
 */
package app.bundle.delegate

import android.os.Bundle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BundleArgumentDelegate<T>(private val key: String?) : ReadWriteProperty<Bundle, T> {

    override fun getValue(thisRef: Bundle, property: KProperty<*>): T {
        val name = key ?: property.toString()
        return readValue(thisRef, name)!!
    }

    override fun setValue(thisRef: Bundle, property: KProperty<*>, value: T) {
        val name = key ?: property.toString()
        writeValue(thisRef, name, value!!)
    }

    abstract fun readValue(bundle: Bundle, key: String): T?
    abstract fun writeValue(bundle: Bundle, key: String, value: T)
}

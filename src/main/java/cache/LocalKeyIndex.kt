/*
 * Contract mapping string keys to optional string values and listing every known key.
 */
package cache

interface LocalKeyIndex {
    fun lookup(key: String): String?
    fun keys(): List<String>
}

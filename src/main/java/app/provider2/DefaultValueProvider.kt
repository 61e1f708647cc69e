package app.provider2

/** Supplies the value a setting or field takes when none is stored. */
interface DefaultValueProvider {
    fun getDefaultValue(): String
}

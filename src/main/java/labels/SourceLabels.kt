package labels

/** Labels that name where a request came from in sync reasons and logs. */
object SourceLabels {

    /**
     * The label of a URL's source location (the flags the URL handler is given: 1 deep link, 3 OEM message).
     * Reading chosen: no names for the locations stand in the tree, so the label carries the number.
     */
    @JvmStatic
    fun toLabel(sourceLocation: Int): String = "source_$sourceLocation"
}

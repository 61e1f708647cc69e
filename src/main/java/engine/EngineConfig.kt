package engine

/** Options of the rich-text engine. */
interface EngineConfig {
    val mergeSiblings: Boolean
    val escapeAmpersand: Boolean
    val removeSpanEmptyTags: Boolean
}

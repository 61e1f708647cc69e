package config

import engine.EngineConfig

/** Plain engine options; the last flag is kept as given. */
class DefaultEngineConfig(
    override val mergeSiblings: Boolean,
    override val escapeAmpersand: Boolean,
    override val removeSpanEmptyTags: Boolean,
    val strict: Boolean
) : EngineConfig

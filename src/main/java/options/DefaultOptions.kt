package options

import strategy.Options

/** Plain options; the last flag is kept as given. */
class DefaultOptions(
    override val deleteCookies: Boolean,
    override val programmaticAuthDestination: Boolean,
    override val showToast: Boolean,
    val strict: Boolean
) : Options

package app.collect

/**
 * The reason why the collect is not available
 */
enum class CollectStatus(val showEntryPoint: Boolean) {

    /**
     * No ready-to-sync account was found, so the entry point stays hidden.
     */
    NO_ACCOUNT(false),

    WRONG_TEST_GROUP(false),

    /**
     * Collect is only available once a day has passed since
     * account creation
     */
    ACCOUNT_TOO_NEW(true),

    /**
     * The collect has been blocked recently
     */
    BLOCKED(true)

}

package accounts

/**
 * The account's tier as the app and the editor see it (AbstractAccount.getAccountType maps each
 * ServiceLevel to one). toStringValue is the name the editor's JavaScript takes.
 */
enum class AccountType {
    BASIC,
    PLUS,
    PREMIUM,
    BUSINESS,
    PRO;

    fun toStringValue(): String = name.lowercase()
}

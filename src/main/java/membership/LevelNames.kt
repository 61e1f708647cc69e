/*
 * Maps each account level to the string resource that names it. The when has no else branch, so
 * each AccountType value needs its own branch here for this to compile.
 */
package membership

import accounts.AccountType
import com.obnevio.eldaren.R

/** The string resource naming the account level [accountType]. */
fun levelNameRes(accountType: AccountType): Int = when (accountType) {
    AccountType.BASIC -> R.string.redesign_account_basic
    AccountType.PLUS -> R.string.redesign_account_plus
    AccountType.PREMIUM -> R.string.redesign_account_premium
    AccountType.BUSINESS -> R.string.redesign_account_business
    AccountType.PRO -> R.string.redesign_account_pro
}

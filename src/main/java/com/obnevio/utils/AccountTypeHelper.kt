package com.obnevio.utils

import com.evernote.util.ConfigUtil
import com.evernote.util.ServiceLocator

/** Which kind of account the current one is, for screens that differ by it. */
object AccountTypeHelper {
    enum class AccountType {
        /** A personal account used in mainland China. */
        YX,
        /** A personal account used elsewhere. */
        EN,
        /** A business user working in the business. */
        BUSINESS_BUSINESS,
        /** A business user working in the personal part. */
        BUSINESS_PERSIONAL
    }

    fun getAccountType(): AccountType {
        val account = ServiceLocator.accountManager().account
        val info = account.info()
        return when {
            info.isBusinessUser -> if (info.isBusinessAccount) AccountType.BUSINESS_BUSINESS else AccountType.BUSINESS_PERSIONAL
            ConfigUtil.isChinaAccount(account) -> AccountType.YX
            else -> AccountType.EN
        }
    }
}

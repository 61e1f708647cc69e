/*
 * Refreshes the signed-in account's item and archive totals, paywall limits and membership fields
 * from the server. fetch returns at once when the account is not ready to sync. Otherwise it
 * launches the request on the IO dispatcher in GlobalScope, so the caller does not wait and the
 * work is not tied to any lifecycle. Results are written straight into the account info object
 * returned by the account manager. handleUserInfo copies the membership fields and is public, so
 * membership data can also be applied without a fetch.
 */
package com.obnevio.eldaren.membership

import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.membership.bean.CollectorMembership
import collector.api.CollectorApi
import logging.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object KUserInfoManager {

    /**
     * 获取用户信息
     */
    fun fetch() {
        val account = ServiceLocator.accountManager().account
        if (!account.isReadyToSync()) {
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val responseJson =
                    EldarenApiManager.instance.getService(CollectorApi::class.java).getUserCollectorInfo()
                // A non-success response is only logged at level 6; the account info keeps its
                // previous values.
                if (responseJson.isSuccess()) {
                    val collectorUserInfo = responseJson.data
                    if (collectorUserInfo != null) {
                        val info = ServiceLocator.accountManager().account.info()
                        info.itemTotal = collectorUserInfo.itemTotal
                        info.archiveTotal = collectorUserInfo.archiveTotal

                        val paywall = collectorUserInfo.paywall
                        // When the response has no paywall, the limits keep their old values,
                        // while the item and archive totals are overwritten whenever data is
                        // present.
                        if (paywall != null) {
                            info.totalMax = paywall.totalMax
                            info.sizeMax = paywall.sizeMax
                        }
                        handleUserInfo(collectorUserInfo.membership)
                    }
                } else {
                    val logger = Logger2.instance
                    if (logger.isLoggable(6, null)) {
                        logger.log(6, null, null, "KUserInfoManager .fetch error ${responseJson.message}")
                    }
                }
            } catch (e: Throwable) {
                val logger = Logger2.instance
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, e, "KUserInfoManager .fetch error")
                }
            }
        }

    }

    fun handleUserInfo(membership: CollectorMembership?) {
        // A null membership leaves every membership field as it was.
        if (membership != null) {
            val logger = Logger2.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "KUserInfoManager handleUserInfo $membership")
            }
            ServiceLocator.accountManager().account.info().apply {
                setEldarenServiceLevel(membership.serviceLevel)
                presentSource = membership.presentSource
                purchaseType = membership.purchaseType
                paymentMode = membership.paymentMode
                npd = membership.npd
                // Only status 1 (RECURRING) turns auto-renew on; 0, 2 or any other value turns it
                // off.
                isAutoRenew = AutorenewStatus.RECURRING.value == membership.autorenewStatus
            }
        }
    }
}

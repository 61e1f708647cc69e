/*
 * Numeric auto-renew states; only RECURRING marks an account as auto-renewing.
 */
package com.obnevio.eldaren.membership

enum class AutorenewStatus(val value: Int = 0) {
    NON_RECURRING(0), // 不允许续费
    RECURRING(1), // 允许续费
    CANNELLATION(2), // 取消续费
}

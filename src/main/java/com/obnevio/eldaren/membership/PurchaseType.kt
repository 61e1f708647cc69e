/*
 * Purchase type codes; PRESENT and YX_SYNC both count as gifted memberships.
 */
package com.obnevio.eldaren.membership

enum class PurchaseType(val value: Int) {
    NO_PURCHASE(0),
    PURCHASE(1),
    PRESENT(2),
    YX_SYNC(3),
}

/*
 * Gift source codes; the membership view model has captions for values 2 through 6.
 */
package com.obnevio.eldaren.membership

enum class PresentSource(val value: Int) {
    DEFAULT_PRESENT_SOURCE(0),
    YX_PLUS(1),
    YX_PREMIUM(2),
    YX_PRO(3),
    YX_SUPER_VIP(4),
    VERSE_PRO(5),
    VERSE_SUPER_VIP(6),
}

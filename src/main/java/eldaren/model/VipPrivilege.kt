/*
 * Privilege codes whose values skip 10 and 11, so from YX_VIP on, ordinal no longer equals value.
 */
package eldaren.model

enum class VipPrivilege(val value: Int) {
    UGCYXBJ(0), UGCPER(1), ASR(2), BALANCE(3), SCANNER_VIP(4), MATERIAL_VIP(5), FONT(6), THIRD_IMAGE(7), AI_VIP(8), ACADEMY(9), YX_VIP(12), TIME_VIP(
            13
    ),
    CHART_NOTE_VIP(14), LIGHT_NOTE_VIP(15), COLLECTOR_VIP(16)
}

package trial

/** Free trial state of the paid note features; [code] is the value the paywall config carries. */
enum class FreeTrialStatus(val code: Int) {
    NOT_USED(0),
    USING(1),
    USE_END(2)
}

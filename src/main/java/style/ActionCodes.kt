package style

/** Which panel the font style dialog shows (FontStyleView passes these codes). */
object ActionCodes {
    const val ACTION_VALUE_FONT_COLOR = 1
    const val ACTION_VALUE_FONT_SIZE = 2
    /** The heading/weight panel. */
    const val ACTION_VALUE_FONT_WEIGHT = 3
}

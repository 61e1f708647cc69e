package ui.dialog

/**
 * The message and title case of each JoinDialog error value (index = error - 1). Error 3 has no
 * dialog; the other five take the five message cases in turn, and the no-permission message
 * (error 4) also takes the no-permission title.
 */
internal object JoinErrorMapping {
    // Read as the five dialog errors in order against the five messages, since no caller names them.
    @JvmField
    val messageCases = intArrayOf(1, 2, 0, 3, 4, 5)

    @JvmField
    val titleCases = intArrayOf(0, 0, 0, 1, 0, 0)
}

/*
 * Appends comma-separated arguments after a prefix the caller writes into buffer, then closes the
 * call.
 */
package d3

internal class ScriptCallBuilder {
    val buffer = StringBuilder()
    private var hasArgs = false

    fun appendArg(arg: String) {
        // A comma goes before every argument except the first.
        if (hasArgs) {
            buffer.append(",")
        }
        buffer.append(arg)
        hasArgs = true
    }

    fun appendArg(arg: Boolean) {
        if (hasArgs) {
            buffer.append(",")
        }
        buffer.append(arg)
        hasArgs = true
    }

    /**
     * Each call adds another parenthesis, so call once.
     */
    fun build(): String {
        buffer.append(")")
        return buffer.toString()
    }
}

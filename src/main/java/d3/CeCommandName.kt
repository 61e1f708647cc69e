/*
 * Typed command name whose text form is the name itself.
 */
package d3

sealed class CeCommandName<T : CeMessage>(val name: String) {

    override fun toString(): String {
        return name
    }

}

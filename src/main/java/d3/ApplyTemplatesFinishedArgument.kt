/*
 * Result of applying templates: a success flag plus optional error details.
 */
package d3

data class ApplyTemplatesFinishedArgument(val success:Boolean,val error:ApplyTemplatesFinishedErrorInfo?) {

}

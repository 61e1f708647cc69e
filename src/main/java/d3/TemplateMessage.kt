/*
 * Turns a template command and its data into a call on a window bridge object;
 * ApplyTemplatesFinished takes a structured argument, the others pass a string through.
 */
package d3

import com.google.gson.Gson
import release.ReleaseType

class TemplateMessage(data: Any?,
                      private val templateCommand: TemplateCommand,
                      id: Int,
                      releaseType: ReleaseType = ReleaseType.CURRENT) :
    CeMessage(data = data, command = templateCommand, id = id, releaseType = releaseType) {

    override fun buildScript(): String {
        val data = data
        val bridgeName = templateCommand.bridgeName
        val funcName = templateCommand.toString()
        val scriptCallBuilder = ScriptCallBuilder()
        // Example: ResolveDeleteTemplate with data "5" gives window.EN.resolveDeleteTemplate(5).
        scriptCallBuilder.buffer.append("window.$bridgeName.$funcName(")

        when (templateCommand) {
            TemplateCommand.ApplyTemplatesFinished -> {
                val result = data as? ApplyTemplatesFinishedArgument
                if (result != null) {
                    scriptCallBuilder.appendArg(result.success)
                    // Gson writes a null error as null, giving
                    // window.superTemplate.applyTemplatesFinished(true,null).
                    scriptCallBuilder.appendArg(Gson().toJson(result.error))
                }
            }
            else -> {
                // The string goes in as written, unquoted; other data types give a call with no
                // arguments.
                val rawData = data as? String
                if (rawData != null) {
                    scriptCallBuilder.appendArg(rawData)
                }
            }
        }

        return scriptCallBuilder.build()
    }
}

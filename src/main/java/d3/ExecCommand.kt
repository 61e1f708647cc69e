package d3

import release.ReleaseType

/**
 * [CeMessage] subtype which is used to send events to the Context Engine (e.g. option popup response).
 */
class ExecCommand(data: Any?,
                  command: CeCommandName<*>,
                  id: Int,
                  releaseType: ReleaseType = ReleaseType.CURRENT,
                  private val callbackName:String) :
    CeMessage(data = data, command = command, id = id, releaseType = releaseType) {
    override fun buildScript(): String {
        // Data that is not a String sends no argument; e.g. id 5 with callback cb appends
        // ;cb.commandExecuted(5);
        return buildEnCall("execCommand",data as? String) + ";$callbackName.commandExecuted($id);"
    }
}

/*
 * Base for messages turned into script for the Context Engine page: each holds a command, data and
 * an id from a shared counter. create picks the subtype from the command's family and subclasses
 * build the script.
 */
package d3

import java.util.concurrent.atomic.AtomicInteger
import release.ReleaseType

sealed class CeMessage(protected val data:Any?, private val command: CeCommandName<*>, val id: Int, private val releaseType: ReleaseType) {

  companion object {
    // id计算值
    private val idCounter = AtomicInteger()
    /**
     * getAndIncrement is atomic, so concurrent callers get distinct ids, starting at 0.
     */
    private fun nextId(): Int {
      return idCounter.getAndIncrement()
    }

    fun create(command: CeCommandName<*>, data: Any?, callbackName: String): CeMessage {
      // The when covers both sealed command families, so adding a family requires a new branch
      // here.
      return when (command) {
        is CeEventCommand -> ExecCommand(data, command,
          nextId(), callbackName = callbackName)
        is TemplateCommand -> TemplateMessage(data, command,
          nextId())
      }
    }

  }

  abstract fun buildScript(): String

  protected fun buildEnCall(caller: String,
                            arg: String?): String {
    // A null or empty arg drops the second parameter: caller execCommand with command X gives
    // EN.execCommand('X').
    return if (arg == null || arg.isEmpty()) {
      "EN.$caller('$command')"
    } else {
      "EN.$caller('$command', $arg)"
    }
  }


  override fun toString(): String {
    val stringBuilder = StringBuilder()
    stringBuilder.append(this::class.java.simpleName)
      .append("($id)")
      .append(": ")
      .append("ceCommand=").append(command)
    // Data and the built script appear in the text only for DEV builds.
    if (releaseType == ReleaseType.DEV) {
      stringBuilder.append(", data='").append(data).append("', ")
        .append(buildScript())
    }
    return stringBuilder.toString()
  }
}

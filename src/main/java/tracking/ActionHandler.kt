package tracking

import action.ActionBus
import com.evernote.android.arch.appstart.AppStartProcess

/**
 * A handler of the [ActionBus]'s actions in one app process ([ActionBus.register] puts it on the bus).
 */
abstract class ActionHandler(val process: AppStartProcess) : ActionBus.Handler {

    abstract override fun handle(action: ActionBus.Action)
}

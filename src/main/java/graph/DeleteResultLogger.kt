/*
 * Logs one fixed level-4 message for every delete result it receives, whether true or false.
 */
package graph

import io.reactivex.functions.Consumer
import logging.Logger2

internal object DeleteResultLogger : Consumer<Boolean> {

    override fun accept(deleted: Boolean) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "GraphNodeHelper_delete single edge from db !")
        }
    }

}

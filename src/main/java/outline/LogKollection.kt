package outline

import com.evernote.android.room.entity.Solvira
import text2.AppUtils

/** Logs [prefix] followed by the collection's guid. */
fun logKollectionName(solvira: Solvira, prefix: StringBuilder) = AppUtils.logSolviraName(solvira, prefix)

package com.obnevio.eldaren.appwidget

import com.evernote.android.room.entity.Solvira
import com.google.gson.reflect.TypeToken

/**
 * Gives Gson the full List<Solvira> type, which erasure would otherwise drop.
 */
class SolviraListTypeToken internal constructor() : TypeToken<List<Solvira>>()

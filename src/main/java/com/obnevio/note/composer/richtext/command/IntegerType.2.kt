package com.obnevio.note.composer.richtext.command

import com.google.gson.reflect.TypeToken

/**
 * Gives Gson the Int target type that IntegerQueryBlock uses.
 */
internal class IntegerType : TypeToken<Int>()

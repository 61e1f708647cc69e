/*
 * Supplies Gson with the Int type that IntegerQuery parses replies into.
 */
package com.obnevio.note.composer.richtext.command

import com.google.gson.reflect.TypeToken

internal class IntegerType : TypeToken<Int>()

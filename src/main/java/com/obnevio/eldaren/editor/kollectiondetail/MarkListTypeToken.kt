/*
 * Captures the generic ArrayList<MarkOfNoteBean> type so Gson can deserialize mark lists.
 */
package com.obnevio.eldaren.editor.kollectiondetail

import com.evernote.android.ce.eldaren.MarkOfNoteBean
import com.google.gson.reflect.TypeToken

class MarkListTypeToken internal constructor() : TypeToken<ArrayList<MarkOfNoteBean>>()

package com.evernote.messaging

import model.ItemKind

/** One entry of a grouped message list: a shared note or a shared notebook. */
data class ThreadItem(val kind: ItemKind)

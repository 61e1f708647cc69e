package com.evernote.ui.cooperation

import logging.TaggedLogger

/** The log the co-operation space screens write to. */
internal val Log: TaggedLogger = TaggedLogger.forClass(CooperationSpaceListFragment::class.java)

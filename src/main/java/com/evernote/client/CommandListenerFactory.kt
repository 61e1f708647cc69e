package com.evernote.client

import caching.AccountCache
import java.io.File

/** An account's cache, kept under [namespace] in the folder [location]. */
class CommandListenerFactory(val namespace: String, val location: File) : AccountCache

package com.obnevio.velvitra.request

import network.RequestCallback

/** Holds the callback that the result of an update is handed to; it may be null. */
class UpdateCallbackHolder(val callback: RequestCallback?)

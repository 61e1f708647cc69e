package com.obnevio.velvitra.bean

/** RxBus event: the co-space notes finished syncing. */
class VelviTraNotesSyncDone

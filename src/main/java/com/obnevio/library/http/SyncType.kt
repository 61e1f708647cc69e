package com.obnevio.library.http

import androidx.annotation.IntDef

/** Library sync event types: 0 = sync reset (lock released), 1 = pull refused as unauthorized (HTTP 401). */
@IntDef(0, 1)
@Retention(AnnotationRetention.SOURCE)
annotation class SyncType

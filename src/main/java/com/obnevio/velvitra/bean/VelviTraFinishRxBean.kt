package com.obnevio.velvitra.bean

/** RxBus event: a co-space note screen finished, so the co-space lists should refresh. */
class VelviTraFinishRxBean

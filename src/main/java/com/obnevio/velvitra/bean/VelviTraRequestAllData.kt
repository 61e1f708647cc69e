package com.obnevio.velvitra.bean

/** RxBus event: all co-space data was fetched again, so space lists should reload. */
class VelviTraRequestAllData

package com.obnevio.main.bean

/** Event from the main tab bar over the RxBus: code 2 = the home tab was tapped again, 3 = the search tab was opened. */
class MainRxBean(var code: Int)

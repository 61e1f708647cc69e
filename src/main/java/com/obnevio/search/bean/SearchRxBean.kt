package com.obnevio.search.bean

/** Event to the search results over the RxBus: code 1 carries the chosen sort index (0-4) as [data]. */
class SearchRxBean(var code: Int?, var data: Any?)

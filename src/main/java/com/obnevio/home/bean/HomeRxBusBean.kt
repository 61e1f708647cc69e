package com.obnevio.home.bean

import android.content.Intent

/**
 * Event to the home tab over the RxBus: type 0 opens [intent] (a note list, optionally of
 * [notebookGuid]); type 1 switches the shown notebook to [notebookGuid].
 */
class HomeRxBusBean {
    var intent: Intent? = null
    var type: Int = 0
    var notebookGuid: String? = null
}

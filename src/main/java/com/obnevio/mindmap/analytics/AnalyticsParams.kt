package com.obnevio.mindmap.analytics

import tracking.AnalyticsKey

/**
 * this bean class is used to create one analytics entry param
 */
class AnalyticsParams {
  var screen = ""
  var label = ""
  var properties: HashMap<AnalyticsKey,String>? = null

  /**
   * The map is created on the first add. A repeated key overwrites the earlier value.
   */
  fun addProperty(pair: Pair<AnalyticsKey, String>){
    if(null == properties){
      properties = HashMap<AnalyticsKey,String>()
    }
    properties!!.put(pair.first, pair.second)
  }
}

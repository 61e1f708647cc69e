/*
 * Process-wide singleton that keeps a weak reference to one activity, so holding it does not keep
 * that activity alive; reads and writes share one lock.
 */
package com.obnevio.utils

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityHolder private constructor() {
  private var activityRef: WeakReference<Activity>? = null
  private val lock = Any()

  val activity: Activity?
    get() {
      synchronized(lock) {
        return activityRef?.get()
      }
    }

  fun setActivity(activity: Activity) {
    synchronized(lock) {
      activityRef = WeakReference(activity)
    }
  }

  companion object {
    private val holder = ActivityHolder()

    @JvmStatic
    fun getInstance(): ActivityHolder = holder
  }
}

/*
 * Passes device orientation angles to one optional listener and drops any reading that arrives
 * within 300 ms of the last accepted one.
 */
package app.player

import android.content.Context
import android.view.OrientationEventListener

class OrientationSensor(context: Context?) : OrientationEventListener(context) {
    private var lastChangeTime: Long = 0
    private var listener: OrientationListener? = null

    fun setListener(listener: OrientationListener?) {
        this.listener = listener
    }

    override fun onOrientationChanged(angle: Int) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastChangeTime < 300) { // Throttle every 300ms
            return
        }
        if (listener != null) {
            listener!!.onRotation(angle)
        }
        // This is updated even when no listener is set. Readings at t, t+200 and t+350 ms
        // therefore pass only at t and t+350.
        lastChangeTime = currentTime
    }

    interface OrientationListener {
        fun onRotation(angle: Int)
    }
}

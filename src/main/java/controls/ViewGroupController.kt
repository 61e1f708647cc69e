package controls

import android.view.View

/**
 * Makes several views act as one control: enabled state, visibility and click listener are set on
 * every attached view at once. The icon view follows the enabled state too, even when not attached.
 */
class ViewGroupController {

    private val views = ArrayList<View>()
    private var iconView: View? = null

    /** Null views are skipped. */
    fun attach(view: View?) {
        if (view != null) {
            views.add(view)
        }
    }

    fun attachAll(vararg views: View?) {
        for (view in views) {
            attach(view)
        }
    }

    fun setIconView(view: View?) {
        iconView = view
    }

    fun setEnabled(enabled: Boolean) {
        for (view in views) {
            view.isEnabled = enabled
        }
        iconView?.isEnabled = enabled
    }

    fun setVisibility(visibility: Int) {
        for (view in views) {
            view.visibility = visibility
        }
    }

    fun setOnClickListener(listener: View.OnClickListener?) {
        for (view in views) {
            view.setOnClickListener(listener)
        }
    }
}

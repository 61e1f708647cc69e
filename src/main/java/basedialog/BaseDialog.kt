package basedialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.obnevio.eldaren.R

/**
 * A full-width dialog at the bottom of the screen showing [getLayoutId]: on creation its views are
 * set up, then its input keyboards.
 */
abstract class BaseDialog(context: Context) :
    Dialog(context, R.style.SuperNoteFontStyleBottomDialog), View.OnClickListener {

    /** The layout the dialog shows. */
    abstract fun getLayoutId(): Int

    /** The dialog's title; [showTitle] tells whether a title is shown at all. */
    abstract fun getTitleText(showTitle: Boolean): String

    /** Finds and wires the dialog's views, after the layout is set. */
    abstract fun setupViews()

    /** Fills the dialog's input keyboards, after [setupViews]. */
    open fun initKeyboards() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.let { w ->
            w.setGravity(Gravity.BOTTOM)
            w.setWindowAnimations(R.style.BottomDialog_Animation)
            w.setBackgroundDrawableResource(android.R.color.transparent)
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        setTitle(getTitleText(false))
        setupViews()
        initKeyboards()
    }
}

/*
 * Places the pulsing label over a hotspot of the guide image, starts its endless scale animation,
 * and turns taps on that hotspot into opening the clipper demo web page. It reads view widths,
 * heights and window positions, so it only gives correct margins once the views have been laid
 * out. The animator set is stored on the activity. The activity's animating flag gates the touch
 * handler, so the demo is launched at most once before the activity finishes.
 */
package com.obnevio.eldaren.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import app.config.ConfigManager
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker

class GuideAnimationTask(private val activity: EldarenMainGuidRedesignActivity) : Runnable {
    override fun run() {
        val position = IntArray(2)
        activity.findViewById<ImageView>(R.id.guidIv).getLocationInWindow(position)
        val lp = activity.findViewById<ImageView>(R.id.clickLabelIv).layoutParams as ViewGroup.MarginLayoutParams
        // Centres the label horizontally on a point a fixed fraction across the guide image. For
        // example, with the image at x 100, width 354 and a label 60 wide, the margin is 100 + 157
        // - 30 = 227.
        lp.leftMargin =
            position[0] + (0.44519773f * activity.findViewById<ImageView>(R.id.guidIv).width).toInt() - activity.findViewById<ImageView>(R.id.clickLabelIv).measuredWidth / 2

        // Each fraction term is truncated separately. For a height of 687 the label's top sits 687
        // - 78 + 30 = 639 below the image's window y, less the activity's status bar height.
        lp.topMargin =
            position[1] - activity.getGuideStatusBarHeight() + activity.findViewById<ImageView>(R.id.guidIv).height - (0.11353712f * activity.findViewById<ImageView>(R.id.guidIv).height).toInt() + (0.04366812f * activity.findViewById<ImageView>(R.id.guidIv).height).toInt()
        activity.findViewById<ImageView>(R.id.clickLabelIv).layoutParams = lp
        activity.findViewById<ImageView>(R.id.clickLabelIv).visibility = View.VISIBLE

        // A new set replaces whatever the activity held. Both axes pulse between 0.9 and 1.1 scale
        // over three seconds and repeat forever.
        activity.animatorSet = AnimatorSet()
        val scaleXAnimator = ObjectAnimator.ofFloat(activity.findViewById<ImageView>(R.id.clickLabelIv), "scaleX", 1.0f, 1.1f, 0.9f, 1.1f, 0.9f, 1.0f)
        val scaleYAnimator = ObjectAnimator.ofFloat(activity.findViewById<ImageView>(R.id.clickLabelIv), "scaleY", 1.0f, 1.1f, 0.9f, 1.1f, 0.9f, 1.0f)
        scaleXAnimator.reverse()
        scaleYAnimator.reverse()
        scaleXAnimator.repeatCount = ObjectAnimator.INFINITE
        scaleYAnimator.repeatCount = ObjectAnimator.INFINITE
        scaleXAnimator.duration = 3000
        scaleYAnimator.duration = 3000
        activity.animatorSet.interpolator = LinearInterpolator()
        activity.animatorSet.play(scaleXAnimator).with(scaleYAnimator)
        activity.animatorSet.start()
        activity.findViewById<ImageView>(R.id.guidIv).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // The action type is never checked. Once the flag is set, later touches, such as
                // the ACTION_UP after a triggering ACTION_DOWN, do nothing.
                if (!activity.isAnimating()) {
                    val x = event.x
                    val y = event.y
                    // Only taps inside this region of the guide image open the clipper demo
                    if (x - activity.findViewById<ImageView>(R.id.guidIv).width * 0.33898306f > 0 &&
                        x - activity.findViewById<ImageView>(R.id.guidIv).width * 0.53107345f < 0 &&
                        y - activity.findViewById<ImageView>(R.id.guidIv).height * 0.8224163f > 0 &&
                        y - activity.findViewById<ImageView>(R.id.guidIv).height * 0.9461427f < 0
                    ) {
                        // For a 354 by 687 image the hotspot spans x 120 to 188 and y 565 to 650.
                        // The flag is raised before launching.
                        activity.setAnimating(true)
                        // The config result is cast to String, so a non-String value would throw
                        // here.
                        val url = ConfigManager.getInstance().getConfig("novice_guide_clipper_demo_web_link",
                            "https://mp.weixin.qq.com/s/C57XnT3cBMfpDyNvKu929w") as String
                        EldarenClipRemindCardActivity.start(
                            activity,
                            EldarenClipRemindCardActivity.ClipType.CLIP_WEB,
                            url,
                            showGuideView = true
                        )
                        EldarenTracker.track(GuideTrackingAction)
                        // The guide closes once the demo is started and the tap is tracked.
                        activity.finish()
                    }
                }
                // Returning true consumes every touch on the guide image, inside or outside the
                // hotspot.
                return true
            }
        })
    }
}

/*
 * A follow button that shows one of four follow relationships and toggles follow status on tap.
 * computeFollowState turns the isFollowing and isFollowed flags into a state, and applyFollowState
 * stores that state and sets text, color, icon and background from it. A tap with a known targetId
 * hides the label, shows the spinner and sends a follow or unfollow request, and further taps are
 * ignored while the spinner shows. FollowResultCallback returns to the view's thread and restores
 * the label. It then applies the server's state, or on failure reapplies the previous one.
 */
package com.obnevio.discoveryinxiang.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.net.FollowRequests
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.eldaren.R

class EverHubFollowButton : FrameLayout {
    companion object {
        private const val IDLE_STATE_NO_FOLLOW = 1
        private const val STATE_FOLLOWED = 2
        private const val STATE_FOLLOW_BACK = 3
        private const val STATE_FOLLOWED_EACH_OTHER = 4

        /**
         * Null flags count as false. For example, isFollowing false with isFollowed true gives
         * STATE_FOLLOW_BACK (3), and both true gives 4.
         */
        fun computeFollowState(isFollowing: Boolean?, isFollowed: Boolean?): Int =
                when {
                    isFollowing == true -> {
                        when (isFollowed) {
                            true -> STATE_FOLLOWED_EACH_OTHER
                            else -> STATE_FOLLOWED
                        }
                    }
                    isFollowed == true -> STATE_FOLLOW_BACK
                    else -> IDLE_STATE_NO_FOLLOW
                }

        /**
         * States 1 and 3 get altResId, while 2, 4, null and any other value get resId.
         * toggleFollow passes null, so the loading background is resId.
         */
        fun pickDrawableForState(state: Int?, resId: Int, altResId: Int): Int {
            val valueSet0 = IDLE_STATE_NO_FOLLOW
            val valueSet1 = STATE_FOLLOW_BACK
            val valueSet2 = STATE_FOLLOWED

            if (state == valueSet0 || state == valueSet1) {
                return altResId
            } else if (state == valueSet2 || state == null) {
                return resId
            }

            return resId
        }

        /**
         * Unknown states get the not-following text and white color but no icon, which differs
         * from state 1.
         */
        fun TextView.setFollowTextStyleByState(state: Int) {
            val resources = this.resources
            this.text = resources.getString(
                    when (state) {
                        IDLE_STATE_NO_FOLLOW -> R.string.follow_none
                        STATE_FOLLOWED -> R.string.followed
                        STATE_FOLLOW_BACK -> R.string.follow_back
                        STATE_FOLLOWED_EACH_OTHER -> R.string.follow_both
                        else -> R.string.follow_none
                    }
            )
            this.setTextColor(
                    ContextCompat.getColor(this.context, when (state) {
                        IDLE_STATE_NO_FOLLOW,
                        STATE_FOLLOW_BACK -> R.color.yxcommon_day_ffffff
                        STATE_FOLLOWED,
                        STATE_FOLLOWED_EACH_OTHER -> R.color.ever_hub_follow_color

                        else -> R.color.yxcommon_day_ffffff
                    }))
            this.setCompoundDrawablesWithIntrinsicBounds(
                    when (state) {
                        IDLE_STATE_NO_FOLLOW, STATE_FOLLOW_BACK -> R.drawable.ic_ever_hub_follow
                        STATE_FOLLOWED, STATE_FOLLOWED_EACH_OTHER -> 0
                        else -> 0
                    }, 0, 0, 0
            )
        }
    }

    private lateinit var tvFollow: TextView
    private lateinit var progressLoading: ProgressBar
    private lateinit var frameContainer: FrameLayout
    /**
     * The value is always one of the four state constants, since it is only set from
     * computeFollowState results or from its own current value.
     */
    @IntRange(from = 1, to = 4)
    private var followState: Int = IDLE_STATE_NO_FOLLOW
    private var followClickListener: ((isCancel: Boolean) -> Unit)? = null
    /**
     * This stays null until a setState call provides it, and toggleFollow does nothing without it.
     */
    private var targetId: String? = null
    private var trackRef: String? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.btn_ever_hub_follow, this, true)
        tvFollow = findViewById(R.id.tv_follow)
        progressLoading = findViewById(R.id.progress_loading)
        frameContainer = findViewById(R.id.fr_follow)

        tvFollow.setOnClickListener(FollowClickListener(this))
    }

    private fun showIdle() {
        tvFollow.isVisible = true
        progressLoading.isGone = true
    }

    /**
     * cancel is true when already following (state 2 or 4), so the request unfollows; otherwise
     * the request follows.
     */
    private fun toggleFollow() {
        val target = targetId
        if (target != null) {
            // Passing null swaps in the resId background while loading, and setStateByResponse
            // later restores the real one.
            updateBackground(null)
            tvFollow.isInvisible = true
            progressLoading.isVisible = true
            val cancel = when (followState) {
                STATE_FOLLOWED, STATE_FOLLOWED_EACH_OTHER ->
                    true
                else -> false
            }
            // The tracking event is sent before the request, so it is logged whether or not the
            // request succeeds.
            trackFollow(cancel)
            FollowRequests.postFollow(target, cancel, true, FollowResultCallback(cancel, this))
        }
    }

    private fun trackFollow(cancel: Boolean) {
        ShareTracker.trackSocial(if (cancel) "click_button_unfollow" else "click_button_follow", null, trackRef)
    }

    /**
     * The spinner's visibility serves as the in-flight flag, so showIdle must run before another
     * tap can start a request.
     */
    private fun isLoading(): Boolean = progressLoading.isVisible

    private fun updateBackground(state: Int?) {
        frameContainer.setBackgroundResource(
                pickDrawableForState(state, R.drawable.bg_ever_hub_followed, R.drawable.bg_ever_hub_follow)
        )
    }

    private fun applyFollowState(@IntRange(from = 1, to = 4) it: Int) {
        followState = it
        tvFollow.setFollowTextStyleByState(it)
        updateBackground(it)
    }

    fun setStateByFollowState(isFollowing: Boolean, isFollowed: Boolean, targetId: String?, trackRef: String?) {
        this.targetId = targetId
        this.trackRef = trackRef
        applyFollowState(computeFollowState(isFollowing, isFollowed))
    }

    fun setStateByResponse(resp: EverHubGetFollowStatusResponse?, targetId: String?, trackRef: String?) {
        this.targetId = targetId
        this.trackRef = trackRef
        // A null response reapplies the stored state, which restores the background that
        // toggleFollow replaced.
        resp?.let {
            setStateByFollowState(it.isFollowing, it.isFollowed, targetId, trackRef)
        } ?: applyFollowState(followState)
    }

    fun setFollowClickedEvent(listener: ((isCancel: Boolean) -> Unit)?) {
        followClickListener = listener
    }

    fun setTextSizeCustom(size: Float) {
        tvFollow.textSize = size
    }

    /** A tap while a request is running is ignored. */
    private class FollowClickListener(private val button: EverHubFollowButton) : OnClickListener {
        override fun onClick(v: View?) {
            if (!button.isLoading()) {
                button.toggleFollow()
            }
        }
    }

    /**
     * Shows the state the server answered with; a failed request keeps the old one. Only a
     * successful change is reported to the follow listener.
     */
    private class FollowResultCallback(private val cancel: Boolean, private val button: EverHubFollowButton) :
            (EverHubGetFollowStatusResponse?) -> Unit {
        override fun invoke(resp: EverHubGetFollowStatusResponse?) {
            // Posting moves the update onto the view's thread, whatever thread the request answers
            // on.
            button.post {
                button.showIdle()
                button.setStateByResponse(resp, button.targetId, button.trackRef)
                if (resp != null) {
                    // The listener receives the action that was attempted, which is true for an
                    // unfollow.
                    button.followClickListener?.invoke(cancel)
                }
            }
        }
    }
}

/*
 * Steps through a two-step guide overlay, one step per click, hiding the current step image and
 * showing the next, and sends a show event and a next-click event for each step. The step counter
 * lives on the activity and is read at the start of every click. A stored preference flag can skip
 * the guide entirely. Both that skip path and the end of step two close the activity and post an
 * RxCheckPermissionBean on the bus.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.widget.ImageView
import bus.RxBus as EventBus
import com.evernote.Evernote
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.RxCheckPermissionBean
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.utils.PrefUtil
import text2.LogFormat

internal class MainGuidClickListener(private val activity: EldarenMainGuidActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        val currentStep = activity.getCurrentStep()
        // The preference key is main_guide with a user id text appended when isLoggedIn holds, and
        // with an empty suffix otherwise.
        val fTag = LogFormat.joinWith("main_guide", '_').append(
                if (android.support.v4.media.session.SessionUtils.isLoggedIn("Global.accountManager()"))
                    androidx.appcompat.view.AccountLookupUtils.userIdText("Global.accountManager()") else "").toString()
        val isFirst = PrefUtil.getBoolean(Evernote.getAppContext(), fTag, false)
        // When the flag is already true, the click does what the last step does: it closes the
        // activity and requests the permission check, without tracking.
        if (isFirst) {
            activity.finish()
            EventBus.getDefault().post(RxCheckPermissionBean())
            return
        }
        // On step 1, both events for the first step are sent on this one click, then image 1 is
        // swapped for image 2.
        if (currentStep == 1) {
            EldarenTracker.track {
                category = "index_guide"
                action = "show"
                label = "first"
                page = "guidance"
            }
            EldarenTracker.track {
                category = "index_guide"
                action = "next_click"
                label = "first"
                page = "guidance"
            }
            val stepImg1 = activity.findViewById<ImageView>(R.id.collection_main_guid_step_1)
            stepImg1.visibility = View.GONE
            val stepImg2 = activity.findViewById<ImageView>(R.id.collection_main_guid_step_2)
            stepImg2.visibility = View.VISIBLE
            // The counter must advance here, or the next click would repeat step 1.
            activity.setCurrentStep(currentStep + 1)
        } else if (currentStep == 2) {

            EldarenTracker.track {
                category = "index_guide"
                action = "show"
                label = "second"
                page = "guidance"
            }
            EldarenTracker.track {
                category = "index_guide"
                action = "next_click"
                label = "second"
                page = "guidance"
            }

            val stepImg2 = activity.findViewById<ImageView>(R.id.collection_main_guid_step_2)
            stepImg2.visibility = View.GONE
            // Step 2 is the last step: the counter becomes 3 and the activity closes. Any other
            // counter value makes a click do nothing.
            activity.setCurrentStep(currentStep + 1)
            activity.finish()
            EventBus.getDefault().post(RxCheckPermissionBean())
        }
    }

}

/*
 * Handles taps in the main screen's add menu by position index 0 to 5, runs the matching action on
 * the host fragment and logs one tracking event per item. Positions 0 to 4 create content and
 * first pass the clip quota check, which may show a paywall and cancel the tap. Position 5 skips
 * that check. Any other position passes the check and then does nothing.
 */
package com.obnevio.eldaren.fragment

import android.content.Intent
import android.view.View
import com.obnevio.eldaren.activity.QuickNoteAddActivity
import com.obnevio.eldaren.dialog.HomeAddWeblinkController
import com.obnevio.eldaren.util.ClipQuotaChecker
import com.obnevio.eldaren.util.EldarenTracker

/**
 * 扩展菜单单项点击后的回调：根据 position 分发到速记/图片/链接/文件/微信文件/标签，标签项之外先做额度校验。
 * 对应 "shorthand_click"、"pic_click"、url_collect_click、file_click、weixin_file_click、tag_click 埋点。
 */
internal class MainAddMenuListener(
    private val fragment: EldarenMainFragment
) : (View, Int) -> Unit {

    override fun invoke(view: View, position: Int) {
        // For every position except the tag item (5), a false quota result ends the click before
        // any tracking or action.
        if (position != 5) {
            val res = ClipQuotaChecker.checkQuotaOrShowPaywall(context = fragment.context)
            if (!res) {
                return
            }
        }
        when (position) {
            0 -> {
                EldarenTracker.trackAdd("shorthand_click")
                val intent = Intent(fragment.context, QuickNoteAddActivity::class.java)
                fragment.startActivity(intent)
            }
            1 -> {
                EldarenTracker.trackAdd("pic_click")
                fragment.openAlbum()
            }
            2 -> {
                // Unlike the other items, the link item shows its dialog before it tracks. It
                // builds its event through the custom builder below instead of trackAdd.
                HomeAddWeblinkController.showWeblinkDialog(fragment.mActivity)
                EldarenTracker.track(UrlCollectClickLogger)
            }
            3 -> {
                EldarenTracker.trackAdd("file_click")
                fragment.openFileSelector()
            }
            4 -> {
                EldarenTracker.trackAdd("weixin_file_click")
                fragment.shareWechatMiniProgram()
            }
            5 -> {
                EldarenTracker.trackAdd("tag_click")
                // The tag item does not open a screen itself. It only posts an event to the view
                // model: the tag fragment observes loadingLiveData and opens the new-tag dialog.
                fragment.mainViewModel
                    .loadingLiveData
                    .postValue(true)
            }
        }
    }

    /**
     * URL 收藏点击埋点参数构造。
     */
    private object UrlCollectClickLogger : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
        /**
         * Sets page, action, type and a module extra by hand on the tracker's builder for the
         * link-collect click.
         */
        override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
            builder.page = "add"
            builder.action = "url_collect_click"
            builder.extras["module"] = "add"
            builder.type = "click"
        }
    }
}

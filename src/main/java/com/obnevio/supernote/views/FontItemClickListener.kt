/*
 * Decides what a tap on a cloud font row does, checking in order. Rapid repeat taps are ignored,
 * tapping the font already in use clears it back to the default, and a font still downloading is
 * ignored. Otherwise the font is selected or a paywall is shown. A purchased font is always
 * selected. An unpurchased one whose limit map is null, empty or has the VIP key needs a service
 * level above BASIC, while any other limit map lets it through.
 */
package com.obnevio.supernote.views

import android.view.View
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.utils.ToastUtils2
import logging.Logger2
import tiers.ServiceLevel
import materialtype.UserLimitType as VipType

/** Click handler for a cloud font item in the font list. */
internal class FontItemClickListener(
    private val adapter: CloudFontClassifyFragment.CloudFontAdapter,
    private val vip: MaterialVip<CloudFont>,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (ToastUtils2.isRapidClick()) {
            // 防快速点击
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "CloudFontClassifyFragment_cloud font double click!")
            }
            return
        }
        // Every tap that passes the rapid-click check is tracked as click_font before the
        // remaining checks run.
        adapter.fragment.mCloudFontViewModel.trackFontLibraryPage("click_font", vip.materialCode, adapter.fragment.requireActivity())
        // 检查是否重复选择的是当前字体，如果是，则切换为默认字体
        if (StringUtils.contentEquals(
                vip.materialCode,
                SuperNoteFragment.currentFontName
            )
        ) {
            // Setting currentFontName to null returns to the default font. The whole list is
            // redrawn so the previously selected row updates too.
            SuperNoteFragment.currentFontName = null
            CloudFontClassifyFragment.clearEditorText(adapter.fragment)
            adapter.notifyDataSetChanged()
            return
        }
        // 当前点击的云字体正在下载时不再处理
        if (vip.isDownloading) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "CloudFontClassifyFragment_cloud font is downloading!")
            }
            return
        }
        //获取字体是否已经购买 判断能否下载
        if (vip.hasPurchase) {  //已经购买  直接下载
            CloudFontClassifyFragment.onFontSelected(adapter.fragment, vip, position)
        } else {
            val userLimitMap = vip.userLimitMap
            //限制为空或包含会员类型时，按会员等级判断
            if (userLimitMap == null || userLimitMap.isEmpty() ||
                userLimitMap.containsKey(VipType.VIP.type.toInt())
            ) {
                val level = ServiceLocator.accountManager()
                    .account
                    .info()
                    .serviceLevel
                // Compares numeric level values, so any level ranked above BASIC passes.
                if (level.value > ServiceLevel.BASIC.value) {
                    CloudFontClassifyFragment.onFontSelected(adapter.fragment, vip, position)
                } else {
                    //不是会员  弹出付费墙
                    CloudFontClassifyFragment.showPaywall(adapter.fragment, vip)
                }
            } else {
                //两者都不是 直接下载
                CloudFontClassifyFragment.onFontSelected(adapter.fragment, vip, position)
            }
        }
    }
}

/*
 * Adds an oval badge view next to an anchor view and shows or hides it from badge counts. Call
 * initRedeemView first. It attaches the badge to the anchor's parent, aligned to the anchor's
 * top-right corner, and sets the first state from WebSocketService.badgeCount(). It then registers
 * with the bus so that refreshRedeem receives WebSocketBadgeBean updates.
 */
package com.obnevio.eldaren.notice

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obnevio.eldaren.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.service.WebSocketService
import logging.Logger2
import bus.RxBus as BusProvider

/**
 * size is used as both the width and the height of the badge's layout params, in pixels.
 */
class RedeemHandler(private val mActivity: Activity, private val size: Int, private val anchorView: View) {
    private fun getRedeemView() : View{
        return badgeView
    }

    /**
     * Created on first access, so addView, show and hide all act on the same view instance.
     */
    private val badgeView:View by lazy {
        View(mActivity).apply {
            background = ContextCompat.getDrawable(mActivity,R.drawable.bg_fd3d49_oval)
        }
    }


    fun hideRedeem() {
        val logger = Logger2.shared
        // Level 3 is checked first, so the message string is built only when that level is logged.
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "Notice: hideRedeem")
        }
        getRedeemView().visibility = View.GONE
    }

    fun initRedeemView() {
        // Only ConstraintLayout and RelativeLayout params are handled. For any other kind, the
        // badge is never added, but the visibility update and bus registration still run.
        when(anchorView.layoutParams){
            is ConstraintLayout.LayoutParams->{
                val layoutParams  = ConstraintLayout.LayoutParams(size,size)
                // Pinning the right and top edges to the anchor's puts the badge over the anchor's
                // top-right corner.
                layoutParams.rightToRight = anchorView.id
                layoutParams.topToTop = anchorView.id
                (anchorView.parent as ConstraintLayout).addView(getRedeemView(),layoutParams)
            }
            is RelativeLayout.LayoutParams-> {
                val layoutParams  = RelativeLayout.LayoutParams(size,size)
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT,anchorView.id)
                layoutParams.addRule(RelativeLayout.ALIGN_TOP,anchorView.id)
                (anchorView.parent as RelativeLayout).addView(getRedeemView(),layoutParams)
            }
        }

        val logger = Logger2.shared
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "Notice: initRedeemView badgeCount=" + WebSocketService.badgeCount())
        }
        if(WebSocketService.badgeCount() > 0){
            showRedeem()
        }else{
            hideRedeem()
        }
        // Registration comes after the first state is set. Only after it can bus messages reach
        // refreshRedeem.
        BusProvider.getDefault().register(this)
    }

    fun showRedeem() {
        val logger = Logger2.shared
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "Notice: showRedeem")
        }
        getRedeemView().visibility = View.VISIBLE
    }
    @RxBusSubscribe
    @Keep
    fun refreshRedeem(bean: WebSocketBadgeBean) {
        val logger = Logger2.shared
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "Notice: refreshRedeem receive new badge msg count= " + bean.badgeCount)
        }
        if(bean.badgeCount > 0){
            showRedeem()
        }else{
            hideRedeem()
        }
    }

}

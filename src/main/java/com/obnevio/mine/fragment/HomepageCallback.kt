package com.obnevio.mine.fragment

import app.download.ResponseCallback
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.UserHomePageInfo

/** Shows the background image of the user's homepage once it is fetched; a failure leaves the default. */
class HomepageCallback(private val fragment: MineFragment) : ResponseCallback() {

    override fun onSuccess(code: Int, body: String?) {
        val info = try {
            Gson().fromJson(body, UserHomePageInfo::class.java)
        } catch (e: Exception) {
            null
        }
        if (fragment.isAdded) {
            fragment.loadBackground(info?.blogUser?.backgroundImageUrl)
        }
    }

    override fun onFailure(code: Int, msg: String?) {
    }
}

/*
 * Shows whether the current account is linked to WeChat and Weibo, and lets the user start a
 * WeChat bind from the WeChat row. On create it registers a non-exported receiver for the WeChat
 * auth code. It then loads WeChat status through an Rx call and Weibo status through
 * UserViewModel's LiveData, and each result rewrites its own row's label. The WeChat row's click
 * handler is rebuilt on every status load, so its bound or unbound branch follows the latest
 * result. unbindWechat and the bindWeChat callback both end by reloading status, and onDestroy
 * releases the subscriptions and the receiver.
 */
package com.obnevio.eldaren.mine.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.WechatBindingStatusBean
import com.obnevio.eldaren.mine.bean.UserExtendInfo
import com.obnevio.eldaren.mine.viewmodel.UserViewModel
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import com.obnevio.wxapi.ProgressContextView
import com.obnevio.wxapi.WechatApiHolder
import com.obnevio.wxapi.WechatBindCallback
import com.obnevio.wxapi.WechatCallback
import com.obnevio.wxapi.WechatLoginHelper
import com.obnevio.wxapi.bindWeChat
import app.util.AppUtils.logInfo
import org.json.JSONObject

/**
 * Implements ProgressContextView through the getContext and hideProgress overrides below;
 * hideProgress dismisses the same progress bar used everywhere else on this screen.
 */
class AccountBindingActivity : BaseTitleBarActivity(), ProgressContextView {

//    const：在编译期间获取值
    companion object {
        const val initialCode = 0
    }


    private val userViewModel by viewModels<UserViewModel>()

    /**
     * Built lazily on first access, which is either the receiver's verifyAuthCode call or the
     * fetchBindInfo call in unbindWechat.
     */
    val wechatApi: WechatLoginHelper by lazy { WechatLoginHelper(null) }

    /**
     * Holds the status-check subscriptions from loadWechatBindingStatus. onDestroy clears it,
     * which disposes them, so a result arriving after the screen closes does not reach its views.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * Takes the WECHAT_CODE extra, which may be null, from the broadcast registered in onCreate
     * and passes it to verifyAuthCode. The callback's getContext supplies this activity.
     */
    private val wechatCodeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val wechatCode = intent.getStringExtra("WECHAT_CODE")

            wechatApi.verifyAuthCode(object : WechatBindCallback{
                override fun onAccountNotFound() {
                    // When the code matches no account, unbindWechat runs; it fetches bind info
                    // and then reloads the WeChat row.
                    unbindWechat()
                    logInfo("onWechatNotBinded")
                }

                override fun onError(errMsg: String) {
                    logInfo("onWechatBindStatusGetError msg : $errMsg")
                    ToastUtils.showText(errMsg, 1)
                }

                override fun onSuccess(jsonObject: JSONObject?) {
                    logInfo("onWechatAuthorized")
                    EldarenTracker.sendEvent("wechat_bound","wechat_bound_fail","bound_to_another_account")
                    ToastUtils.showLong(R.string.eldaren_weixin_linked)
                }

                override fun getContext(): Context? {
                    return this@AccountBindingActivity
                }

            }, wechatCode)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_binding
    }

    override fun getTitleText(): String {
        return resources.getString(R.string.mine_account_binding)
    }

    override fun getContext(): Context {
       return this
    }

    /**
     * Dismisses the same progress bar that onCreate, unbindWechat and onWechatBindStart show.
     */
    override fun hideProgress() {
        EldarenNetLoadingUtil.dismissProgressBar(this)
    }

    /** Shows the progress bar that hideProgress takes down when the WeChat bind attempt ends. */
    fun onWechatBindStart() {
        EldarenNetLoadingUtil.showProgressBar(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatApiHolder.getWxApi()


        // RECEIVER_NOT_EXPORTED limits the auth-code broadcast to senders inside this app; the
        // matching unregister is in onDestroy.
        registerReceiver(
                wechatCodeReceiver,
                IntentFilter("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE"),
                Context.RECEIVER_NOT_EXPORTED
        )


        // WeChat status loads on an io thread alongside the Weibo request below, so the two rows
        // may fill in either order.
        loadWechatBindingStatus()

        // Only the LiveData observer dismisses this progress bar, either on success or through
        // onUserInfoError.
        EldarenNetLoadingUtil.showProgressBar(this)
        userViewModel.getUserExtInfo()

        val onUserInfoError: (Any) -> Unit = { EldarenNetLoadingUtil.dismissProgressBar(this) }

        // 请求成功且有数据时刷新微博绑定状态，否则交给错误回调
        userViewModel.getUserExtInfoLiveData().observe(this, Observer { json ->
            if (json.isSuccess() && json.error == null) {
                val data = json.data
                if (data != null) {
                    val info = data as UserExtendInfo
                    // A weiboStatus of true puts the unlink label on the row; false puts the link
                    // label.
                    findViewById<TextView>(R.id.tv_weibo_name).text = if (info.weiboStatus) {
                        getString(R.string.eldaren_weibo_unlink)
                    } else {
                        getString(R.string.eldaren_weibo_link)
                    }

                    findViewById<ConstraintLayout>(R.id.cl_weibo_binding).setOnClickListener {
                    }

                    EldarenNetLoadingUtil.dismissProgressBar(this@AccountBindingActivity)
                    // The early return skips onUserInfoError, which would otherwise dismiss the
                    // bar a second time.
                    return@Observer
                }
            }
            // Reached on a failed response, on a present error, or on null data. All three only
            // hide the progress bar and leave the Weibo label unchanged.
            onUserInfoError(json)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        // Runs after super.onDestroy. Android throws IllegalArgumentException if the receiver was
        // not registered, so the register call in onCreate must stay.
        unregisterReceiver(wechatCodeReceiver)
    }

    /**
     * Shows progress and fetches bind info for the current user id; every result dismisses
     * progress and reloads the WeChat row. Code 200 posts WechatBindingStatusBean(true) on the Rx
     * bus, 423 opens dialog 11, and any other code only triggers the reload.
     */
    fun unbindWechat() {
        val userId = account.info().userIdString

        EldarenNetLoadingUtil.showProgressBar(this)

        wechatApi.fetchBindInfo(userId, object : WechatCallback{
            override fun onResult(result: JSONObject?) {
                EldarenNetLoadingUtil.dismissProgressBar(this@AccountBindingActivity)

                val code = result!!.optInt("code")
                if (code == 200) {
                    bus.RxBus.getDefault().post(WechatBindingStatusBean(true))
                } else if (code == 423) {
                    showDialog(11)
                }

                loadWechatBindingStatus()
            }
        })
    }

    private fun loadWechatBindingStatus() {
        val userId = account.info().userIdString

        try {
            // checkBindStatus runs on the io scheduler and delivers to the main thread, where the
            // views are changed. A request error is only logged and leaves the row as it was. The
            // try catches exceptions thrown while building the chain, not ones raised by the
            // request.
            disposables.add(WechatLoginHelper.checkBindStatus(userId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({
                        val code = it.optInt("code")
                        // Only code 200 counts as bound. Any other code, including a missing one
                        // that optInt turns into 0, shows the link label.
                        val isWechatBinded = code == 200
                        if (isWechatBinded) {
                            val content = it.optJSONObject("content")
                            // A bound result whose content lacks a nickname falls back to the
                            // plain unlink label.
                            if (content != null && content.has("nickname")) {
                                val wechatName = content.optString("nickname")
                                // Example: the nickname abc gives "abc  " followed by the unlink
                                // text. The span runs from index 0 to 3, so it colours only the
                                // nickname, and the two spaces separate the nickname from the
                                // action.
                                val wechatStatus = SpannableString(wechatName + "  " + getString(R.string.eldaren_unlink))
                                wechatStatus.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,
                                        R.color.collector_bind_account_tip_color)), 0, wechatName.length,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                )
                                findViewById<TextView>(R.id.tv_weixin_name).text = wechatStatus
                            } else {
                                findViewById<TextView>(R.id.tv_weixin_name).text = getString(R.string.eldaren_unlink)
                            }
                        } else {
                            findViewById<TextView>(R.id.tv_weixin_name).text = getString(R.string.eldaren_link)
                        }

                        // Replaced on every load so the captured isWechatBinded matches the label
                        // shown. Until the first load succeeds, this code sets no listener on the
                        // row.
                        findViewById<ConstraintLayout>(R.id.cl_weixin_binding).setOnClickListener {
                            if (isWechatBinded) {
                                // A bound account gets dialog 2 instead of a new bind attempt.
                                showDialog(2)
                            } else {
                                // Without the WeChat app installed, no bind starts and a toast is
                                // shown instead.
                                if (WechatApiHolder.isWxAppInstalled(WechatApiHolder.getWxApi(), this@AccountBindingActivity)) {
                                    WechatApiHolder.getWxApi().bindWeChat(this@AccountBindingActivity, object : WechatCallback{
                                        override fun onResult(result: JSONObject?) {
                                            // Reads VERIFICATION_CODE from the result, logs it and
                                            // toasts it, then refreshes both rows.
                                            val verificationCode = result!!.optString(WechatLoginHelper.VERIFICATION_CODE)
                                            logInfo("makeText: " + verificationCode)
                                            ToastUtils.showText(verificationCode, 1)
                                            refreshBindingStatus()
                                        }
                                    })
                                } else {
                                    ToastUtils.showLong(R.string.wechat_not_installed_msg)
                                }
                            }
                        }

                    }, { e -> logInfo("loadWechatBindingStatus error : ${e.message}") }))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Reloads both the WeChat status and the Weibo info. This path does not show progress again,
     * but the Weibo observer still dismisses the bar when the data arrives.
     */
    fun refreshBindingStatus() {
        loadWechatBindingStatus()
        userViewModel.getUserExtInfo()
    }



}

/*
 * Shows an authorization screen for a calling app and reports the outcome to that app by
 * broadcast. onCreate reads the caller's extras, fills the views, and then takes one of two paths:
 * it opens login if the account can't sync, or it disables auth behind a dialog if the account
 * info failed to load. Auth asks YxSsoViewModel for a code with consumerKey, and back, cancel and
 * close report result code 1.
 */
package com.obnevio.ssologin

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.evernote.client.tracker.Tracker
import com.evernote.ui.ENActivity
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import logging.Logger2 as Logger

class YxSsoLoginActivity : ENActivity(){
    /**
     * Each view getter looks the view up on every access and throws if the id is absent from the
     * current layout, so the getters are used only after setContentView.
     */
    private val iv_logo get() = findViewById<android.widget.ImageView>(R.id.iv_logo)!!
    private val tv_app_name get() = findViewById<android.widget.TextView>(R.id.tv_app_name)!!
    private val tv_app_desc get() = findViewById<android.widget.TextView>(R.id.tv_app_desc)!!
    private val btn_auth get() = findViewById<View>(R.id.btn_auth)!!
    private val btn_cancel get() = findViewById<View>(R.id.btn_cancel)!!
    private val btn_close get() = findViewById<View>(R.id.btn_close)!!
    private val progress_bar get() = findViewById<View>(R.id.progress_bar)!!
    private var consumerKey = ""
    private var appName = ""
    private var appDesc = ""
    private var appIcon: Bitmap? = null
    private var appPackage = ""
    private var appIntent: Intent? = null
    private val viewModel:YxSsoViewModel by viewModels()

    private fun initData() {
        try {
            consumerKey = intent.getStringExtra("consumerKey") ?: ""
            appName = intent.getStringExtra("appName") ?: ""
            appDesc = intent.getStringExtra("appDesc") ?: ""
            // appIntent is the caller's own launching Intent, and its component's package becomes
            // the broadcast target.
            appIntent = intent.getParcelableExtra("appIntent")
            appIntent?.let { appPackage = it.component?.packageName ?: "" }
            if (intent.extras?.containsKey("appIcon") == true) {
                // The icon arrives as a binder, not as a bitmap extra, and is read through the
                // Stub proxy's getBitmap.
                val transportBitmap = ITransportBitmap.Stub.asInterface(intent.extras?.getBinder("appIcon"))
                appIcon = transportBitmap.getBitmap()
            }
        }catch (t:Throwable){
            val logger = Logger.INSTANCE
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "YxSsoLoginActivity" + " initData error :" + Log.getStackTraceString(t))
            }
        }

    }

    private fun initView() {
        btn_auth.setOnClickListener {
            Tracker.trackEvent("sso_login", "click_confirm", "sso_Fast_login", null)
            // Login opens when the account can't sync; if sync is ready but the account info is
            // not loaded, the click does nothing.
            if (ServiceLocator.accountManager().account.isReadyToSync()) {
                if (ServiceLocator.accountManager().account.info().successfullyInfoLoaded()) {
                    viewModel.getCode(consumerKey)
                    // The button stays unclickable and the progress bar visible until mCodeData
                    // delivers a result.
                    it.isClickable = false
                    progress_bar.visibility = View.VISIBLE
                }
            } else {
                //拉起登录界面
                ScreenUtils.startSsoLogin(this, 0, false, intent, true)
            }
        }
        btn_cancel.setOnClickListener { onBackPressed() }
        btn_close.setOnClickListener { onBackPressed() }
        try{
            tv_app_name.text = getString(R.string.auth_login_associated, appName)
            tv_app_desc.text = appDesc
            appIcon?.let { iv_logo.setImageBitmap(appIcon) }
        }catch (t:Throwable){
            val logger = Logger.INSTANCE
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "YxSsoLoginActivity" + " initView error :" + Log.getStackTraceString(t))
            }
        }

    }

    private fun sendBroadcast(path: String, resultCode: Int){
        try {
            val intent = Intent("com.obnevio.broadcast_action.sso_login_result")
            intent.putExtra("RESULT_DATA", path)
            intent.putExtra("RESULT_CODE", resultCode)
            intent.putExtra("RESULT_PACKAGE", appPackage)
            // With no caller package, the broadcast is limited to this app's own package; the
            // extras carry the code string, result code and caller package.
            intent.setPackage(appPackage.ifEmpty { packageName })
            sendBroadcast(intent)
        }catch (t:Throwable){
            val logger = Logger.INSTANCE
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "YxSsoLoginActivity" + " sendBroadcast error :" + Log.getStackTraceString(t))
            }

        }
    }
    /**
     * 展示国际版弹窗
     */
    private fun showEnDialog(){
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.auth_login_en_account)
                .setPositiveButton(R.string.confirm) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                .create().show()
    }



    /**
     * Result code 1 marks a user cancel and is sent after the activity has begun closing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        sendBroadcast("", 1)
        Tracker.trackEvent("sso_login", "click_cancel", "sso_Fast_login", null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sso_login)
        Tracker.trackEvent("sso_login", "show_sso", "sso_Fast_login", null)

        initData()
        initView()
        if (ServiceLocator.accountManager().account.isReadyToSync()) {
            if(!ServiceLocator.accountManager().account.info().successfullyInfoLoaded()) {
                // A signed-in account whose info failed to load can't authorize: the button is
                // disabled, and confirming the dialog finishes the activity.
                btn_auth.isClickable = false
                showEnDialog()
            }
        } else {
            ScreenUtils.startSsoLogin(this, 0, false, intent, true)
        }
        // Every result re-enables the button. A success with null or empty data is sent as code 2,
        // a success with data is sent as code 0 with the data, and either one closes the activity.
        // A failure keeps it open with a toast.
        viewModel.mCodeData.observe(this, Observer {
            btn_auth.isClickable = true
            progress_bar.visibility = View.GONE
            if(it.success){
                if(it.data.isNullOrEmpty()) {//yx certification failure
                    sendBroadcast("", 2)
                }else{
                    //yx certify success
                    sendBroadcast(it.data!!, 0)
                }
                finish()
            }else{
                ToastUtils.showText(getString(R.string.auth_login_authorized_fail), 1)
            }
        })

    }

    /**
     * Replaces the stored Intent so initData reads the new caller's extras, and initView then
     * refills the views and sets the click listeners again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        initData()
        initView()

    }

}

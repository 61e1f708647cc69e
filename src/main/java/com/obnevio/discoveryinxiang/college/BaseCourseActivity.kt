/*
 * Hosts the shared login and account-binding flow for the college course screens, and subclasses
 * receive successful logins through onLoginSuccess. fetchLoginStatus asks CollegeViewModel for the
 * login state. Three other paths feed results into handleLoginResult: dialog callbacks through
 * loginCallback, WeChat codes from a local broadcast, and phone verification returned from
 * CollegeMobileAuthActivity. Failure codes choose which dialog or toast to show. unbindStatus is
 * set from the first login check and read by trackLoginStatus on every later bind attempt. The
 * shared loadingDialog field is shown before each view-model call and dismissed when its LiveData
 * emits.
 */
package com.obnevio.discoveryinxiang.college

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.college.dialog.EverHubCollegeHadBindOtherAccountDialog
import com.obnevio.discoveryinxiang.college.dialog.EverHubCollegeLoginAllDialog
import com.obnevio.discoveryinxiang.college.dialog.EverHubCollegeLoginTypeDialog
import com.obnevio.discoveryinxiang.college.dialog.EverHubCollegeRelationDialog
import com.obnevio.discoveryinxiang.college.viewmodel.CollegeViewModel
import com.obnevio.eldaren.R
import logging.Logger2 as Logger
import login.LoginResult
import ui.progress.ProgressListener
import app.util.AppUtils
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

abstract class BaseCourseActivity : EvernoteActivity(){

    /**
     * Created in onCreate, so it must not be read before super.onCreate has run in a subclass.
     */
    lateinit var collegeViewModel : CollegeViewModel

    /**
     * Holds only the most recently shown loading dialog, because each show call replaces the
     * reference.
     */
    private var loadingDialog : AlertDialog? = null

    /**
     * Request code 100 is the phone verification screen started from loginCallback.onStop, and any
     * other code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "ever hub college login All dialog activity result")
        }
        when (requestCode){
            100 -> {
                // A cancelled or empty result is ignored, so no toast or tracking happens when the
                // user backs out.
                if (resultCode == Activity.RESULT_OK && data != null){
                    // Handle the mobile auth result on the main thread after a short delay
                    Observable.just(1).delay(500L, TimeUnit.MILLISECONDS)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe({
                                // The phone screen stores its LoginResult under this same key
                                // before finishing with RESULT_OK.
                                val loginResult = data.getSerializableExtra("key_login_result") as LoginResult
                                // Passing false selects the dialog/toast branch, so a non-success
                                // code here can open another binding dialog.
                                handleLoginResult(loginResult, false)
                                trackLoginStatus(loginResult)
                            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun showLoginAllDialog() {
        EverHubCollegeLoginAllDialog().apply {
            setCallback(loginCallback)
        }.show(supportFragmentManager, "javaClass")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        collegeViewModel = ViewModelProviders.of(this).get(CollegeViewModel::class.java)

        registerReceiver(
                wechatCodeReceiver,
                IntentFilter("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE"),
                Context.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(wechatCodeReceiver)
    }

    /**
     * 登录成功回调函数
     */
    abstract fun onLoginSuccess(loginResult: LoginResult)

    /**
     * The flag decides how handleLoginResult treats the result. When true, it only tracks the
     * event and calls onLoginSuccess on success. When false, failures also open dialogs or show
     * toasts. A null emission means the request failed, so a network error toast is shown.
     */
    fun fetchLoginStatus(showFailToast: Boolean) {
        loadingDialog = ENAlertDialogBuilder(this).setView(R.layout.college_loading_dialog_layout).show()
        collegeViewModel.login().observe(this, Observer {
            dismissLoadingDialog()
            if (it != null){
                handleLoginResult(it, showFailToast)
                // Runs after handleLoginResult, so unbindStatus is filled from this first check
                // and read by later trackLoginStatus calls.
                updateUnbindStatus(it)
            }else {
                ToastUtils.showLong(R.string.generic_communications_error)
            }
        })
    }

    private fun updateUnbindStatus(loginResult: LoginResult){
        // A successful result leaves unbindStatus at its earlier value. For example, code 20002
        // sets it to 2 if at least one third-party account is bound, otherwise 3.
        if (loginResult.status != null && !loginResult.isLoginSuccess()){
            when(loginResult.status!!.code){
                20004 -> {
                    unbindStatus = 1
                }
                20002 -> {
                    if (loginResult.yxAtLeastBindOneThirdAccount()){
                        unbindStatus = 2
                    }else {
                        unbindStatus = 3
                    }
                }
                else -> {
                    unbindStatus = -1
                }
            }
        }

    }

    /**
     * Shared by every binding dialog as its callback. onStart reopens the all-methods login
     * dialog. onProgress binds the account using the given int. onStop moves to phone
     * verification.
     */
    private val loginCallback = object : ProgressListener {
        override fun onStart() {
            showLoginAllDialog()
        }

        override fun onProgress(progress: Int) {
            showLoadingDialog()
            // The int from the dialog is passed through unchanged. trackLoginStatus also runs when
            // the result is null and then reports "fail".
            collegeViewModel.bindAccount(progress).observe(this@BaseCourseActivity, Observer {
                dismissLoadingDialog()
                if (it == null){
                    ToastUtils.showLong(R.string.generic_communications_error)
                }else {
                    handleLoginResult(it, false)
                }
                trackLoginStatus(it)
            })
        }

        override fun onStop() {
            // Skipped while the activity is finishing, so no result can come back to a closing
            // screen.
            if (!isFinishing){
                val intent = Intent(this@BaseCourseActivity, CollegeMobileAuthActivity::class.java).apply {
                    // Lets the phone screen report failures with the same type value used here.
                    putExtra("key_unbind_status", unbindStatus)
                }
                startActivityForResult(intent, 100)
            }
        }

    }

    // Unbind state reported with the login tracking; -1 means nothing to report
    private var unbindStatus = -1

    /**
     * With track set, this only records whether the user is logged in or a tourist. With track
     * clear, each failure status code maps to one toast or dialog. A null status gets the generic
     * exception toast and returns early, skipping the status event at the end. Unknown codes also
     * get the generic toast.
     */
    private fun handleLoginResult(loginResult: LoginResult, track: Boolean){
        if (track){
            val paramMap = hashMapOf<String, String>()
            // The value sent under "userid" is the account type, not an id.
            paramMap["userid"] = account.info().accountType.toString()
            if (loginResult.isLoginSuccess()){
                onLoginSuccess(loginResult)
                paramMap["type"] = "login"
            }else {
                paramMap["type"] = "tourist"
            }
            Tracker.trackEvent("discover", "shitang_business_courses", "show_my_courses", null, paramMap)
        }else {
            if (loginResult.isLoginSuccess()){
                onLoginSuccess(loginResult)
            }else {
                if (loginResult.status == null){
                    ToastUtils.showLong(R.string.course_login_exception)
                    return
                }
                when(loginResult.status!!.code) {
                    20001 -> {
                        ToastUtils.showLong(R.string.course_account_had_unbind)
                    }
                    20002 -> {
                        // The same 20002 split as in updateUnbindStatus decides between a
                        // login-type dialog holding the result and the full login dialog.
                        if (loginResult.yxAtLeastBindOneThirdAccount()){
                            EverHubCollegeLoginTypeDialog().apply {
                                arguments = Bundle().apply {
                                    putSerializable("key_login_result", loginResult)
                                }
                                setCallback(loginCallback)
                            }.show(supportFragmentManager, "javaClass")
                        }else {
                            showLoginAllDialog()
                        }
                    }
                    20003 -> {
                        ToastUtils.showText("用户已绑定学院账号", Toast.LENGTH_LONG)
                    }
                    20004 -> {
                        EverHubCollegeRelationDialog().apply {
                            arguments = Bundle().apply {
                                putSerializable("key_login_result", loginResult)
                            }
                            setCallback(loginCallback)
                        }.show(supportFragmentManager, "javaClass")
                    }
                    20005 -> {
                        EverHubCollegeHadBindOtherAccountDialog().apply {
                            arguments = Bundle().apply {
                                putSerializable("key_login_result", loginResult)
                            }
                            setCallback(loginCallback)
                        }.show(supportFragmentManager, "javaClass")
                        Tracker.trackEvent("discover","shitang_business_courses","account_login_bindstatus_repeat", null)
                    }
                    20006 -> {
                        showLoginAllDialog()
                    }
                    else -> {
                        ToastUtils.showLong(R.string.course_login_exception)
                    }
                }
            }
        }
        // Sent for every result that has a status, or for any result when track is set. Success
        // gives 1, not-bound gives 2, and anything else gives 0. For example, a not-bound failure
        // sends type "2".
        val typeCode = if (loginResult.isLoginSuccess()) 1 else if (loginResult.isNotBindStatus()) 2 else 0
        val paramMap = hashMapOf<String, String>()
        paramMap["type"] = typeCode.toString()
        Tracker.trackEvent("discover", "shitang_business_courses", "account_login_status",null, paramMap)
    }

    private fun dismissLoadingDialog(){
        // Safe to call when no dialog was ever shown, or when it has already been closed.
        if (loadingDialog != null && loadingDialog!!.isShowing){
            loadingDialog!!.dismiss()
        }
    }

    private fun showLoadingDialog(){
        loadingDialog = ENAlertDialogBuilder(this).setView(R.layout.college_loading_dialog_layout).show()
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so codes arrive only while the
     * activity exists. RECEIVER_NOT_EXPORTED keeps other apps from delivering to it. An empty or
     * missing code is dropped before any dialog appears.
     */
    private val wechatCodeReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            val code = intent.getStringExtra("WECHAT_CODE")
            if (TextUtils.isEmpty(code))return
            showLoadingDialog()
            collegeViewModel.bindWechat(code!!).observe(this@BaseCourseActivity, Observer {
                dismissLoadingDialog()
                if (it == null){
                    ToastUtils.showLong(R.string.generic_communications_error)
                }else {
                    handleLoginResult(it, false)
                }
                trackLoginStatus(it)
            })
        }

    }

    /**
     * Skipped while unbindStatus is -1, which is both the initial value and the value for failure
     * codes other than 20002 and 20004. A null result is reported as "fail".
     */
    private fun trackLoginStatus(result : LoginResult?){
        if (unbindStatus != -1){
            val paramMap = hashMapOf<String, String>().apply {
                put("type",unbindStatus.toString())
                if (result != null && result.isLoginSuccess()){
                    put("result","success")
                }else {
                    put("result","fail")
                }
            }
            AppUtils.trackBusinessCourse("account_login_status_not",paramMap)
        }
    }




}

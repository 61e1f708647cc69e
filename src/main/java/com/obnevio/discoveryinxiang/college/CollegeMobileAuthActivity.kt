/*
 * Verifies a phone number for college account binding and returns the LoginResult to the calling
 * activity through setResult. Results come from CollegeMobileAuthViewModel's LiveData. Two failure
 * codes, or a null result or status, show a toast and report the failure with the bindingType
 * passed in by the caller. Any other code closes the screen with RESULT_OK. A 60-second
 * CountDownTimer controls resendEnabled and the SMS button label.
 */
package com.obnevio.discoveryinxiang.college

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsFormatterType
import com.evernote.ui.EvernoteActivity
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.college.viewmodel.CollegeMobileAuthViewModel
import com.obnevio.eldaren.R
import component.ComponentRegistry
import login.LoginResult
import app.util.AppUtils

/**
 * @desc 学院手机号绑定verify页面
 */
class CollegeMobileAuthActivity : EvernoteActivity(){
    /**
     * Each access calls findViewById again, and the non-null assertion throws if the view is
     * missing from the current layout.
     */
    private val tv_title get() = findViewById<android.widget.TextView>(R.id.tv_title)!!
    private val iv_back get() = findViewById<android.widget.ImageView>(R.id.iv_back)!!
    private val tv_captcha_info get() = findViewById<android.widget.TextView>(R.id.tv_captcha_info)!!
    private val tv_auth get() = findViewById<android.widget.TextView>(R.id.tv_auth)!!

    lateinit var viewModel: CollegeMobileAuthViewModel
    private lateinit var plurals : PluralFormatter
    /**
     * Cleared on every tick and set back to true when the countdown ends.
     */
    internal var resendEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.college_mobile_auth_activity)
        viewModel = ViewModelProviders.of(this).get(CollegeMobileAuthViewModel::class.java)
        plurals = ComponentRegistry.get(this, PluralsFormatterType::class.java).pluralFormatter()
        // A null emission is treated as a network failure.
        viewModel.lazyLiveData.observe(this, Observer {
            if (it == null){
                ToastUtils.showLong(R.string.generic_communications_error)
                reportAuthFailure()
            }else {
                handleMobileAuthResult(it)
            }
        })
        tv_title.text = getString(R.string.course_dialog_login_with_mobile)
        iv_back.setOnClickListener(CollegeMobileAuthBackListener(this))
        tv_captcha_info.setOnClickListener(SendSmsClickListener(this))
        tv_auth.setOnClickListener(RegisterMobileClickListener(this))
        if (intent != null){
            // Defaults to -1 when the extra is absent, which turns off failure reporting in
            // reportAuthFailure.
            viewModel.bindingType = intent.getIntExtra("key_unbind_status", -1)
        }

    }



    private fun handleMobileAuthResult(loginResult: LoginResult){
        if (loginResult.status == null){
            ToastUtils.showLong(R.string.generic_communications_error)
            reportAuthFailure()
        }else {
            // Only 20000 and 20007 keep the user on this screen. Every other code, including
            // non-success ones, is handed back to the caller to handle.
            when(loginResult.status!!.code){
                20000 -> {
                    ToastUtils.showLong(R.string.course_register_exception)
                    reportAuthFailure()
                }
                20007 -> {
                    ToastUtils.showLong(R.string.reset_password_fail_otp)
                    reportAuthFailure()
                }
                else -> {
                    val intent = Intent().apply {
                        putExtra("key_login_result", loginResult)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private fun reportAuthFailure() {
        // The value comes from the caller's unbindStatus, so -1 means there is nothing to track.
        if (viewModel.bindingType == -1)return
        val paramMap = hashMapOf<String, String>().apply {
            put("type",viewModel.bindingType.toString())
            put("result","fail")
        }
        AppUtils.trackBusinessCourse("account_login_status_not",paramMap)
    }

    /**
     * Counts down 60 seconds, ticking once a second after it is started.
     */
    internal val countDownTimer = object : CountDownTimer(60 * 1000L, 1000){
        override fun onFinish() {
            resendEnabled = true
            tv_captcha_info.setText(R.string.mobile_get_SMS_captcha)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates. For example, 59,400 ms remaining shows "59".
            val time = (millisUntilFinished/1000).toString()
            resendEnabled = false
            tv_captcha_info.text = plurals.format(R.string.mobile_captcha_resend, "N", time)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer keeps onTick and onFinish from updating the views after the activity
        // is destroyed.
        countDownTimer.cancel()
    }


}

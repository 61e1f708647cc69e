/*
 * Hosts the mobile-number binding screen: onCreate inflates the layout, wires the click listeners
 * and places a BindMobileFragment in the container, reusing one already registered under its
 * class-name tag. The fragment receives an anonymous RemoteApi object as its presenter, which
 * gives it the feature check, the registration-status lookup, one-time-password sending and number
 * binding. When cancelRequest runs, the number is saved as the account's contact, and the activity
 * returns RESULT_OK and closes with no exit animation.
 */
package com.obnevio.ai

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.evernote.Evernote
import com.evernote.util.MobileNumberService
import com.evernote.util.PhoneAuthUtil
import com.evernote.util.ServiceLocator
import com.obnevio.bindmobile.databinding.LayoutActivityBindSampleBinding
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.bindmobile.vm.BindMobileViewModel
import com.obnevio.eldaren.R
import logging.Logger2
import io.reactivex.Single
import org.json.JSONObject
import rpc.RemoteApi
import tiers.UserContact

/**
 * 绑定手机号入口 Demo
 */
class BindMobileActivity : AppCompatActivity() {
    /**
     * Only used inside the log message in onCreate.
     */
    private val tag: String = "BindMobileActivity"
    private var binding: LayoutActivityBindSampleBinding? = null
    /**
     * Tracks the fragment currently shown; it is null on each fresh onCreate, so the hide step
     * skips on first entry.
     */
    private var fragment: Fragment? = null
    private val viewModel by viewModels<BindMobileViewModel>()

    // ===========================请勿修改以下 Callback 的任何信息===========================//
    private val bindCallback = object : RemoteApi {
        override fun isConnected(): Boolean {
            // True only when the binding feature is enabled and the boot flag is not set.
            return ServiceLocator.features().isBindMobileEnabled && !Evernote.isBootFlag()
        }

        override fun sendRequest(mobile: String): Int {
            val sUserId = ServiceLocator.accountManager().account.info().userId
            // Returns the status code for the current account's user id paired with the given
            // number.
            return MobileNumberService.getRegistrationStatus(sUserId, mobile)
        }

        override fun cancelRequest(mobile: String?) {
            val uc = UserContact()
            uc.phoneNumber = mobile
            ServiceLocator.accountManager().account.info().setUserContact(uc)
            // The result is set before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK, Intent())
            finish()
        }

        override fun postJson(token: String?, where: String?): Single<JSONObject> {
            // The !! operators throw NullPointerException if token or where is null.
            return PhoneAuthUtil.bindMobileNumber(token!!, where!!)
        }

        override fun fetchJson(token: String?): Single<JSONObject> {
            return PhoneAuthUtil.sendOneTimePassword(token!!, false, false)
        }

        // Empty body, so every logged event is discarded.
        override fun logEvent(id: Int, vararg args: Any?) {
        }
    }
    // ===========================请勿修改以上 Callback 的任何信息===========================//


    override fun finish() {
        super.finish()
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LayoutActivityBindSampleBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        binding?.finishButton?.setOnClickListener(FinishOnClickListener(this))
        binding?.closeLayout?.setOnClickListener(CloseOnClickListener(this))
        binding?.contentLayout?.setOnClickListener(NoOpClickListener)

        //=================== 默认为绑定手机号页面, 请不要做修改 ====================//
        val targetFragment = (supportFragmentManager.findFragmentByTag(BindMobileFragment::class.java.name) as? BindMobileFragment)
            ?: BindMobileFragment()
        // Assigned on every onCreate, so a fragment restored after recreation calls back into the
        // current activity instance.
        targetFragment.presenter = bindCallback
        //=================== 默认为绑定手机号页面, 请不要做修改 ====================//

        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "Mobile_Bind: $tag switchFragment targetFragment=$targetFragment, curFragment=$fragment")
        }
        val supportFragmentManagerTransaction = supportFragmentManager.beginTransaction()
        fragment?.let {
            supportFragmentManagerTransaction.hide(it)
        }
        // A fragment found by tag is already added, so it is shown rather than added a second
        // time.
        if (!targetFragment.isAdded) {
            supportFragmentManagerTransaction.add(R.id.container_bind, targetFragment, BindMobileFragment::class.java.name)
        } else {
            supportFragmentManagerTransaction.show(targetFragment)
        }
        fragment = targetFragment
        // Commits even after state is saved, accepting that this change may be lost on restore.
        supportFragmentManagerTransaction.commitAllowingStateLoss()
    }

}

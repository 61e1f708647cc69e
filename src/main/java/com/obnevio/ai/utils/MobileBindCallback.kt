/*
 * Drives the bind-mobile dialog used before the PDF AI chat. It checks the mobile number against
 * the account's auth token, requests a one-time password, and binds the number with the code.
 * cancelRequest stores the number as the account's contact and then routes the user. With an auth
 * token it opens the chat with the model. Without one it shows a new bind dialog backed by a fresh
 * instance of this class.
 */
package com.obnevio.ai.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.evernote.Evernote
import com.evernote.client.AppAccountInfo
import com.evernote.thrift.transport.TTransportException
import com.evernote.util.MobileNumberService
import com.evernote.util.PhoneAuthUtil
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.obnevio.ai.PdfAiChatActivity
import com.obnevio.ai.model.AIParseInfoModel
import com.obnevio.bindmobile.fragment.BindMobileFragment
import java.io.IOException
import org.json.JSONObject
import rpc.RemoteApi
import tiers.UserContact
import io.reactivex.Single

/**
 * The model is nullable and is passed on unchanged as the "resource_info" extra for the chat
 * screen.
 */
class MobileBindCallback(
    private val activity: Activity,
    private val model: AIParseInfoModel?
) :
    RemoteApi {
    override fun isConnected(): Boolean {
        // Binding counts as available only when the bind-mobile feature is enabled and the boot
        // flag is not set.
        return ServiceLocator.features().isBindMobileEnabled && !Evernote.isBootFlag()
    }

    override fun logEvent(type: Int, vararg events: Any?) {
        // Only codes 4 and 5 are tracked; any other type is ignored.
        when (type) {
            4 -> {
                trackAiEvent("registration_popup", "page_shown_3")
            }

            5 -> {
                trackAiEvent("registration_popup", "click_bind_phone_number")
            }
        }
    }

    /**
     * Transport and IO failures propagate to the caller; the result code comes from MobileNumberService
     * unchanged.
     */
    @Throws(TTransportException::class, IOException::class)
    override fun sendRequest(mobile: String): Int {
        val mAccountInfo: AppAccountInfo = ServiceLocator.accountManager().account.info()
        // This uses the authToken field, whereas the routing checks elsewhere use authTokenText.
        return MobileNumberService.checkMobile(mAccountInfo.authToken, mobile)
    }

    override fun fetchJson(num: String?): Single<JSONObject> {
        // A null number throws NullPointerException here, before any request starts.
        return PhoneAuthUtil.sendOneTimePassword(num!!, false, false)
    }

    override fun cancelRequest(num: String?) {
        // The contact is set on one info() result and the token is read from a second call.
        val contact = UserContact()
        contact.phoneNumber = num
        ServiceLocator.accountManager().account.info().setUserContact(contact)
        val mAccountInfo: AppAccountInfo = ServiceLocator.accountManager().account.info()
        if (!StringUtils.isEmptyText(mAccountInfo.authTokenText)) {
            Intent(activity, PdfAiChatActivity::class.java).let {
                it.putExtra("resource_info", model)
                activity.startActivity(it)
            }
            activity.overridePendingTransition(0, 0)
        } else {
            val fragment = BindMobileFragment().apply {
                this.isDialogMode = true
                this.presenter = MobileBindCallback(this@MobileBindCallback.activity, model)
            }
            if (activity is FragmentActivity) {
                fragment.show(activity.supportFragmentManager, "")
            }
        }
    }

    override fun postJson(num: String?, code: String?): Single<JSONObject> {
        // Both the number and the code are asserted non-null, so a null in either one throws
        // before the request.
        return PhoneAuthUtil.bindMobileNumber(num!!, code!!)
    }
}

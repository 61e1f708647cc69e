/*
 * Requests an SMS one-time code for the typed phone number, but only when the auth screen allows
 * resending, and reports the result through a shared observer. A click first checks the resend
 * flag, then validates the number. It then starts the activity's countdown timer and observes the
 * view model's response with the activity as lifecycle owner.
 */
package com.obnevio.discoveryinxiang.college

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.evernote.ui.expungeuser.model.OneTimePasswordResponse
import com.evernote.util.ServiceLocator
import com.evernote.util.PhoneAuthUtil
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

class SendSmsClickListener(private val activity: CollegeMobileAuthActivity) : View.OnClickListener {
    /**
     * A single object shared by every click; it keeps no state and only reacts to each response.
     */
    object SmsResponseObserver : Observer<OneTimePasswordResponse?> {
        override fun onChanged(t: OneTimePasswordResponse?) {
            if (t == null) {
                // 显示短信发送失败
                ToastUtils.showLong(R.string.mobile_sent_sms_fail)
                return
            }
            // The returned code is shown as a toast only on internal builds.
            if (!TextUtils.isEmpty(t.code)) {
                if (ServiceLocator.features().isInternalBuild) {
                    ToastUtils.showText(t.code, Toast.LENGTH_LONG)
                }
            }
            // Any respCode other than 200 shows the failure toast, even after the code was shown.
            if (t.respCode != 200) {
                ToastUtils.showWithGravity(R.string.mobile_sent_sms_fail, Toast.LENGTH_LONG, 0)
            }
        }
    }

    override fun onClick(view: View?) {
        if (activity.resendEnabled) {
            if (TextUtils.isEmpty(activity.findViewById<EvernoteEditText>(R.id.et_phone_number).text) || !PhoneAuthUtil.isValidPhoneNumber(activity.findViewById<EvernoteEditText>(R.id.et_phone_number).text.toString())) {
                ToastUtils.showLong(R.string.landing_not_found_mobile_phone)
                return
            }
            activity.countDownTimer.start()
            // 发起获取短信验证码的请求
            activity.viewModel.sendOneTimeCode(activity.findViewById<EvernoteEditText>(R.id.et_phone_number).text.toString())
                    .observe(activity, SmsResponseObserver)

        }
    }
}

/*
 * Checks the mobile auth screen's phone and captcha fields, then asks the activity's view model to
 * register the number with the typed code.
 */
package com.obnevio.discoveryinxiang.college

import android.text.TextUtils
import android.view.View
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.util.PhoneAuthUtil
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

class RegisterMobileClickListener(private val activity: CollegeMobileAuthActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // An empty or invalid phone number shows a toast and ends the click.
        if (TextUtils.isEmpty(activity.findViewById<EvernoteEditText>(R.id.et_phone_number).text) || !PhoneAuthUtil.isValidPhoneNumber(activity.findViewById<EvernoteEditText>(R.id.et_phone_number).text.toString())) {
            ToastUtils.showLong(R.string.landing_not_found_mobile_phone)
            return
        }
        // An empty captcha ends the click with no message.
        if (TextUtils.isEmpty(activity.findViewById<EvernoteEditText>(R.id.et_captcha).text)) {
            return
        }
        activity.viewModel.registerMobile(activity.findViewById<EvernoteEditText>(R.id.et_phone_number).text.toString(), activity.findViewById<EvernoteEditText>(R.id.et_captcha).text.toString())
    }
}

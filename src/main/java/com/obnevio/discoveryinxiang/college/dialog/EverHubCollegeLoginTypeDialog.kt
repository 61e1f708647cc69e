/*
 * Bottom sheet that asks whether to log in with the account type already bound or with another
 * account. It reads the LoginResult from the arguments and sets its labels from the available
 * relation account type. Tapping the login-with-type button passes that type to the host's
 * onProgress. Tapping the other-account button calls onStart. Both buttons dismiss the sheet, and
 * the close icon only dismisses.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obnevio.eldaren.R
import login.LoginResult
import ui.progress.ProgressListener

/**
 * 调起登录方式选择弹窗
 */
class EverHubCollegeLoginTypeDialog : EverHubCollegeBaseDialog() {

    /**
     * Filled in onViewCreated and read later by LoginTypeSwitchListener through the companion.
     */
    private var loginResult: LoginResult? = null
    private var callback: ProgressListener? = null

    fun setCallback(collegeCallback: ProgressListener) {
        callback = collegeCallback
    }



    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.everhub_type_login_dialog, container, false)!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before any tap, because the switch listener depends on the stored result.
        loginResult = arguments?.getSerializable("key_login_result") as LoginResult

        view.findViewById<ImageView>(R.id.close_panel)
                .setOnClickListener(LoginTypeCloseListener(this))

        loginResult?.let {
            // Type 1 selects the WeChat strings, and any other value falls to the mobile branch.
            // For example, type 1 sets bind_user_info to the WeChat label, a colon, and the bound
            // name.
            if (it.getAvailableRelationAccountType() == 1) {
                view.findViewById<TextView>(R.id.bind_user_info).text =
                        "${getString(R.string.current_bind_wx_account_label)}:${it.getDialogBindAccountNameByType()}"
                view.findViewById<TextView>(R.id.login_with_type).text = getString(R.string.login_with_current_wx)
                view.findViewById<TextView>(R.id.login_type_tip).text = getString(R.string.course_dialog_login_wechat_tip)
            } else {
                view.findViewById<TextView>(R.id.bind_user_info).text =
                        "${getString(R.string.current_bind_mobile_account_label)}:${it.getDialogBindAccountNameByType()}"
                view.findViewById<TextView>(R.id.login_with_type).text = getString(R.string.login_with_current_mobile)
                view.findViewById<TextView>(R.id.login_type_tip).text = getString(R.string.course_dialog_login_phone_tip)
            }
        }

        // The button text set above and the type sent on tap come from the same result, so they
        // always agree.
        view.findViewById<TextView>(R.id.login_with_type)
                .setOnClickListener(LoginTypeSwitchListener(this))

        view.findViewById<TextView>(R.id.login_other_account)
                .setOnClickListener(LoginTypeOtherAccountListener(this))
    }



    companion object {
        /**
         * Gives the switch listener the stored result, or null if none was read.
         */
        fun getLoginResult(dialog: EverHubCollegeLoginTypeDialog): LoginResult? {
            return dialog.loginResult
        }

        /**
         * Package access point for the private callback.
         */
        fun getCallback(dialog: EverHubCollegeLoginTypeDialog): ProgressListener? {
            return dialog.callback
        }
    }


}

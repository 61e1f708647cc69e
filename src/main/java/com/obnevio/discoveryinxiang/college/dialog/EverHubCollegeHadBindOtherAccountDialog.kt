/*
 * Bottom sheet telling the user the login is already bound to another account, naming that
 * account's nickname. It reads the LoginResult from the arguments under "key_login_result". The
 * host passes a ProgressListener through setCallback. The switch-account button reaches that
 * listener through the companion accessor and calls onStart, while the close icon only dismisses.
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
 * 换号绑定弹窗
 */
class EverHubCollegeHadBindOtherAccountDialog : EverHubCollegeBaseDialog() {

    private var loginResult: LoginResult? = null
    /**
     * Held only in this field; if setCallback was never called, the buttons just dismiss.
     */
    private var callback: ProgressListener? = null

    fun setCallback(collegeCallback: ProgressListener) {
        callback = collegeCallback
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.everhub_college_had_bind_other_account_dialog, container, false)!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The result is read here, so it is refreshed each time the view is created.
        loginResult = arguments?.getSerializable("key_login_result") as LoginResult
        val hasBindTipResource = getString(R.string.course_dialog_has_bind_tip)
        // The formatted tip receives the nickname as its single argument and is set only when a
        // result is present.
        loginResult?.let {
            view.findViewById<TextView>(R.id.login_has_bind_tip).text =
                String.format(hasBindTipResource, it.getHasBindAccountNickname())
        }

        view.findViewById<ImageView>(R.id.close_panel)
            .setOnClickListener(HadBindCloseListener(this))

        view.findViewById<TextView>(R.id.login_other_account)
            .setOnClickListener(HadBindOtherAccountListener(this))
    }

    companion object {

        /**
         * Lets the listener classes in this package reach the private callback.
         */
        fun getCallback(dialog: EverHubCollegeHadBindOtherAccountDialog): ProgressListener? {
            return dialog.callback
        }
    }
}

/*
 * Bottom sheet that shows the account available for relation and offers to bind it, log in with
 * another account, or close. It reads the LoginResult from the arguments. The bind button passes
 * the result's relation account type to the host's onProgress. The other-account button calls
 * onStart. Both reach the callback through companion accessors and then dismiss.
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
 * 关联账号弹窗
 */
class EverHubCollegeRelationDialog : EverHubCollegeBaseDialog() {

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
        return inflater.inflate(R.layout.everhub_college_relation_dialog, container, false)!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored so that RelationBindListener can read it later through getLoginResult.
        loginResult = arguments?.getSerializable("key_login_result") as LoginResult
        // The account label and the relation account info are joined by a colon in one template.
        view.findViewById<TextView>(R.id.relation_dialog_account).text =
            "${getString(R.string.account_name)}:${loginResult?.getAvailableRelationAccountInfo()}"

        view.findViewById<ImageView>(R.id.close_panel)
                .setOnClickListener(RelationCloseListener(this))

        // Binding uses the stored result; see RelationBindListener.
        view.findViewById<TextView>(R.id.everhub_relation_button)
                .setOnClickListener(RelationBindListener(this))

        view.findViewById<TextView>(R.id.login_other_account)
                .setOnClickListener(RelationOtherAccountListener(this))
    }


    companion object {
        /**
         * Package access point for the stored result.
         */
        fun getLoginResult(dialog: EverHubCollegeRelationDialog): LoginResult? {
            return dialog.loginResult
        }

        /**
         * Package access point for the private callback.
         */
        fun getCallback(dialog: EverHubCollegeRelationDialog): ProgressListener? {
            return dialog.callback
        }
    }
}

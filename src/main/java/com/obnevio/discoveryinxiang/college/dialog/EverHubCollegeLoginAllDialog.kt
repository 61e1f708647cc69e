/*
 * Bottom sheet that offers WeChat or mobile login. In onCreate it gets the activity-scoped
 * CollegeViewModel, the same instance that other fragments of that activity receive. WeChat login
 * runs entirely in LoginAllWechatListener. The mobile button reports to the host's
 * ProgressListener through onStop, and every button dismisses the sheet.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.obnevio.discoveryinxiang.college.viewmodel.CollegeViewModel
import com.obnevio.eldaren.R
import ui.progress.ProgressListener

/**
 * 常青藤课堂注册登录全部弹窗
 */
class EverHubCollegeLoginAllDialog : EverHubCollegeBaseDialog() {


    private var callback: ProgressListener? = null



    /**
     * Reading this before onCreate runs throws, because the field is lateinit.
     */
    lateinit var viewModel: CollegeViewModel

    fun setCallback(collegeCallback: ProgressListener) {
        callback = collegeCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, not to this fragment, so the model outlives the dialog.
        viewModel = ViewModelProviders.of(requireActivity()).get(CollegeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.everhub_college_login_all_dialog, container, false)!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each listener receives the dialog so it can dismiss it and reach the callback through
        // the companion.
        view.findViewById<ImageView>(R.id.close_panel)
                .setOnClickListener(LoginAllCloseListener(this))

        view.findViewById<TextView>(R.id.wx_login)
                .setOnClickListener(LoginAllWechatListener(this))

        view.findViewById<TextView>(R.id.mobile_login)
                .setOnClickListener(LoginAllMobileListener(this))
    }

    companion object {

        /**
         * Package access point for the private callback used by the mobile listener.
         */
        fun getCallback(dialog: EverHubCollegeLoginAllDialog): ProgressListener? {
            return dialog.callback
        }
    }
}

/*
 * Shows a bottom sheet of cloud font groups, with one tab and one pager page per group. onCreate
 * takes the activity-scoped CloudFontViewModel, and onCreateView and onResume shape the dialog
 * window. onViewCreated finds the tab layout and pager, observes the model's group list through
 * FontListObserver and asks for a refresh. bindGroups turns a group list into tabs and pages, and
 * it needs the lateinit views that onViewCreated assigns.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import app.panel.PanelHeightStore
import app.eldaren.util.dpToPx
import com.google.android.material.tabs.TabLayout
import com.obnevio.eldaren.R
import com.obnevio.material.vip.common.bean.GroupInfo
import com.obnevio.supernote.CloudFontViewModel

class CloudFontBottomDialog(context: Context?, private val callback: FormattingBarView.CeCommandDispatcher?) : DialogFragment(){
    constructor() : this(null, null)

    lateinit var cloudFontViewModel: CloudFontViewModel
    lateinit var cloudFontTabLayout: TabLayout
    lateinit var cloudFontViewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the model and its group list outlive each showing of the
        // sheet.
        cloudFontViewModel = ViewModelProviders.of(requireActivity()).get(CloudFontViewModel::class.java)
        // Re-created by the fragment manager (a rotation, a restored process), the sheet has lost
        // the caller's callback that a chosen font goes to, so it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // runCatching lets the view still be inflated when dialog or its window is null, or when a
        // window call throws.
        runCatching {
            dialog!!.window!!.attributes = dialog!!.window?.attributes?.apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                windowAnimations = R.style.BottomDialog_Animation
            }

            // requestFeature only works before the window content is set, which DialogFragment
            // does after onCreateView returns.
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)

            dialog!!.setCanceledOnTouchOutside(true)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val view = inflater.inflate(R.layout.dialog_cloud_font_layout, container, false)
        view.setOnClickListener(NoOpClickListener)
        return view
    }

    override fun onResume() {
        super.onResume()

        runCatching {
            // Fall back to 300dp while no panel height has been recorded
            if (PanelHeightStore.height == 0) {
                PanelHeightStore.height = requireActivity().dpToPx(300)
            }
            // Width -1 is MATCH_PARENT. If dpToPx(300) gives 600 and dpToPx(75) gives 150, an
            // empty store yields a window 750px tall.
            dialog!!.window!!.setLayout(-1, PanelHeightStore.height + requireActivity().dpToPx(75))
            val window = dialog?.window
            window?.attributes = window?.attributes?.apply {
                // A dim amount of zero leaves the content behind the sheet fully visible.
                dimAmount = 0.0f
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            dismiss()
        }

        // Both views are found before the group list is observed, and observation ends when the
        // view of viewLifecycleOwner is destroyed.
        cloudFontTabLayout = view.findViewById(R.id.cloud_font_tab_layout)
        this.cloudFontViewPager = view.findViewById(R.id.cloud_font_group_pager)

        // 监听分组数据添加
        this.cloudFontViewModel.groupLiveData.observe(viewLifecycleOwner, FontListObserver(this))
        // 刷新分组数据
        this.cloudFontViewModel.refreshGroups()
        cloudFontViewModel.trackFontLibraryPage("show","",requireActivity())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    // Consumes clicks on the dialog content
    object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {}
    }


    companion object{
        @JvmStatic
        fun bindGroups(dialog: CloudFontBottomDialog, groups: ArrayList<GroupInfo>) {
            for (groupInfo in groups) {
                dialog.cloudFontTabLayout.addTab(dialog.cloudFontTabLayout.newTab().setText(groupInfo.getName()))
            }
            // Keeps two pages alive on each side of the current one; pages further away are
            // destroyed with their state saved.
            dialog.cloudFontViewPager.offscreenPageLimit = 2
            dialog.cloudFontViewPager.adapter = CloudFontFragmentAdapter(groups, dialog.childFragmentManager,dialog.callback)
            // Rebuilds the tabs from the adapter's page titles and keeps tab taps and swipes in
            // step.
            dialog.cloudFontTabLayout.setupWithViewPager(dialog.cloudFontViewPager)
        }
    }
}

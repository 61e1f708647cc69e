/*
 * Shows a full-screen list of features for one channel, PEANUT or AI, in a RecyclerView.
 * showFeatureDialog stores the channel as a serializable argument, and onCreateView reads it back.
 * onCreateView then turns the parallel companion arrays of icon, title and description resource
 * ids into FeatureInfo entries. It tints the list background by channel and hands the channel and
 * entries to FeatureAdapter. onCreate applies the dialog theme and onActivityCreated stretches the
 * window to fill the screen.
 */
package com.obnevio.paywall.dialog

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.config.ConfigManager

import com.obnevio.eldaren.R
import com.obnevio.library.view.RcvVerticalDecoration
import com.obnevio.paywall.model.FeatureInfo

import text2.AppUtils2

/**
 * 权益介绍弹窗
 */
open class FeatureDialog : DialogFragment() {

    /**
     * Built in onCreateView from the resource arrays; this same list object is handed to
     * FeatureAdapter.
     */
    private val features = ArrayList<FeatureInfo>()
    /**
     * Stays null when the arguments lack key_channel. In that case no features are built and the
     * list background color is set to 0.
     */
    private var channel: FeatureInfo.Channel? = null
    private lateinit var rootView: View

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.let {
            // Width and height set to MATCH_PARENT make the dialog window cover the whole screen.
            val params = it.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate; the
        // theme comes from recommend_feature_dialog_style.
        setStyle(STYLE_NORMAL, R.style.recommend_feature_dialog_style)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.dialog_tier_pro_recommend_feature, container)
        val arg = arguments
        // With no arguments the dialog dismisses itself, but the rest of the method still runs
        // with channel null, so the list ends up empty.
        if (arg == null) {
            dismissAllowingStateLoss()
        } else {
            // A missing key yields null through the nullable cast, and the ?: below answers that
            // null with a dismiss.
            channel = arg.getSerializable("key_channel") as FeatureInfo.Channel?
            channel?.let {
                when (it) {
                    FeatureInfo.Channel.PEANUT -> {
                        // When publicShareLongPictureEnable is false, index 4 (the fifth peanut
                        // entry) is skipped, so six titles give five rows; when it is true, all
                        // six appear.
                        val config = ConfigManager.getInstance()
                            .getConfig<Boolean>("publicShareLongPictureEnable", false)
                        // Looping over the titles' indices relies on the icon and description
                        // arrays being at least as long and in the same order.
                        for (i in peanutFeatureTitles.indices) {
                            if (i == 4 && !config) continue
                            val info = FeatureInfo(
                                peanutFeatureIcons[i],
                                getString(peanutFeatureTitles[i]),
                                getString(peanutFeatureDescs[i])
                            )
                            features.add(info)
                        }
                    }
                    FeatureInfo.Channel.AI -> {
                        // All nine AI entries are added every time; no config flag gates them.
                        for (i in aiFeatureTitles.indices) {
                            val info = FeatureInfo(
                                aiFeatureIcons[i],
                                getString(aiFeatureTitles[i]),
                                getString(aiFeatureDescs[i])
                            )
                            features.add(info)
                        }
                    }
                    else -> {
                    }
                }
            } ?: dismissAllowingStateLoss()
        }
        val rcvFeature = rootView.findViewById<RecyclerView>(R.id.rcv_feature)
        // The cast requires the rcv_feature background in the layout to be a GradientDrawable;
        // setColor then changes its fill color per channel.
        val drawable = rcvFeature.background as GradientDrawable
        drawable.setColor(
            when (channel) {
                FeatureInfo.Channel.PEANUT -> ContextCompat.getColor(context!!, R.color.yxcommon_day_ffffffff_18)
                FeatureInfo.Channel.AI -> ContextCompat.getColor(context!!, R.color.yxcommon_day_ffffff)
                else -> 0
            }
        )
        rcvFeature.background = drawable
        // Converts 30 dp to pixels for the decoration's second argument.
        rcvFeature.addItemDecoration(RcvVerticalDecoration(0, AppUtils2.dpToPx(context!!, 30f)))
        rcvFeature.layoutManager = LinearLayoutManager(context)
        rcvFeature.adapter = FeatureAdapter(channel, features)

        // The close icon is the only dismiss path wired here besides the argument checks above.
        rootView.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        return rootView
    }

    companion object {
        /**
         * Titles, descriptions and icons are parallel arrays: the same index in each one describes
         * a single feature, so adding or reordering an entry means changing all three arrays of
         * that channel.
         */
        @JvmField
        val peanutFeatureTitles = intArrayOf(
            R.string.peanuts_feature_dialog_feature1_title,
            R.string.peanuts_feature_dialog_feature2_title,
            R.string.peanuts_feature_dialog_feature3_title,
            R.string.peanuts_feature_dialog_feature4_title,
            R.string.peanuts_feature_dialog_feature5_title,
            R.string.peanuts_feature_dialog_feature6_title
        )
        @JvmField
        val peanutFeatureDescs = intArrayOf(
            R.string.peanuts_feature_dialog_feature1_desc,
            R.string.peanuts_feature_dialog_feature2_desc,
            R.string.peanuts_feature_dialog_feature3_desc,
            R.string.peanuts_feature_dialog_feature4_desc,
            R.string.peanuts_feature_dialog_feature5_desc,
            R.string.peanuts_feature_dialog_feature6_desc
        )
        @JvmField
        val aiFeatureTitles = intArrayOf(
            R.string.ai_feature_dialog_feature1_title,
            R.string.ai_feature_dialog_feature2_title,
            R.string.ai_feature_dialog_feature3_title,
            R.string.ai_feature_dialog_feature4_title,
            R.string.ai_feature_dialog_feature5_title,
            R.string.ai_feature_dialog_feature6_title,
            R.string.ai_feature_dialog_feature7_title,
            R.string.ai_feature_dialog_feature8_title,
            R.string.ai_feature_dialog_feature9_title
        )
        @JvmField
        val aiFeatureDescs = intArrayOf(
            R.string.ai_feature_dialog_feature1_desc,
            R.string.ai_feature_dialog_feature2_desc,
            R.string.ai_feature_dialog_feature3_desc,
            R.string.ai_feature_dialog_feature4_desc,
            R.string.ai_feature_dialog_feature5_desc,
            R.string.ai_feature_dialog_feature6_desc,
            R.string.ai_feature_dialog_feature7_desc,
            R.string.ai_feature_dialog_feature8_desc,
            R.string.ai_feature_dialog_feature9_desc
        )
        /**
         * Six peanut icons, matched by index to the six peanut titles and descriptions.
         */
        @JvmField
        val peanutFeatureIcons = intArrayOf(
            R.drawable.ic_peanuts_feature1,
            R.drawable.ic_peanuts_feature2,
            R.drawable.ic_peanuts_feature3,
            R.drawable.ic_peanuts_feature4,
            R.drawable.ic_peanuts_feature5,
            R.drawable.ic_peanuts_feature6
        )
        @JvmField
        val aiFeatureIcons = intArrayOf(
            R.drawable.ic_ai_feature1,
            R.drawable.ic_ai_feature2,
            R.drawable.ic_ai_feature3,
            R.drawable.ic_ai_feature4,
            R.drawable.ic_ai_feature5,
            R.drawable.ic_ai_feature6,
            R.drawable.ic_ai_feature7,
            R.drawable.ic_ai_feature8,
            R.drawable.ic_ai_feature9
        )

        @JvmStatic
        fun showFeatureDialog(fragmentManager: FragmentManager, channel: FeatureInfo.Channel) {
            // The channel travels as a Bundle argument so it survives fragment recreation. The tag
            // FeatureDialog identifies the shown instance in the manager.
            val dialog = FeatureDialog()
            val bundle = Bundle().also {
                it.putSerializable("key_channel", channel)
            }
            dialog.arguments = bundle
            dialog.show(fragmentManager, "FeatureDialog")
        }

    }

}

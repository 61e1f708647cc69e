/*
 * Shows an upgrade dialog for mind-map features and records analytics for it. The companion `show`
 * packs the feature `Type`, note id and a block-editor flag into arguments, and `onCreate` reads
 * them back. `onViewCreated` then fills the banner, title and description from the `Type`, records
 * a show event and wires two buttons. Upgrade opens the tier carousel at a level chosen from the
 * `Type` and account. When the block-editor flag is set, every event goes through
 * `trackBlockSelection`; otherwise the per-type extension functions pick the event.
 */
package com.obnevio.mindmap.paywall

import accounts.AccountType
import tracking.AnalyticsKey
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.ServiceLocator
import com.obnevio.velvitra.bean.PayWalls
import com.obnevio.eldaren.R
import com.obnevio.mindmap.analytics.AnalyticsParams
import logging.Logger2
import membership.levelNameRes
import org.jetbrains.anko.sdk27.coroutines.onClick
import tiers.ServiceLevel
import tracking.EventTracker

class MindMapPayWall : DialogFragment() {

    /**
     * Set from the arguments; when true, show and accept events become block-selection events
     * tagged with `noteId`.
     */
    private var mindMapBlockEditor: Boolean = false
    private lateinit var type: Type
    private lateinit var noteId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any failure while reading the arguments is caught and logged, and the remaining fields
        // keep their defaults or stay unset.
        runCatching {
            type = requireArguments().getSerializable("type") as Type
            // A null noteId from `show` comes back as "", because Bundle.getString with a default
            // also returns the default for an explicit null.
            noteId = requireArguments().getString("noteId", "")
            mindMapBlockEditor = requireArguments().getBoolean("mind_map_block_editor", false)
        }.exceptionOrNull()?.let {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "${it.message}")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_mind_map_pay_wall, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.banner).setImageResource(type.icon)
        requireView().findViewById<TextView>(R.id.title).setText(type.title)

        // Only the node-limit types format their description with the account's level name and a
        // node count; the other types use their string resource as it is.
        if (type == Type.NODE_OVER || type == Type.NODE_OVER_BLOCK) {
            val accountType: AccountType =
                    ServiceLocator.accountManager().account.getAccountType()
            val descTips = type.desc
            val maxCount: Int
            // For example, a PREMIUM account formats the text with 200 and a BASIC or PLUS account
            // with 20. Any account type not listed here throws, so the description is never set.
            when (accountType) {
                AccountType.BASIC -> {
                    maxCount = 20
                }
                AccountType.PLUS -> {
                    maxCount = 20
                }
                AccountType.PREMIUM -> {
                    maxCount = 200
                }
                AccountType.BUSINESS -> {
                    maxCount = -1
                }
                else -> throw IllegalArgumentException()
            }
            requireView().findViewById<TextView>(R.id.desc).setText(getString(descTips, getString(levelNameRes(accountType)), maxCount))
        } else {
            requireView().findViewById<TextView>(R.id.desc).setText(type.desc)
        }


        requireView().findViewById<Button>(R.id.upgrade).onClick {
            trackUpsellAccept()
            // A PREMIUM account at the node limit is sent to PRO and any other account to PREMIUM;
            // OUTLINE_MODE always goes to PRO.
            val purchaseLevel = when (type) {
                Type.OUTLINE_MODE -> ServiceLevel.PRO
                Type.NODE_OVER, Type.NODE_OVER_BLOCK -> {
                    if (ServiceLocator.accountManager().account.getAccountType() == AccountType.PREMIUM) {
                        ServiceLevel.PRO
                    } else {
                        ServiceLevel.PREMIUM
                    }
                }
                else -> ServiceLevel.PREMIUM
            }
            // The type's offerCode goes to the carousel together with the chosen level.
            startActivity(
                    NewTierCarouselActivity.buildOpaqueIntent(
                            ServiceLocator.accountManager().account,
                            requireContext(), true,
                            purchaseLevel, type.offerCode
                    )
            )
            // Dismissing with state loss allowed lets the dialog close even after the new activity
            // has begun and state may already be saved.
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.cancel).onClick {
            // This records an event only in the block editor; outside it, cancel just closes the
            // dialog.
            trackBlockSelection("supernote_mindmap_block")
            dismissAllowingStateLoss()
        }

        // track pay wall show
        if (mindMapBlockEditor) {
            trackBlockSelection("show_upgrade_alert_mindmap")
        } else {
            type.trackShow()
        }
    }

    /**
     * In the block editor, the event name is always NODE_OVER_BLOCK's offerCode, whatever the
     * actual type is.
     */
    private fun trackUpsellAccept() {
        if (mindMapBlockEditor) {
            trackBlockSelection(Type.NODE_OVER_BLOCK.offerCode)
        } else {
            type.trackUpsellAccept()
        }
    }

    /**
     * Outside the block editor this does nothing, so callers don't need to check the flag
     * themselves.
     */
    private fun trackBlockSelection(event: String) {
        if (mindMapBlockEditor) {
            EventTracker.trackCustomEvent("supernote", "block_selection", event, noteId)
        }
    }

    /**
     * NODE_OVER and NODE_OVER_BLOCK record no show event on this path.
     */
    private fun Type.trackShow() {
        when (this) {
            Type.NOTEBOOK_DIR -> {
                trackClick("mindmap_editor", "show_upsell_message", "create_mindmap_table")
            }
            Type.OUTLINE_MODE -> {
                trackClick("mindmap_outline", "click_switch_outline_show", "paywall")
            }
            Type.EXPORT_MAP -> {
                trackClick("mindmap_editor", "click_exportpic_show", "paywall")
            }
            else -> {
                // Do nothing.
            }
        }
    }

    /**
     * Unlike the show events, NODE_OVER has an accept event here; NODE_OVER_BLOCK falls through
     * and records nothing.
     */
    private fun Type.trackUpsellAccept() {
        when (this) {
            Type.NOTEBOOK_DIR -> {
                trackClick("mindmap_editor", "click_accept_upsell", "create_mindmap_table")
            }
            Type.OUTLINE_MODE -> {
                trackClick("mindmap_outline", "click_switch_outline_show_accept", "paywall")
            }
            Type.NODE_OVER -> {
                trackClick("mindmap_editor", "click_accept_upsell", "mindmap_node_limit_reached")
            }
            Type.EXPORT_MAP -> {
                trackClick("mindmap_editor", "click_exportpic_show_accept", "paywall")
            }
            else -> {
                // Do nothing.
            }
        }
    }

    /**
     * Every click event carries the note id and the current user id as properties, with the screen
     * and label read back from the params object.
     */
    private fun trackClick(screen: String, action: String, label: String) {
        val params = AnalyticsParams().apply {
            this.screen = screen
            this.label = label
            addProperty(AnalyticsKey.NOTE_ID to noteId)
        }
        params.addProperty(AnalyticsKey.USER_ID to ServiceLocator.accountManager().info.userId.toString())
        Tracker.trackEvent(params.screen, action, params.label, params.properties, null)
    }

    /**
     * The icon, title and desc fields are Android resource ids. offerCode is passed to the tier
     * carousel and, for NODE_OVER_BLOCK, also serves as a block-selection event name.
     */
    enum class Type(val icon: Int, val title: Int, val desc: Int, val offerCode: String) {
        EXPORT_MAP(R.drawable.icon_mind_map_pall_wall_export_map, R.string.mindmap_paywall_upgrade,
                R.string.mindmap_paywall_export_img, "mind_mapping_unpro_outline_exportpic_mode"),
        OUTLINE_MODE(R.drawable.icon_mind_map_pall_wall_outline_mode, R.string.mindmap_paywall_upgrade,
                R.string.mindmap_paywall_outline_mode, "mind_mapping_unpro_outline_mode"),
        NODE_OVER(R.drawable.icon_mind_map_pall_wall_node_limit, R.string.mindmap_paywall_node_exceeds_limit,
                R.string.mindmap_paywall_node_exceeds_limit_desc, "mindmap_node_limit_reached"),
        NODE_OVER_BLOCK(R.drawable.icon_mind_map_pall_wall_node_limit, R.string.mindmap_paywall_node_exceeds_limit,
                R.string.mindmap_paywall_node_exceeds_limit_desc, "click_upgrade_alert_mindmap"),
        NOTEBOOK_DIR(R.drawable.icon_mind_map_pall_wall_create_contents, R.string.mindmap_paywall_upgrade,
                R.string.mindmap_paywall_dir, "mindmap_create_mindmap_table")
    }

    companion object {
        /**
         * noteId may be null; it becomes "" when read back in `onCreate`. The fragment tag is the
         * string form of the PayWalls class, so every dialog shown this way shares one tag.
         */
        fun show(fm: FragmentManager, type: Type, noteId: String?, mindMapBlockEditor: Boolean) {
            MindMapPayWall()
                    .apply {
                        arguments = Bundle().apply {
                            putSerializable("type", type)
                            putString("noteId", noteId)
                            putBoolean("mind_map_block_editor", mindMapBlockEditor)
                        }
                    }.show(fm, PayWalls::class.toString())
        }
    }
}

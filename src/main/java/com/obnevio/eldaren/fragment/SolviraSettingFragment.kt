/*
 * Builds the "mine" settings screen: when the view is created it reads remote config flags and a
 * stored push preference to decide which rows show, gives each row a listener object that holds
 * this fragment, and fills the archive count from the activity-scoped MineViewModel's user
 * statistics. setPendingRefresh and onResume together refetch user info once per request.
 * openContactMe and updateFindVisibility are internal so the listener classes can call them.
 */
package com.obnevio.eldaren.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.config.ConfigManager
import com.evernote.Evernote
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.WebActivity
import com.evernote.util.ServiceLocator
import com.google.android.exoplayer2.util.MixedUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.clip.EldarenClipSourceUtil
import com.obnevio.eldaren.membership.KUserInfoManager
import com.obnevio.eldaren.mine.viewmodel.MineViewModel
import com.obnevio.utils.PrefUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SolviraSettingFragment : EvernoteFragment() {
    /**
     * Each of these looks the view up again on every read through requireView(), so they can only
     * be used while the fragment has a view (from onViewCreated until onDestroyView); any earlier
     * or later read throws.
     */
    private val rlArchive get() = requireView().findViewById<View>(R.id.rlArchive)!!
    private val tvArchiveNum get() = requireView().findViewById<android.widget.TextView>(R.id.tvArchiveNum)!!
    private val tvMyCollection get() = requireView().findViewById<View>(R.id.tvMyCollection)!!
    private val tvFind get() = requireView().findViewById<View>(R.id.tvFind)!!
    private val switch_push_relevant get() = requireView().findViewById<View>(R.id.switch_push_relevant)!!
    private val tvHelpCenter get() = requireView().findViewById<View>(R.id.tvHelpCenter)!!
    private val tvContactMe get() = requireView().findViewById<android.widget.TextView>(R.id.tvContactMe)!!
    private val tvJoinUserGroup get() = requireView().findViewById<View>(R.id.tvJoinUserGroup)!!
    private val tvExchangeCode get() = requireView().findViewById<View>(R.id.tvExchangeCode)!!
    private val tvSetting get() = requireView().findViewById<View>(R.id.tvSetting)!!
    private val tvAbout get() = requireView().findViewById<View>(R.id.tvAbout)!!

    /**
     * Each config value is read once, on first access, and kept for the life of this fragment
     * instance; LazyThreadSafetyMode.NONE means the lazy takes no lock.
     */
    internal val joinUserGroupUrl by lazy(LazyThreadSafetyMode.NONE) { ConfigManager.getInstance().getConfig("mine_user_group_url", "") }
    /**
     * With a default of true, the help center row stays hidden unless the config explicitly sets
     * this to false.
     */
    private val helpCenterHidden by lazy(LazyThreadSafetyMode.NONE) { ConfigManager.getInstance().getConfig("isHelpCenterHidden", true) }
    private val workOrderHidden by lazy(LazyThreadSafetyMode.NONE) { ConfigManager.getInstance().getConfig("isHideWorkOrder", true) }
    /**
     * When true, both the collection row and the Find row are hidden.
     */
    private val findVisibilityFlag by lazy(LazyThreadSafetyMode.NONE) { MixedUtils.isReviewVersionMatch() }

    private var contactUrl = "https://www.notes-service.example/contact/support/favorit/?"

    override fun getFragmentName(): String = "SolviraSettingFragment"
    override fun getDialogId(): Int = -1

    private val mineViewModel by activityViewModels<MineViewModel>()

    /**
     * Set from outside through setPendingRefresh and consumed in onResume, so each request causes
     * at most one fetch.
     */
    private var pendingRefresh = false

    fun setPendingRefresh(needRefresh: Boolean) {
        pendingRefresh = needRefresh
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_solvira_setting, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        if (pendingRefresh) {
            // The flag is cleared before fetching, so later resumes don't fetch again unless the
            // flag is set again.
            pendingRefresh = false
            KUserInfoManager.fetch()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvHelpCenter.visibility = if (helpCenterHidden) View.GONE else View.VISIBLE
        tvContactMe.visibility = if (workOrderHidden) View.GONE else View.VISIBLE
        tvMyCollection.visibility = if (findVisibilityFlag) View.GONE else View.VISIBLE
        // Find also depends on the push preference, so its visibility lives in a method that can
        // be rerun after that preference changes.
        updateFindVisibility()
        tvJoinUserGroup.apply {
            // The row shows only for a non-empty URL that EldarenClipSourceUtil.isWebLink accepts;
            // an empty config value ("" by default) hides it.
            this.visibility =
                if (!joinUserGroupUrl.isNullOrEmpty() && EldarenClipSourceUtil.isWebLink(joinUserGroupUrl)) View.VISIBLE else View.GONE
        }
        // The switch's selected state mirrors the stored preference, which counts as on when it
        // was never written.
        switch_push_relevant.isSelected =
            PrefUtil.getBoolean(Evernote.getAppContext(), "pref_push_relevant", true)
        rlArchive.setOnClickListener(SolviraSettingArchiveClickListener(this))
        tvHelpCenter.setOnClickListener(HelpCenterClickListener(this))
        tvAbout.setOnClickListener(AboutClickListener(this))
        tvContactMe.setOnClickListener(SolviraSettingQaClickListener(this))
        tvJoinUserGroup.setOnClickListener(SolviraSettingGroupClickListener(this))
        tvSetting.setOnClickListener(SettingsClickListener(this))
        tvMyCollection.setOnClickListener(MyGalleryClickListener(this))
        tvFind.setOnClickListener(ExploreClickListener(this))
        tvExchangeCode.setOnClickListener(ActivationCodeClickListener(this))
        switch_push_relevant.setOnClickListener(SolviraSettingPushToggleListener(this))
        // Tied to viewLifecycleOwner, so the observer detaches with the view. A failed response,
        // an error, or missing data is passed to UserStatisticsErrorCallback, and the archive
        // count is left as it was.
        mineViewModel.userStatisticsLiveData.observe(viewLifecycleOwner) { response ->
            if (!response.isSuccess() || response.error != null) {
                UserStatisticsErrorCallback(response)
                return@observe
            }
            response.data?.let {
                tvArchiveNum.text = it.archiveTotal.toString()
            } ?: UserStatisticsErrorCallback(response)
        }
    }

    /**
     * Opens the support page, adding the signed-in user's details and today's date to the query.
     */
    internal fun openContactMe() {
        // The query parameters below are added to the configured support URL through this builder.
        val contactUri = Uri.parse(contactUrl).buildUpon()
        // If reading the account throws, runCatching absorbs it and the page opens with only the
        // date parameter.
        runCatching {
            if (ServiceLocator.accountManager() != null && ServiceLocator.accountManager().isLoggedIn) {
                contactUri.appendQueryParameter("uid", ServiceLocator.accountManager().account.info().userId.toString())
                    .appendQueryParameter("em", ServiceLocator.accountManager().account.info().email)
                    .appendQueryParameter("un", ServiceLocator.accountManager().account.info().username)
            }
        }
        // The date is written as eight digits: four for the year, then two for the month, then two
        // for the day.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val date = Date()
        contactUri.appendQueryParameter("createdate", sdf.format(date))
        // The contact row's current label becomes the title of the web page.
        startActivity(WebActivity.createIntent(context, contactUri.build(), true, tvContactMe.text.toString()))
    }

    /**
     * Find is hidden when the visibility flag is true or the push preference is off. For example,
     * with the flag false and the preference never stored, the default of true makes it visible.
     */
    internal fun updateFindVisibility() {
        tvFind.visibility =
            if (findVisibilityFlag || !PrefUtil.getBoolean(
                    Evernote.getAppContext(),
                    "pref_push_relevant",
                    true
                )
            )
                View.GONE
            else View.VISIBLE
    }
}

/*
 * Binds the header of a user's profile page inside a RecyclerView: avatar, background, nickname,
 * introduction, account level card, following, fans and like counts, empty-state text and the
 * comment permission switch. The constructor looks up the views once and wires the toolbar's back
 * and menu actions. bindUser then fills them for either the signed-in user's own profile or
 * another user's. Clicks on views registered with this holder go through onClick to one
 * HomeProxyClickListener, which must be set before taps have any effect. On another user's profile
 * the follow button only appears once FollowRequests returns a status to bindFollowStatus.
 */
package com.obnevio.discoveryinxiang.ui.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.config.ConfigManager
import app.image.ImageLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.ui.HomePageActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.LocaleUtils
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.model.BlogUser
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest
import com.obnevio.discoveryinxiang.net.FollowRequests
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.eldaren.R
import tiers.ServiceLevel

open class HomePageHeaderHolder(private val context: Context, view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

    /**
     * Receives every header click the holder forwards; implementers tell the clicks apart by the
     * View argument.
     */
    interface HomeProxyClickListener {
        fun onProxyClick(targetView: View)
    }

    private lateinit var backgroundImage: ImageView
    lateinit var toolbar: Toolbar
    private lateinit var avatarImage: AvatarImageView
    private lateinit var nickNameText: TextView
    private lateinit var changeBackgroundText: TextView
    private lateinit var introductionText: TextView
    private lateinit var cardView: CardView
    private lateinit var accountLevelText: TextView
    private lateinit var openNotesTitleText: TextView
    private var commentSwitchImage: ImageView
    private lateinit var followButton: EverHubFollowButton
    private lateinit var emptyStateLogo: ImageView
    private lateinit var emptyStateDesc: TextView
    private lateinit var userSelfEmptyStateDesc: TextView
    private lateinit var focusTitleText: TextView
    private lateinit var focusNumText: TextView
    private lateinit var fansTitleText: TextView
    private lateinit var fansNumText: TextView
    private lateinit var likeNumText: TextView
    @JvmField
    var listener: HomeProxyClickListener? = null

    companion object {
        /**
         * Called back with the follow status for another user's profile. A null response hides the
         * follow button; otherwise the button takes its state from the response, and each follow
         * tap updates the fans count through updateFollowedCount.
         */
        fun bindFollowStatus(holder: HomePageHeaderHolder, user: BlogUser, response: EverHubGetFollowStatusResponse?) {
            if (response != null) {
                holder.followButton.setStateByResponse(response, user.encryptedUserId, user.userId.toString())
                holder.followButton.visibility = View.VISIBLE
                holder.followButton.setFollowClickedEvent { isFollowed -> updateFollowedCount(holder, user, isFollowed) }
            } else {
                holder.followButton.visibility = View.GONE
            }
        }

        /**
         * Adjusts the cached followedCounter by one and rewrites the fans text: true decrements
         * and false increments, so 10 with isFollowed false becomes 11. The display uses the same
         * cap as bindUser, so 100000 shows as "99999+".
         */
        fun updateFollowedCount(holder: HomePageHeaderHolder, user: BlogUser, isFollowed: Boolean) {
            if (isFollowed) {
                user.followedCounter = user.getFollowedCounter() - 1
            } else {
                user.followedCounter = user.getFollowedCounter() + 1
            }
            holder.fansNumText.text =
                    when {
                        user.followedCounter == null -> "0"
                        user.followedCounter!! > 99999 -> "99999+"
                        else -> user.followedCounter.toString()
                    }
        }
    }

    /**
     * Views are resolved once here and reused on every bindUser call; the empty-state logo starts
     * hidden until bindUser decides whether to show it.
     */
    init {
        backgroundImage = view.findViewById(R.id.background)
        toolbar = view.findViewById(R.id.scrollable_toolbar)
        avatarImage = view.findViewById(R.id.user_img)
        val avatarForeground = view.findViewById<ImageView>(R.id.avatar_foreground)
        nickNameText = view.findViewById(R.id.nick_name)
        changeBackgroundText = view.findViewById(R.id.change_background)
        introductionText = view.findViewById(R.id.introduction)
        cardView = view.findViewById(R.id.carView)
        accountLevelText = view.findViewById(R.id.account_level)
        openNotesTitleText = view.findViewById(R.id.open_notes_title)
        commentSwitchImage = view.findViewById(R.id.comment_switch)
        followButton = view.findViewById(R.id.btn_follow)
        emptyStateLogo = view.findViewById(R.id.empty_state_logo)
        emptyStateLogo.visibility=View.GONE
        emptyStateDesc = view.findViewById(R.id.empty_state_desc)
        userSelfEmptyStateDesc = view.findViewById(R.id.user_self_empty_state_desc)
        focusTitleText = view.findViewById(R.id.tv_focus_title)
        focusNumText = view.findViewById(R.id.tv_focus_num)
        fansTitleText = view.findViewById(R.id.tv_fans_title)
        fansNumText = view.findViewById(R.id.tv_fans_num)
        likeNumText = view.findViewById(R.id.tv_like_num)

        // The toolbar gets a white back arrow and the profile menu, but its handlers only act once
        // a listener has been set.
        val drawable = Evernote.getAppContext().getDrawable(R.drawable.ic_back_white)
        toolbar.navigationIcon = drawable
        toolbar.inflateMenu(R.menu.home_page_menu)
        // Both toolbar handlers cast the listener to HomePageActivity, so the listener must be
        // that activity for back and the menu to work.
        toolbar.setNavigationOnClickListener {
            listener?.let { (it as HomePageActivity).finish() }
        }
        toolbar.setOnMenuItemClickListener { item: MenuItem ->
            listener?.let { (it as HomePageActivity).handleMenuItem(item) }
            // Returns true so the menu click counts as handled, even when no listener is set.
            return@setOnMenuItemClickListener true
        }
    }

    /**
     * isOwnProfile chooses between the editable self view and the visitor view; permission drives
     * the comment switch, and showEmptyState drives the no-notes placeholder.
     */
    fun bindUser(isOwnProfile: Boolean, user: BlogUser, permission: SetReplyPermissionRequest.Permission?, showEmptyState: Boolean) {
        if (isOwnProfile) {
            // The change-background hint is tracked per account under the signed-in user id plus
            // "_change_background". It is visible while that preference is unset and hidden once
            // it is stored as false.
            val showChangeBackgroundText = PreferenceHelper.getBoolean2(
                "${ServiceLocator.accountManager().getAccount().userId}_change_background", true)
            changeBackgroundText.visibility = if (showChangeBackgroundText) View.VISIBLE else View.GONE
            // These views forward clicks to the proxy listener only on the own profile.
            changeBackgroundText.setOnClickListener(this)
            accountLevelText.setOnClickListener(this)
            toolbar.setOnClickListener(this)
            avatarImage.setOnClickListener(this)
            backgroundImage.setOnClickListener(this)
            followButton.visibility = View.GONE
            introductionText.setHint(R.string.home_page_self_introduction_hint)
            emptyStateLogo.setImageResource(R.drawable.publish_notes_logo)
            emptyStateDesc.visibility = View.GONE
            userSelfEmptyStateDesc.visibility = View.VISIBLE
        } else {
            introductionText.setHint(R.string.home_page_introduction_hint)
            changeBackgroundText.visibility = View.GONE
            emptyStateLogo.setImageResource(R.drawable.unpublish_notes_logo)
            userSelfEmptyStateDesc.visibility = View.GONE
            emptyStateDesc.visibility = View.VISIBLE
            // The follow status is requested only when the user has an encrypted id; until the
            // callback arrives, the follow button keeps whatever visibility it already had.
            user.encryptedUserId?.let {
                FollowRequests.getFollowStatus(it) { response -> bindFollowStatus(this, user, response) }
            }
        }
        // Local copy of the constructor's context, used below for colours, strings and drawables.
        val context = context
        // The account-level block runs only when serviceLevel is non-null; a null level leaves the
        // card's visibility unchanged, and visitors always have the card hidden.
        user.serviceLevel?.let { value ->
            if (isOwnProfile) {
                ServiceLevel.findByValue(value)?.let {
                    cardView.visibility = View.VISIBLE
                    val cardBgColor: Int
                    val text: String
                    val drawable: Drawable?
                    when (it) {
                        ServiceLevel.PRO -> {
                            cardBgColor = ContextCompat.getColor(context, R.color.yxcommon_day_ff3A3645)
                            text = context.getString(R.string.user_home_account_level_pro)
                            drawable = ContextCompat.getDrawable(context, R.drawable.ic_eldaren_basic)
                            accountLevelText.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_fffde6c3))
                        }
                        ServiceLevel.PREMIUM -> {
                            cardBgColor = ContextCompat.getColor(context, R.color.yxcommon_day_00bf66)
                            text = context.getString(R.string.user_home_account_level_premium)
                            drawable = ContextCompat.getDrawable(context, R.drawable.ic_eldaren_premium)
                        }
                        ServiceLevel.PLUS -> {
                            cardBgColor = ContextCompat.getColor(context, R.color.yxcommon_day_ff2facb2)
                            text = context.getString(R.string.user_home_account_level_plus)
                            drawable = ContextCompat.getDrawable(context, R.drawable.ic_plus)
                        }
                        else -> {
                            cardBgColor = ContextCompat.getColor(context, R.color.yxcommon_day_fff7b500)
                            text = context.getString(R.string.user_home_account_upgrade)
                            drawable = ContextCompat.getDrawable(context, R.drawable.ic_eldaren_premium)
                        }
                    }
                    cardView.setCardBackgroundColor(cardBgColor)
                    accountLevelText.text = text
                    // If the drawable lookup returns null, the compound drawable set earlier stays
                    // in place.
                    if (drawable != null) {
                        accountLevelText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    }
                }
                // Set again after the level lookup, so on the own profile the card is visible even
                // when findByValue returns null.
                cardView.visibility = View.VISIBLE
            } else {
                cardView.visibility = View.GONE
            }
        }
        // The following and fans titles and numbers forward clicks on both own and other profiles.
        focusTitleText.setOnClickListener(this)
        focusNumText.setOnClickListener(this)
        // Counts above 99999 are capped, so 123456 shows as "99999+" while 99999 shows as is; a
        // null count shows "0".
        focusNumText.text = when {
            user.followingCounter == null -> "0"
            user.followingCounter!! > 99999 -> "99999+"
            else -> user.followingCounter.toString()
        }
        fansTitleText.setOnClickListener(this)
        fansNumText.setOnClickListener(this)
        fansNumText.text = when {
            user.followedCounter == null -> "0"
            user.followedCounter!! > 99999 -> "99999+"
            else -> user.followedCounter.toString()
        }
        // The shown like count is likedCounter plus savedCounter, with a null likedCounter counted
        // as 0. For example, 60000 liked and 40000 saved make 100000, which shows as "99999+".
        likeNumText.text =
                when {
                    user.likedCounter == null -> 0
                    else -> user.likedCounter
                }.let {
                    val count = it!! + user.savedCounter
                    if (count > 99999) "99999+" else count.toString()
                }

        // When shown, the empty state is the logo plus exactly one of the two descriptions; when
        // not shown, the logo and both descriptions are hidden.
        if (showEmptyState) {
            if (isOwnProfile) {
                // Colours the first occurrence of the mark string inside the full message and
                // makes it clickable with an EldarenLinkSpan built on this holder.
                // LinkMovementMethod is needed for that span to receive taps.
                userSelfEmptyStateDesc.apply {
                    val markText = context.getString(R.string.user_self_home_page_no_notes_published)
                    val clickText = context.getString(R.string.user_self_home_page_mark_text)
                    val spannable = SpannableString(markText)
                    val markColorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.yxcommon_day_ff069a72))
                    val markIndex = markText.indexOf(clickText)
                    spannable.setSpan(markColorSpan, markIndex, markIndex + clickText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    spannable.setSpan(EldarenLinkSpan(this@HomePageHeaderHolder), markIndex, markIndex + clickText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    movementMethod = LinkMovementMethod.getInstance()
                    text = spannable
                }
                emptyStateDesc.visibility = View.GONE
                userSelfEmptyStateDesc.visibility = View.VISIBLE
            } else {
                emptyStateDesc.visibility = View.VISIBLE
                userSelfEmptyStateDesc.visibility = View.GONE
            }
            emptyStateLogo.visibility = View.VISIBLE
        } else {
            emptyStateDesc.visibility = View.GONE
            emptyStateLogo.visibility = View.GONE
            userSelfEmptyStateDesc.visibility = View.GONE
        }
        // The nickname is written through a formatted string resource only when it is non-empty;
        // otherwise the previous text remains.
        user.nickname.run {
            if (!TextUtils.isEmpty(user.nickname)) {
                nickNameText.text = context.getString(R.string.user_home_page_nickname, user.nickname)
            }
        }
        // A null introduction leaves the existing text alone, so on a fresh view the self or
        // visitor hint set above is what shows.
        user.introduction?.let {
            introductionText.text = it
        }
        // Uses the item view's context to format the public-note title with publishCounter.
        openNotesTitleText.text = itemView.context.getString(R.string.homepage_public_note_title, user.publishCounter)
        // The comment switch appears only on the own profile, when a permission is present and the
        // everhub_comment_enable config value is true, which is its default.
        if (isOwnProfile && permission != null && ConfigManager.getInstance().getConfig("everhub_comment_enable", true)) {
            with(commentSwitchImage) {
                visibility = View.VISIBLE
                // The enabled icon is shown only when the permission targets BLOG_USER at
                // READ_AND_WRITE level, matched against the enums' string forms; anything else
                // gets the disabled icon. The locale picks the Chinese or English image.
                if (permission.targetType == SetReplyPermissionRequest.TargetType.BLOG_USER.toString()
                    && permission.permissionLevel == SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString()
                ) {
                    setImageResource(if (LocaleUtils.isChinese()) R.drawable.everhub_comment_enable else R.drawable.everhub_comment_enable_eng)
                } else {
                    setImageResource(if (LocaleUtils.isChinese()) R.drawable.everhub_comment_disable else R.drawable.everhub_comment_disable_eng)
                }
                setOnClickListener(this@HomePageHeaderHolder)
            }
        } else {
            commentSwitchImage.visibility = View.GONE
        }


        // The avatar loads through Glide with the list-avatar drawable as its placeholder.
        val requestOptions = RequestOptions().placeholder(R.drawable.ic_list_avatar)
        Glide.with(avatarImage).load(user.avatarUrl).apply(requestOptions).into(avatarImage)
        // The background is fetched only for a non-empty URL and sends the account's auth token in
        // an "auth" header; with an empty URL the current background stays as it is.
        if (!TextUtils.isEmpty(user.backgroundImageUrl)) {
            val header = HashMap<String, String>().apply {
                put("auth", ServiceLocator.accountManager().getAccount().accountInfo().authToken)
            }
            ImageLoader.showImageWithHeaders(backgroundImage, header, user.backgroundImageUrl, R.drawable.homepage_default_bg)
        }
    }

    /**
     * Has the same effect as assigning listener directly; one of the two is required before any
     * forwarded click reaches the page.
     */
    fun setProxyClickListener(listener: HomeProxyClickListener) {
        this.listener = listener
    }

    /**
     * Every view registered with this holder ends up here; the listener decides what to do from
     * which view was tapped, and without a listener nothing happens.
     */
    override fun onClick(v: View) {
        listener?.onProxyClick(v)
    }

}

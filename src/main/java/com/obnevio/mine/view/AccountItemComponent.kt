/*
 * A row view for picking an account: it reads name, email, checked and business flags from XML
 * attributes, inflates its layout and draws them through refresh. The avatar URL comes from the
 * account manager's info for business rows and from CommonUserInfoManager otherwise. The setters
 * only store values; the view reflects them only after refresh runs again.
 */
package com.obnevio.mine.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.CommonUtils
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.R
import java.util.logging.Logger

/**
 * 用于账户选择的 item
 */
class AccountItemComponent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var name: String? = null
    private var email: String? = null
    /**
     * Drives the check mark in refresh and is what getChecked returns to the click listeners.
     */
    private var checked: Boolean = false
    /**
     * Chooses the avatar source, shows the badge and removes the name's left margin in refresh.
     */
    private var business: Boolean = false
    private var logger = Logger.getLogger("AccountItemComponent")
    private lateinit var avatarIv: AvatarImageView
    private lateinit var nameLayout: LinearLayout
    private lateinit var nameTv: TextView
    private lateinit var emailTv: TextView
    private lateinit var checkedIv: ImageView
    private lateinit var badgeIv: ImageView

    /**
     * Child views are looked up only when attrs is non-null, so refresh needs a view built from
     * XML with attributes.
     */
    init {
        attrs?.let {
            val typedArray: TypedArray =
                context.obtainStyledAttributes(attrs, CommonUtils.accountPickerAttrs)
            typedArray.getString(0)
            name = typedArray.getString(4)
            email = typedArray.getString(2)
            checked = typedArray.getBoolean(1, false)
            business = typedArray.getBoolean(3, false)
            // Inflating with attachToRoot true adds the layout under this FrameLayout, so the
            // findViewById calls below search it.
            LayoutInflater.from(context).inflate(R.layout.mime_account_list_item, this, true)
            avatarIv = findViewById(R.id.mime_item_account_avatar)
            nameLayout = findViewById(R.id.mime_item_middle)
            nameTv = findViewById(R.id.mime_item_account_name)
            emailTv = findViewById(R.id.mime_item_account_email)
            checkedIv = findViewById(R.id.mime_item_account_checked)
            badgeIv = findViewById(R.id.mime_item_account_avatar_badge)
            refresh()
            typedArray.recycle()
        }
    }

    fun getChecked(): Boolean {
        return checked
    }

    fun refresh() {
        // The URL is null when there is no account info; otherwise business rows use the account
        // manager's avatarUrl and personal rows use CommonUserInfoManager's.
        val url = if (ServiceLocator.accountManager().account.info() != null) {
            if (business) {
                val service = ServiceLocator.accountManager()
                with(service.account.info()) {
                    avatarUrl
                }
            } else {
                CommonUserInfoManager.getInstance().avatarUrl
            }
        } else {
            null
        }
        avatarIv.loadAvatar(url)
        nameTv.text = name
        emailTv.text = email
        // INVISIBLE keeps the check mark's space, so rows keep the same layout whether checked or
        // not.
        checkedIv.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        badgeIv.visibility = if (business) View.VISIBLE else View.GONE
        val param: ConstraintLayout.LayoutParams = nameLayout.layoutParams as ConstraintLayout.LayoutParams
        val width = resources.getDimensionPixelSize(R.dimen.ui_18_dp)
        val top = resources.getDimensionPixelSize(R.dimen.ui_17_dp)
        val bottom = resources.getDimensionPixelSize(R.dimen.ui_17_dp)
        // Business rows get a left margin of 0 and personal rows ui_18_dp; top and bottom are both
        // ui_17_dp. Reassigning layoutParams applies the change.
        param.setMargins(if (business) 0 else width, top, 0, bottom)
        nameLayout.layoutParams = param
    }

    fun setMAvatar(avatar: String?) {

    }

    fun setBusiness(business: Boolean) {
        this.business = business
    }

    /**
     * The click listeners call switchAccount only while this is false.
     */
    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    fun setMEmail(email: String?) {
        this.email = email
    }

    fun setMName(name: String?) {
        this.name = name
    }
}

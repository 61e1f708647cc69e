/*
 * Reads paywall discount settings from remote configuration and turns them into text, promotion
 * codes, eligibility and a banner image for free users. Each reader fetches a JSON string from
 * ConfigManager by key and parses it with Gson. A missing key, an empty value or a parse failure
 * counts as no discount. Every public method checks isFreeUser first. For other accounts it does
 * nothing or returns an empty, false or null result.
 */
package paywall

import accounts.AccountType
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.evernote.util.LocaleUtils
import com.google.gson.Gson
import com.obnevio.paywall.discount.bean.PayWallDiscountBean
import com.obnevio.paywall.discount.bean.PayWallDiscountNewUserBean
import com.obnevio.utils.isDarkTheme
import app.config.ConfigManager
import com.evernote.util.ServiceLocator
import tiers.ServiceLevel

object PayWallDiscounts {
    /**
     * Fetches the paywall configuration namespace for free users.
     */
    @JvmStatic
    fun openPaywall(){
        if (isFreeUser()) {
            ConfigManager.getInstance().fetchNamespace("YXFontEnd.android.paywall")
        }
    }

    /**
     * Localized discount text configured under [key], or an empty string.
     */
    @JvmStatic
    fun getDiscountText(key: String): String {
        var result = ""
        if (isFreeUser()) {
            val data: PayWallDiscountBean? = if (TextUtils.isEmpty(key)) null else {
                // The stored value is a JSON string, and the empty default means the key is not
                // configured.
                val conf = ConfigManager.getInstance().getConfig(key, "") as String
                if (TextUtils.isEmpty(conf)) {
                    null
                } else {
                    try {
                        Gson().fromJson(conf, PayWallDiscountBean::class.java)
                    } catch (e: Exception) {
                        // A malformed value is logged and treated as no discount, so the method
                        // returns an empty string.
                        e.printStackTrace()
                        null
                    }
                }
            }
            data?.text?.let {
                // Chinese locales get the cn text and all others get the en text.
                result = if (LocaleUtils.isChinese()) {
                    it.cn
                } else {
                    it.en
                }
            }
        }
        return result
    }

    /**
     * New User Discount Banner
     * @return Paywall Discount Banner Model
     */
    @JvmStatic
    fun getNewUserDiscount(): PayWallDiscountNewUserBean? {
        // Eligibility already requires a parsed config, so the config is read and parsed a second
        // time here.
        if (isFreeUser() && isNewUserDiscountEligible()) {
            val data: PayWallDiscountNewUserBean? = if (TextUtils.isEmpty("paywall_discount_new_register_user")) null else {
                val conf = ConfigManager.getInstance().getConfig("paywall_discount_new_register_user", "") as String
                if (TextUtils.isEmpty(conf)) {
                    null
                } else {
                    try {
                        Gson().fromJson(conf, PayWallDiscountNewUserBean::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            }
            // Returns null when the config is missing or cannot be parsed.
            data?.let {
                return it
            }
        }
        return null
    }

    /**
     * Promotion code configured under [key], returned only when a localized text is set.
     */
    @JvmStatic
    fun getPromotionCode(key: String): String {
        // An empty key yields an empty code without checking the account.
        if(TextUtils.isEmpty(key)){ return "" }
        var result = ""
        if (isFreeUser()) {
            val data: PayWallDiscountBean? = if (TextUtils.isEmpty(key)) null else {
                val conf = ConfigManager.getInstance().getConfig(key, "") as String
                if (TextUtils.isEmpty(conf)) {
                    null
                } else {
                    try {
                        Gson().fromJson(conf, PayWallDiscountBean::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            }
            data?.text?.let {
                // The code is returned only when the text for the current locale is non-empty, so
                // a configured code without that text yields an empty string.
                if (!TextUtils.isEmpty(if (LocaleUtils.isChinese()) it.cn else it.en)) {
                    data.promotionCode?.let {
                        result = it
                    }
                }
            }
        }
        return result
    }

    /**
     * Whether the account is still within the new user discount period
     * and not excluded by the targeted account type.
     */
    @JvmStatic
    fun isNewUserDiscountEligible(): Boolean{
        if (!isFreeUser()) { return false }
        val account = ServiceLocator.accountManager().account
        val isPro = account.info().isPro
        val isPremium = account.info().isPremium
        // Treated as epoch milliseconds, since it is subtracted from System.currentTimeMillis().
        val accountCreatedDate = account.info().accountCreationTime
        val discountBean: PayWallDiscountNewUserBean? = if (TextUtils.isEmpty("paywall_discount_new_register_user")) null else {
            val conf = ConfigManager.getInstance().getConfig("paywall_discount_new_register_user", "") as String
            if (TextUtils.isEmpty(conf)) {
                null
            } else {
                try {
                    Gson().fromJson(conf, PayWallDiscountNewUserBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }
        // Without a parsed config both flags stay false, so the account is not eligible.
        var isNewUser = false
        var accountTypeIneligible = false
        discountBean?.let {
            // Counts whole days since creation, truncated. An account created 2.5 days ago counts
            // as 2, so it is eligible when days is 3 but not when days is 2. The first 24 hours
            // count as day 0.
            isNewUser = (System.currentTimeMillis() - accountCreatedDate) / 86400000L < it.days
            // Disable new user banner according to the parameters
            // And filter targetAccountType
            if (!TextUtils.isEmpty(it.targetAccountType)){
                // The value pro excludes premium accounts, premium excludes both premium and pro
                // accounts, and any other value excludes no one.
                accountTypeIneligible = when (it.targetAccountType) {
                    "pro" -> isPremium
                    "premium" -> isPremium || isPro
                     else -> false
                }
            }
        }
        return isNewUser && !accountTypeIneligible
    }
    /**
     * Load the image of the New User Banner and display it.
     */
    @JvmStatic
    fun loadNewUserBanner(mIvNewUserBanner: ImageView){
        // Stays empty for non-free users or when no x3 icon URL is configured, which leaves the
        // view untouched.
        var imgUrl = ""
        if (isFreeUser()) {
            val discountBean: PayWallDiscountNewUserBean? = if (TextUtils.isEmpty("paywall_discount_new_register_user")) null else {
                val conf = ConfigManager.getInstance().getConfig("paywall_discount_new_register_user", "") as String
                if (TextUtils.isEmpty(conf)) {
                    null
                } else {
                    try {
                        Gson().fromJson(conf, PayWallDiscountNewUserBean::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            }
            discountBean?.icon?.x3?.let {
                // Dark themes use the dark image URL and all others the light one.
                imgUrl = if (isDarkTheme) it.dark else it.light
            }
        }
        if(!TextUtils.isEmpty(imgUrl)){
            val glide = Glide.with(mIvNewUserBanner)
            glide.load(imgUrl).into(mIvNewUserBanner)
            // Replaces any existing layout params with wrap-content LinearLayout params.
            mIvNewUserBanner.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Logged on every call that finds a banner URL, not once per screen.
            Tracker.trackEvent(
                "new_user_discount_banner",
                "show_new_user_discount_banner"," ", null)
        }
    }

    /**
     * Is it a free user
     */
    private fun isFreeUser(): Boolean {
        val account = ServiceLocator.accountManager().account
        // Free means basic service level, not paid, and an account type that is neither PRO nor
        // BUSINESS; all three must hold.
        val accountType = account.info().serviceLevel == ServiceLevel.BASIC
        return accountType && !account.info().isPaid &&
                account.getAccountType() !== AccountType.PRO &&
                account.getAccountType() !== AccountType.BUSINESS

    }
}

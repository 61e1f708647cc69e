/*
 * Supplies membership state to the membership section of the mine page: which gift caption to
 * show, whether the account is premium or gifted, and a LiveData of the account's count. The
 * account info is looked up once, lazily, and reused by the gift checks. The premium check instead
 * looks it up again on every call.
 */
package com.obnevio.eldaren.membership

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R

/**
 * 我的页面：会员板块相关内容的Vm
 */
class KMembershipDisplayInfoVM : ViewModel() {

    /**
     * Resolved on first access and kept for the ViewModel's lifetime.
     */
    private val accountInfo by lazy {
        ServiceLocator.accountManager().account.info()
    }

    private val liveData by lazy {
        accountInfo.countLiveData
    }

    /**
     * 判断是否是赠送订户，返回对应的显示文案
     */
    @StringRes
    fun getGiftTextRes(): Int {
        // Sources without a caption, such as YX_PLUS (1) or DEFAULT_PRESENT_SOURCE (0), fall
        // through to R.string.empty; for example, presentSource 4 gives mine_gift_from_yxbj_svip.
        when (accountInfo.presentSource) {
            PresentSource.YX_SUPER_VIP.value -> {
                return R.string.mine_gift_from_yxbj_svip
            }
            PresentSource.YX_PRO.value -> {
                return R.string.mine_gift_from_yxbj_pro
            }
            PresentSource.YX_PREMIUM.value -> {
                return R.string.mine_gift_from_yxbj_pre
            }
            PresentSource.VERSE_SUPER_VIP.value -> {
                return R.string.mine_gift_from_verse_svip
            }
            PresentSource.VERSE_PRO.value -> {
                return R.string.mine_gift_from_verse_pro
            }
        }
        return R.string.empty
    }

    fun isAccountPremium(): Boolean {
        return ServiceLocator.accountManager().account.info().isPremium()
    }

    fun isPremium(): Boolean = isAccountPremium()

    /**
     * 判断是否是赠送订户
     */
    fun isGiftAccount(): Boolean {
        // Both a direct gift (2) and YX_SYNC (3) count as gifted.
        return accountInfo.purchaseType == PurchaseType.PRESENT.value
                || accountInfo.purchaseType == PurchaseType.YX_SYNC.value
    }

    fun getAccountLiveData(): LiveData<Int> {
        return liveData
    }
}

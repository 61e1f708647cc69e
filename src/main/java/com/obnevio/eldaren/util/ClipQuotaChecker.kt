/*
 * Checks clip uploads against the account's limits. A process-wide clip counter, which callers set
 * with setClipCount, is compared with the account's clip-count limit. File sizes are compared with
 * the upload size limit. Both limits are read fresh from the account info on every call, and a
 * limit of zero means unlimited. canUploadFile and checkQuotaOrShowPaywall both check hasClipQuota
 * first; checkQuotaOrShowPaywall also opens the paywall dialog when a context is given.
 */
package com.obnevio.eldaren.util

import android.content.Context
import androidx.annotation.MainThread
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.paywall.KPaywallDialogActivity
import java.util.concurrent.atomic.AtomicInteger

object ClipQuotaChecker {
    private val clipCount = AtomicInteger(0)

    fun setClipCount(count: Int) {
        clipCount.getAndSet(count)
    }

    fun canUploadFile(
        fileSize: Long? = null,
        space: Long? = null
    ): Boolean = if (!hasClipQuota()) {
        false
    } else if (fileSize != null && fileSize > getMaxFileSize()) {
        EldarenTracker.trackPaywallUpsell("filesize")
        false
    } else {
        true
    }

    fun checkQuotaOrShowPaywall(
        clipCount: Long? = null,
        space: Long? = null,
        context: Context? = null
    ): Boolean = if (!hasClipQuota()) {
        context?.startActivity(
            KPaywallDialogActivity.buildIntent(
                context,
                "clip_num",
                null,
                false
            )
        )
        false
    } else {
        true
    }

    @MainThread
    fun hasClipQuota(): Boolean {
        val currentCount = clipCount.get()
        // A zero limit becomes Int.MAX_VALUE, so any count passes.
        val limitCount = ServiceLocator.accountManager().account.info().clipCountLimit.let {
            if (it == 0) Int.MAX_VALUE else {
                ServiceLocator.accountManager().account.info().clipCountLimit
            }
        }

        // For example, with a limit of 20, a count of 19 passes, while a count of 20 fails and
        // records a clip_num upsell each time it is checked.
        return if (currentCount >= limitCount) {
            EldarenTracker.trackPaywallUpsell("clip_num")
            false
        } else {
            true
        }
    }

    /**
     * A zero limit becomes Long.MAX_VALUE, so any file size passes.
     */
    private fun getMaxFileSize(): Long = ServiceLocator.accountManager().account.info().uploadFileSizeLimit.let {
        if (it == 0L) Long.MAX_VALUE else {
            ServiceLocator.accountManager().account.info().uploadFileSizeLimit
        }
    }
}

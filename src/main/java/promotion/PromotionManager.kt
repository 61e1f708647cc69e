package promotion

import com.evernote.Pref
import com.evernote.util.ServiceLocator
import logging.TaggedLogger
import w5.PromotionItem

/** The active account's promotions (perks) and how many of them the user has not opened yet. Call off the main thread. */
object PromotionManager {

    private val LOG = TaggedLogger.forClass(PromotionManager::class.java)

    /** One promotion of the list; its id is the promotion's numeric pid. */
    class Promotion(val item: PromotionItem) {
        fun id(): Int = item.pid.toInt()
    }

    /** Fetched fresh for the active account; empty when there are none or the fetch fails. */
    val promotions: List<Promotion>
        get() = try {
            MarketingPromotions.refreshPromotionList(ServiceLocator.accountManager().account, null)
                ?.filterNotNull()?.map { Promotion(it) } ?: emptyList()
        } catch (e: Exception) {
            LOG.errorWithThrowable("promotions fetch failed", e)
            emptyList()
        }

    /** A promotion counts as viewed once its pid is among the clicked promotion ids. */
    fun countUnViewedPromotions(): Int {
        val viewed = Pref.clickedPromoIds.value()
        return promotions.count { !viewed.contains(it.item.pid) }
    }
}

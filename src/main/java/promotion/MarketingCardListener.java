/*
 * Reacts to the result of a RefreshUtils refresh started for an update-link promotion card: on
 * success it forces the promotion card shown unless its id was already clicked, and on failure it
 * blocks the card.
 */
package promotion;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountRegistry;
import com.evernote.Pref;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageType;
import com.evernote.util.RefreshUtils;

/**
 * 主要用来更新/删除营销卡片
 */
class MarketingCardListener implements RefreshUtils.RefreshCallback {
    /**
     * Only checked for null on success; its contents are never read.
     */
    final AbstractAccount account;

    MarketingCardListener(AbstractAccount account) {
        this.account = account;
    }

    @Override
    public void onFailed() {
        // 更新失败，当前消息不再展示
        MarketingPromotions.blockPromotionCard();
    }

    @Override
    public void onResult(boolean isSuccess) {
        if (isSuccess) {
            if (account == null) {
                return;
            }
            // The promotion id stored as state in the main AccountRegistry is compared as a string
            // against the clicked ids, so a clicked card is left as it is.
            if (!Pref.clickedPromoIds.value().contains(String.valueOf(AccountRegistry.getInstance().getState()))) {
                // Skipping an unchanged state avoids a redundant saveChanges.
                if (MessageManager.getInstance().getState(MessageType.CardKind.PROMOTION_CARD) != MessageType.CardState.FORCE_SHOWN) {
                    MessageManager.getInstance().setState(MessageType.CardKind.PROMOTION_CARD, MessageType.CardState.FORCE_SHOWN, false);
                    MessageManager.getInstance().saveChanges();
                }

            }
        } else {
            // 更新失败，当前消息不再展示
            MarketingPromotions.blockPromotionCard();
        }
    }
}

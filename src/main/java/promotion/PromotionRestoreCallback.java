/*
 * Puts promotion items that were taken out for an update link back into the shared list after a
 * refresh, then tells the caller it has finished. SparseArray iterates keys in ascending order, so
 * inserting each item at its original index restores the order. For example, U1 at 1 and then U2
 * at 3 turn [A,B] into [A,U1,B,U2]. Failure skips reinsertion, but onFinished still runs.
 */
package promotion;

import android.util.SparseArray;

import com.evernote.util.RefreshUtils;

import java.util.List;

import w5.PromotionItem;

/**
 * 处理promotion刷新回调
 */
class PromotionRestoreCallback implements RefreshUtils.RefreshCallback {
    /**
     * Keys are each item's index in the list before removal.
     */
    final SparseArray<PromotionItem> removedItems;
    final List<PromotionItem> list;

    final MarketingPromotions.PromotionCallback callback;

    PromotionRestoreCallback(SparseArray<PromotionItem> removedItems, List<PromotionItem> list, MarketingPromotions.PromotionCallback callback) {
        this.removedItems = removedItems;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void onFailed() {
        if (callback != null) {
            callback.onFinished();
        }

    }

    @Override
    public void onResult(boolean isSuccess) {
        if (isSuccess) {
            if (removedItems != null && list != null) {
                // 删除需要刷新的promotion在对应位置重新插入
                for (int i = 0; i < removedItems.size(); i++) {
                    int keyAt = removedItems.keyAt(i);
                    // An index beyond the current size is skipped instead of throwing, which
                    // happens if the list shrank since removal.
                    if (keyAt >= 0 && keyAt <= list.size()) {
                        PromotionItem valueAt = removedItems.valueAt(i);
                        if (valueAt != null) {
                            list.add(keyAt, valueAt);
                        }
                    }
                }
            }
        }
        if (callback != null) {
            callback.onFinished();
        }
    }
}

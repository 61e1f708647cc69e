package com.evernote.sync;

import com.evernote.client.AbstractAccount;
import com.evernote.util.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import logging.TaggedLogger;
import promotion.MarketingPromotions;

/**
 * Tells the service again that promotions were shown, after the first call failed. Its data (the
 * account's user id and the promotion ids) is kept as JSON.
 */
public class PromotionsShownSyncTask implements Runnable {

    private static final TaggedLogger LOG = TaggedLogger.forClass(PromotionsShownSyncTask.class);

    private final JSONObject data;

    public PromotionsShownSyncTask(JSONObject data) {
        this.data = data;
    }

    /** Puts the account's user id ("user_id") and the promotion ids ("promotion_ids") into json and returns it. */
    public static JSONObject constructJSON(JSONObject json, List<String> promotionIds, AbstractAccount account) {
        try {
            json.put("user_id", account.getUserId());
            json.put("promotion_ids", new JSONArray(promotionIds));
        } catch (JSONException e) {
            LOG.errorWithThrowable("constructJSON", e);
        }
        return json;
    }

    @Override
    public void run() {
        AbstractAccount account = ServiceLocator.accountManager().getAccount(data.optInt("user_id"));
        JSONArray ids = data.optJSONArray("promotion_ids");
        List<String> promotionIds = new ArrayList<>();
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                promotionIds.add(ids.optString(i));
            }
        }
        if (MarketingPromotions.markPromotionsShown(account, promotionIds) == null) {
            LOG.errorWithThrowable("run - promotionsShown failed again", null);
        }
    }
}

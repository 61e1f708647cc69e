package app.purchase;

import java.util.HashMap;

/**
 * One store purchase still to be completed with the server: the user who bought, the sku, and the
 * store's flags for it (metaData, e.g. GOOGLE_INAPP_CONSUMPTION_REQUIRED).
 */
public class PurchaseReceipt {
    private final int userId;
    private final String sku;
    private final HashMap<String, String> metaData;

    public PurchaseReceipt(int userId, String sku, HashMap<String, String> metaData) {
        this.userId = userId;
        this.sku = sku;
        this.metaData = metaData;
    }

    public int getUserId() {
        return userId;
    }

    public String getSku() {
        return sku;
    }

    public HashMap<String, String> getMetaData() {
        return metaData;
    }

    @Override
    public String toString() {
        return "PurchaseReceipt{userId=" + userId + ", sku=" + sku + ", metaData=" + metaData + "}";
    }
}

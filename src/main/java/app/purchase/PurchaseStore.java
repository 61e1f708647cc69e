package app.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.google.gson.Gson;

/**
 * Keeps the purchase receipts not yet completed with the server, in its own preferences file.
 */
public class PurchaseStore {

    private static final String PREFS_FILE = "purchase_store";

    private static PurchaseStore instance;

    private final SharedPreferences prefs;

    private PurchaseStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized PurchaseStore getInstance() {
        if (instance == null) {
            instance = new PurchaseStore(Evernote.getAppContext());
        }
        return instance;
    }

    /**
     * Stores the receipt under its user and sku, replacing the one stored before for them.
     */
    public void save(PurchaseReceipt receipt) {
        prefs.edit().putString(receipt.getUserId() + ":" + receipt.getSku(), new Gson().toJson(receipt)).apply();
    }

    /**
     * Drops every stored receipt.
     */
    public void reset() {
        prefs.edit().clear().apply();
    }
}

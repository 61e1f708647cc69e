package ink;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signature of an ink resource: its ink key, when the ink was made and whether it came from a
 * shared ink note. Signatures are kept as JSON in their own preferences file, one per ink key.
 */
public class InkSignature {

    private static final String PREFS_FILE = "ink_signatures";

    public final String inkKey;
    public final String creationTime;
    public final boolean shared;

    public InkSignature(String inkKey, String creationTime, boolean shared) {
        this.inkKey = inkKey;
        this.creationTime = creationTime;
        this.shared = shared;
    }

    /**
     * The signature stored for inkKey when it was made at creationTime, or null.
     */
    public static InkSignature load(Context context, String inkKey, String creationTime) throws JSONException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String json = prefs.getString(inkKey, null);
        if (json == null) {
            return null;
        }
        JSONObject object = new JSONObject(json);
        if (!object.optString("creationTime").equals(creationTime)) {
            return null;
        }
        return new InkSignature(inkKey, creationTime, object.optBoolean("shared"));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("inkKey", inkKey);
        object.put("creationTime", creationTime);
        object.put("shared", shared);
        return object;
    }
}

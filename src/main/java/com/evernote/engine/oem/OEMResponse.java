/*
 * Turns the JSON body of a server response into an immutable-looking message record that can be
 * passed between activities. The constructor reads the body once, and any field that is missing or
 * of the wrong type falls back to a default, so parsing never throws. shouldShowHtml then combines
 * the parse result, the stored shown-message list and the current account's login state to decide
 * whether the message should appear. Two internal-build-only methods let testers replace the HTML
 * or message id. The Parcel constructor and writeToParcel must read and write the same fields in
 * the same order.
 */
package com.evernote.engine.oem;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.util.ServiceLocator;

import engine.EngineSettings;
import engine.ShownMessages;
import logging.TaggedLogger;
import okhttp3.Response;

import org.json.JSONObject;

public class OEMResponse implements Parcelable {

    protected static final TaggedLogger logger = TaggedLogger.forClass(OEMResponse.class);
    /**
     * Gates only the extra debug logs in the two applicability checks.
     */
    private static final boolean DEBUG = !Evernote.isBootFlag();

    private String mHtml;
    private int mNewRefreshRateMinutes;
    private boolean mSkipShowingNativeOEMActivation;
    private boolean mSkipOnboardFlow;
    private String mMessageId;
    private boolean mConstructedWithoutError;
    private int mMessageApplicability;
    private boolean mAllowedToRun;


    /**
     * If the body cannot be read or is not a JSON object, parsing continues on an empty object, so
     * every field takes its default: html and messageId are null, the refresh rate comes from the
     * engine settings, both skip flags are false, allowToRun is true and applicability is 2.
     * mConstructedWithoutError stays false, which makes shouldShowHtml refuse the message.
     */
    public OEMResponse(Response response) {
        JSONObject jsonObject;
        try {
            // The response body can be consumed only once, so this object must be built before
            // anything else reads it.
            String responseString = response.body().string();
            jsonObject = new JSONObject(responseString);
            mConstructedWithoutError = true;
        } catch (Exception e) {
            // If the response cannot be parsed, create an empty JSONObject.  Don't throw an exception.
            jsonObject = new JSONObject();
            logger.errorWithThrowable("OEMResponse - exception thrown creating JSONObject: ", e);
            mConstructedWithoutError = false;
        }
        mHtml = parseString(jsonObject, "html");
        mNewRefreshRateMinutes = parseInt(jsonObject, "refreshRate", EngineSettings.getInstance().getDefaultRefreshRateMinutes());
        mMessageId = parseString(jsonObject, "messageId");
        mSkipShowingNativeOEMActivation = parseBoolean(jsonObject, "skipOEM", false);
        mSkipOnboardFlow = parseBoolean(jsonObject, "skipOnboarding", false);
        // A missing or malformed allowToRun means the engine is allowed to run, unlike the skip
        // flags, which default to false.
        mAllowedToRun = parseBoolean(jsonObject, "allowToRun", true);
        // With no applicable key the message counts as applicable whether or not the user is
        // logged in.
        mMessageApplicability = parseInt(jsonObject, "applicable", 2);
    }

    /**
     * Falls back to the default both when the key is absent and when its value is not a boolean,
     * logging the key each time; parseInt does the same for integers.
     */
    private boolean parseBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        boolean ret;
        try {
            ret = jsonObject.getBoolean(key);
        } catch (Exception e) {
            logger.errorWithThrowable("parseBoolean - exception thrown parsing value for key = " + key, null);
            ret = defaultValue;
        }
        return ret;
    }

    private int parseInt(JSONObject jsonObject, String key, int defaultValue) {
        int value;
        try {
            value = jsonObject.getInt(key);
        } catch (Exception e) {
            logger.errorWithThrowable("parseInt - exception thrown parsing value for key = " + key, null);
            value = defaultValue;
        }
        return value;
    }

    /**
     * Returns null rather than a default, so callers must cope with a null html or messageId.
     */
    private String parseString(JSONObject jsonObject, String key) {
        String value;
        try {
            value = jsonObject.getString(key);
        } catch (Exception e) {
            logger.errorWithThrowable("parseString - exception thrown parsing value for key = " + key, null);
            value = null;
        }
        return value;
    }

    public boolean isAllowedToRun() {
        return mAllowedToRun;
    }

    public String getHtml() {
        return mHtml;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public int getNewRefreshRateMinutes() {
        return mNewRefreshRateMinutes;
    }

    /**
     * Returns whether or not the message is applicable for the user's auth state
     *
     * @param isUserLoggedIn true - logged in; false - logged out
     */
    public boolean isMessageApplicable(boolean isUserLoggedIn) {
        // 2 means any auth state, 1 only logged in and 0 only logged out; for example
        // applicability 1 with isUserLoggedIn false gives false, and any other value, such as 3,
        // is never applicable.
        boolean inApplicableState = (mMessageApplicability == 2)
                || (isUserLoggedIn && mMessageApplicability == 1)
                || (!isUserLoggedIn && mMessageApplicability == 0);

        if (DEBUG) {
            logger.debugWithThrowable("isMessageApplicableForUserAuthState - isUserLoggedIn = " + isUserLoggedIn + "; inApplicableState = " + inApplicableState, null);
        }

        return inApplicableState;
    }

    public boolean shouldShowHtml() {
        // The A/B test pref bypasses every check below, including whether the HTML parsed at all.
        if (Pref.ABTestSettings.USE_TEST_HTML_OEM_ENGINE.value()) {
            logger.debugWithThrowable("okToShowHTML - USE_TEST_HTML_OEM_ENGINE is on; returning true", null);
            return true;
        }

        boolean htmlValid = mConstructedWithoutError && !TextUtils.isEmpty(mHtml);
        // A message id already recorded as shown blocks the message, so each id is meant to appear
        // once; a null id from a failed parse is passed through unchanged.
        boolean messageNeverShown = !ShownMessages.wasShown(mMessageId);

        // The user auth state is the login state of the current account
        boolean userAuthState = ServiceLocator.accountManager().getAccount().isLoggedIn();
        boolean inApplicableState = isMessageApplicable(userAuthState);

        if (DEBUG) {
            logger.debugWithThrowable("okToShowHTML - htmlValid = " + htmlValid + "; messageNeverShown = " + messageNeverShown + "; inApplicableState = " + inApplicableState, null);
        }
        // Equivalent to all three conditions holding: for example, valid HTML never shown before,
        // applicability 0 and a logged-in account gives false.
        return !htmlValid || !messageNeverShown || !inApplicableState ? false : true;
    }

    /**
     * Method used only to provide an internal testing capability.
     */
    public void overrideHtml(String overriddenHtml) {
        if (!ServiceLocator.features().isInternalBuild()) {
            logger.errorWithThrowable("overrideHtml - called on non-internal build; aborting", null);
            return;
        }
        this.mHtml = overriddenHtml;
    }

    public boolean isConstructedWithoutError() {
        return mConstructedWithoutError;
    }

    /**
     * Provides a capability for testing.  Used to override the incoming message id from the
     * OEM Engine backend.
     */
    public void setRandomMessageId() {
        if (!ServiceLocator.features().isInternalBuild()) {
            logger.warnWithThrowable("setRandomMessageId - called on non-internal build; aborting", null);
            return;
        }
        logger.debugWithThrowable("setRandomMessageId - setting random message id", null);

        // Produces an id from 0 up to Integer.MAX_VALUE minus one, so the message is unlikely to
        // match any id already marked as shown.
        mMessageId = Integer.toString((int) (Math.random() * new Integer(Integer.MAX_VALUE)));
    }


    public boolean isSkipOnboardFlow() {
        return mSkipOnboardFlow;
    }

    public boolean isSkipShowingNativeOEMActivation() {
        return mSkipShowingNativeOEMActivation;
    }

    @Override
    public String toString() {
        return "OEMResponse - mHtml = " + mHtml;
    }

    /** Parcelable code below here **/
    protected OEMResponse(Parcel in) {
        mHtml = in.readString();
        mNewRefreshRateMinutes = in.readInt();
        mMessageId = in.readString();
        mSkipShowingNativeOEMActivation = in.readByte() != 0;
        mSkipOnboardFlow = in.readByte() != 0;
        mMessageApplicability = in.readInt();
        mConstructedWithoutError = in.readByte() != 0;
        mAllowedToRun = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must also be read at the same position in the Parcel constructor, or
     * every later field would be read from the wrong offset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mHtml);
        dest.writeInt(mNewRefreshRateMinutes);
        dest.writeString(mMessageId);
        dest.writeByte((byte) (mSkipShowingNativeOEMActivation ? 1 : 0));
        dest.writeByte((byte) (mSkipOnboardFlow ? 1 : 0));
        dest.writeInt(mMessageApplicability);
        dest.writeByte((byte) (mConstructedWithoutError ? 1 : 0));
        dest.writeByte((byte) (mAllowedToRun ? 1 : 0));
    }

    /**
     * Required by the Parcelable contract so an intent extra can rebuild the response through the
     * Parcel constructor.
     */
    public static final Creator<OEMResponse> CREATOR = new Creator<OEMResponse>() {
        @Override
        public OEMResponse createFromParcel(Parcel in) {
            return new OEMResponse(in);
        }

        @Override
        public OEMResponse[] newArray(int size) {
            return new OEMResponse[size];
        }
    };
}

/*
 * Posts a purchase-failure notification and then a subscription-extended one for the same account,
 * and checks through Robolectric's notification manager shadow that only one notification remains.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.SignedInAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tiers.ServiceLevel;

/** The purchase-failure notice, taken down when the subscription-extended notice is posted. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseNoticeTest {

    /**
     * Supplies the signed-in account both notices are posted for.
     */
    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void theSubscriptionExtendedNoticeTakesDownThePurchaseFailureNotice() {
        Context context = Evernote.getAppContext();
        NotificationUtil.notifyPurchaseFailure(context, signedIn.account, new Exception("declined"));
        NotificationUtil.notifySubscriptionExtended(context, signedIn.account, ServiceLevel.PREMIUM);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A count of 1 means the second notice took the first one's place or cancelled it; a count
        // of 2 would mean the failure notice stayed up.
        assertEquals(1, shadowOf(manager).size());
    }
}

// Stand-in for the Play Store's in-app billing service (the IInAppBillingService AIDL that the Play Store app
// serves on devices); no store runs here. fromBinder hands back a client whose every call answers as a store
// without this app's items would: billing unavailable, no SKUs, no purchases (so unpaid).
package billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import java.util.ArrayList;

public interface InAppBillingService {
    int RESULT_BILLING_UNAVAILABLE = 3;

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    final class Binding {
        private Binding() {
        }

        public static InAppBillingService fromBinder(IBinder binder) {
            return new InAppBillingService() {
                @Override
                public int isBillingSupported(int apiVersion, String packageName, String type) {
                    return RESULT_BILLING_UNAVAILABLE;
                }

                @Override
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                    return unavailable();
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle bundle = unavailable();
                    bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
                    bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                    bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                    return bundle;
                }

                @Override
                public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                    return RESULT_BILLING_UNAVAILABLE;
                }
            };
        }

        private static Bundle unavailable() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return bundle;
        }
    }
}

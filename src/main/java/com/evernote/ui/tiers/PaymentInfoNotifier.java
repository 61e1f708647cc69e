/*
 * Keeps a list of payment-info listeners and passes each PaymentInfoModel to them in registration
 * order. Adding ignores null and anything already present by equals, so a listener is called at
 * most once per notification, and removing an unknown or null listener does nothing.
 */
package com.evernote.ui.tiers;

import com.evernote.ui.new_tier.PaymentInfoModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaymentInfoNotifier {
    private List<PaymentInfoListener> listeners = new ArrayList();

    public PaymentInfoNotifier() {
    }

    public void addListener(PaymentInfoListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyListeners(PaymentInfoModel paymentInfoModel) {
        if (listeners != null && listeners.size() != 0) {
            Iterator iterator = listeners.iterator();

            // The list is a plain ArrayList, so a listener that adds or removes listeners inside
            // its callback makes this iterator throw ConcurrentModificationException.
            while(iterator.hasNext()) {
                PaymentInfoListener listener = (PaymentInfoListener)iterator.next();
                listener.onPaymentInfoChanged(paymentInfoModel);
            }
        }
    }

    public void removeListener(PaymentInfoListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public interface PaymentInfoListener {
        void onPaymentInfoChanged(PaymentInfoModel financialInfoModel);
    }

}

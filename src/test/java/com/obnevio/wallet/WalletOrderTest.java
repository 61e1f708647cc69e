/*
 * Tests WalletManager2's order and balance-payment flow by appending each callback to events in
 * arrival order. await(n) waits for the nth event before its position is checked. An order is
 * created and found unpaid, paying it from the balance reports a pay error, and a status query
 * then reports it not yet paid.
 */
package com.obnevio.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evernote.client.StandInSignIn;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.reply.model.Order;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An order placed through the wallet is never paid here: paying from the balance fails and the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class WalletOrderTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    private final List<String> events = new ArrayList<>();

    /**
     * Up to 100 rounds of idle plus 50 ms, about 5 s. The final assertion needs the exact count,
     * so an extra event fails too, and the message lists every event received.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(events.toString(), count, events.size());
    }

    @Test
    public void anOrderPaidFromTheBalanceStaysUnpaid() throws Exception {
        WalletManager2 wallet = WalletManager2.getInstance();
        // A one-element array, because the anonymous callback cannot assign a local variable.
        OrderResult[] placed = new OrderResult[1];
        wallet.createOrder("plus_year", "offer1", null, null, null, new WalletManager2.OrderCallback() {
            @Override
            public void onOrderCreated(OrderResult result) {
                placed[0] = result;
                events.add("created");
            }

            @Override
            public void onOrderFailed() {
                events.add("order failed");
            }
        });
        await(1);
        assertEquals("created", events.get(0));
        // placed[0] is set only by onOrderCreated; the assertion on events.get(0) above fails
        // first if the order failed.
        assertFalse(placed[0].getOrder().isPaid());

        wallet.setPaymentResultListener(new WalletManager2.PaymentResultListener() {
            @Override
            public void onPaySuccess(Order order) {
                events.add("paid");
            }

            @Override
            public void onPayError(String msg) {
                events.add("pay error");
            }

            @Override
            public void onCancel() {
                events.add("cancelled");
            }

            @Override
            public void onPollOrderStatus() {
                events.add("not paid yet");
            }
        });
        wallet.payWithBalance(placed[0].getOrder().getOrderNumber());
        // The index checks below hold only if each step adds exactly one event.
        await(2);
        assertEquals("pay error", events.get(1));
        wallet.queryOrderStatus(null); // as the paying screen polls
        await(3);
        assertEquals("not paid yet", events.get(2));
        // Cleared so that this listener is not left on the instance that getInstance returns.
        wallet.setPaymentResultListener(null);
    }
}

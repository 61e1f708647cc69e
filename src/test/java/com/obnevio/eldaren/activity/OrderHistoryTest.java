/*
 * Checks, under Robolectric, that the privileges screen's history entry starts the order history
 * screen, that a first-page order list request is answered with an empty list, and that the
 * toolbar's navigation icon finishes the privileges screen. Both tests share the sign-in rule
 * field, and each builds its own privileges activity through the full create, start and resume
 * setup.
 */
package com.obnevio.eldaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.bean.OrderHistoryInfo;
import com.obnevio.eldaren.repository.OrderHistoryRepository;
import com.obnevio.wallet.request.param.ListOrdersRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * The membership's privileges screen opens the order history, which the service answers for the signed-in user, and
 * its back icon closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    /**
     * JUnit applies this rule around each test, so both tests run with the account it is given.
     */
    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void thePrivilegesOpenTheOrderHistoryThatTheServiceAnswers() throws Exception {
        PrivilegeActivity privileges = Robolectric.buildActivity(PrivilegeActivity.class).setup().get();
        TextView history = privileges.findViewById(R.id.goto_history);
        assertEquals("Order history", history.getText().toString());
        history.performClick();
        // Robolectric records started intents instead of launching them, so the click is checked
        // by reading the component of the next recorded intent.
        assertEquals(OrderHistoryActivity.class.getName(), shadowOf(privileges).getNextStartedActivity().getComponent().getClassName());

        // the history's first page, as its paging source asks for it: answered (no order is paid here), not refused
        ListOrdersRequest firstPage = new ListOrdersRequest();
        // runBlocking on the IO dispatcher drives the suspend repository call from Java: the
        // lambda gets the scope and the continuation, and the continuation is passed as the
        // suspend function's last argument.
        List<OrderHistoryInfo> orders = BuildersKt.runBlocking(Dispatchers.getIO(),
                (scope, c) -> OrderHistoryRepository.INSTANCE.getOrderList(firstPage, c));
        // An empty list, not an exception, is what counts as answered here.
        assertEquals(Collections.emptyList(), orders);
    }

    @Test
    public void theBackIconClosesThePrivileges() {
        PrivilegeActivity privileges = Robolectric.buildActivity(PrivilegeActivity.class).setup().get();
        Toolbar toolbar = privileges.findViewById(R.id.toolbar_privilege_back);
        ArrayList<View> back = new ArrayList<>();
        // The navigation button has no id of its own, so it is found by the toolbar's navigation
        // content description; get(0) below needs at least one match, or it throws
        // IndexOutOfBoundsException.
        toolbar.findViewsWithText(back, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        // isFinishing is true once the click handler has called finish on the activity.
        assertTrue(privileges.isFinishing());
    }
}

package com.evernote.ui.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evernote.client.SignedInAccount;
import com.evernote.ui.TierCarouselActivity;
import com.obnevio.websocket.service.WebSocketService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tiers.ServiceLevel;

@RunWith(RobolectricTestRunner.class)
public class URIBrokerActivityTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void anUpgradeLinkOpensTheTierCarouselAfterTheBrokerHasFinished() {
        // What a server sign-in stores: the name, the token and the service level.
        signedIn.account.getInfo().setUsername("reader");
        signedIn.account.getInfo().setAuthToken("token", false);
        signedIn.account.getInfo().setServiceLevel(ServiceLevel.BASIC, false);
        // A signed-in account binds the message socket's service, whose onBind gives no binder: Android then calls no
        // onServiceConnected, where Robolectric would call it with no binder.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), WebSocketService.class));

        URIBrokerActivity broker = Robolectric.buildActivity(URIBrokerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://upgradeToPremium"))).setup().get();
        assertTrue(broker.isFinishing());

        // The broker opens the launcher at once and the link's screen half a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent() == null ? next.toString() : next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(TierCarouselActivity.TierCarouselOpaqueActivity.class.getName()));
    }
}

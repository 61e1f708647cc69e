package com.obnevio.jalnolix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evernote.Pref;
import com.evernote.client.SignedInAccount;
import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.jalnolix.sync.NodeGraphSyncService;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceServer;

/**
 * Opening the graph screen shows its first page in the graph container and queues the graph sync once; the first
 * page's Agree asks the service to authorize the graph. The sync test goes first: each start of the screen queues the
 * sync, which no test runs to its end.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GraphScreenSyncTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void theGraphScreenOpensAndQueuesTheGraphSync() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JalnoLixActivity.class).putExtra("from", "from_graph");
        JalnoLixActivity graph = Robolectric.buildActivity(JalnoLixActivity.class, intent).setup().get();
        assertNotNull(graph.getSupportFragmentManager().findFragmentById(R.id.graph_container));
        NodeGraphSyncService.startSync(); // a second request while the first is queued adds nothing

        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int graphJobs = 0;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(NodeGraphSyncService.class.getName())) graphJobs++;
        }
        assertEquals(1, graphJobs);
    }

    /** The stand-in serves no graph, so its answer to Agree is a refusal, which the page shows. */
    @Test
    public void theGraphsAuthorizationPageAsksTheServiceOnAgree() throws Exception {
        ServiceServer server = StandInSignIn.startServer();
        try {
            Pref.ABTestSettings.CUSTOM_SERVICE_URL.set(server.url()); // the custom-service setting
            signedIn.account.info().setServiceHost(server.url().substring(server.url().indexOf("://") + 3));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), JalnoLixActivity.class).putExtra("from", "from_graph");
            JalnoLixActivity graph = Robolectric.buildActivity(JalnoLixActivity.class, intent).setup().get();
            assertTrue(graph.getSupportFragmentManager().findFragmentById(R.id.graph_container) instanceof GraphAuthFragment);

            graph.findViewById(R.id.auth_agree).performClick();
            for (int i = 0; i < 100 && graph.mViewModel.getAuthorizedLiveData().getValue() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Boolean.FALSE, graph.mViewModel.getAuthorizedLiveData().getValue());
            assertEquals(graph.getString(R.string.graph_auth_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theNotesLinkedGraphOpensAndItsCloseLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JalnoLixActivity.class)
                .putExtra("from", "from_note").putExtra("note_id", "n1").putExtra("note_title", "Trip");
        JalnoLixActivity graph = Robolectric.buildActivity(JalnoLixActivity.class, intent).setup().get();
        NoteLinkedGraphFragment linked = (NoteLinkedGraphFragment) graph.getSupportFragmentManager().findFragmentById(R.id.graph_container);
        assertNotNull(linked.graphView.getJavaScriptBridge());

        graph.findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(graph.isFinishing());
    }

    /** The screen that saves a new link waits for the link's result rather than reporting a failure at once. */
    @Test
    public void theLinkSavingScreenWaitsForTheLinksResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslucentNoteActivity.class);
        ActivityController<TranslucentNoteActivity> saving = Robolectric.buildActivity(TranslucentNoteActivity.class, intent).setup();
        assertFalse(saving.get().isFinishing());
        saving.destroy();
    }
}

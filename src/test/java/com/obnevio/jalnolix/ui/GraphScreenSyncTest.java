package com.obnevio.jalnolix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.evernote.client.SignedInAccount;
import com.obnevio.eldaren.R;
import com.obnevio.jalnolix.sync.NodeGraphSyncService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening the graph screen shows its first page in the graph container and queues the graph sync once. */
@RunWith(RobolectricTestRunner.class)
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
}

package com.obnevio.velvitra.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.client.StandInSignIn;
import com.evernote.client.SyncService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnevio.retrofit.bean.velvitra.SpaceBean;
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean;
import com.obnevio.velvitra.bean.SpaceProto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import api.RetrofitApiService;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import network.RequestCallback;
import app.network.ApiClient;
import model.SpaceItem;
import velvitra.VelviTraHelper;
import velvitra.VelviTraJoinHelper;
import xm.SpaceCallback;

/** A cooperation space made through the app's requests is listed for its owner and, once invited, for a member. */
@RunWith(RobolectricTestRunner.class)
public class CooperationSpaceTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void aCreatedSpaceIsListedForItsOwnerAndForAnInvitedMember() {
        // as the create-space screen sends it
        UpdateDataBean created = new VelviTraRequest().createSpace("Trip", Collections.singletonList("Packing")).blockingFirst();
        assertEquals(0, created.getCommonResponse().getStatus());
        String spaceId = created.getSpace().getGuid();
        assertEquals(String.valueOf(signedIn.user.id), created.getSpace().getOwnerId());
        assertEquals(1, created.getNotebooks().size());

        RetrofitApiService service = ApiClient.getInstance().getVelviTraService();
        String ann = signedIn.user.token;
        String bob = signedIn.server.accounts.signIn("bob@example.com", "pw").token;
        assertTrue(service.velvitraGetSpace(bob, new JsonObject()).blockingFirst().getSpace().isEmpty());

        JsonObject invite = new JsonObject();
        invite.addProperty("spaceId", spaceId);
        JsonArray users = new JsonArray();
        JsonObject user = new JsonObject();
        user.addProperty("email", "Bob@example.com");
        users.add(user);
        invite.add("inviteUserInfo", users);
        assertEquals(0, service.inviteUsers(ann, invite).blockingFirst().getCommonResponse().getStatus());
        SpaceBean bobsList = service.velvitraGetSpace(bob, new JsonObject()).blockingFirst();
        assertEquals(spaceId, bobsList.getSpace().get(0).getGuid());

        // only the owner deletes it; the owner's list then shows it inactive, until restored
        JsonObject ofSpace = new JsonObject();
        ofSpace.addProperty("spaceId", spaceId);
        assertTrue(service.deleteSpace(bob, ofSpace).blockingFirst().getCommonResponse().getStatus() != 0);
        assertEquals(0, service.deleteSpace(ann, ofSpace).blockingFirst().getCommonResponse().getStatus());
        SpaceProto deleted = service.velvitraGetSpace(ann, new JsonObject()).blockingFirst().getSpace().get(0);
        assertFalse(deleted.isActive());
        service.restoreSpace(ann, ofSpace).blockingFirst();
        assertTrue(service.velvitraGetSpace(ann, new JsonObject()).blockingFirst().getSpace().get(0).isActive());
    }

    @Test
    public void theSyncStoresEachSpaceWithTheNameAndTimesThatTheServerHolds() {
        new VelviTraRequest().createSpace("Trip", Collections.singletonList("Packing")).blockingFirst();
        signedIn.account.getAccountInfo().setNoteStoreUrl(signedIn.server.url() + "/edam/note/s1", false); // as sign-in stores it

        // as the sync service runs the sync that the co-space list asks for
        SyncService.performSync(null, Evernote.getAppContext(), signedIn.account, 0);
        List<SpaceItem> listed = new VelviTraHelper().querySpaces().blockingFirst(); // what the co-space list shows
        assertEquals(1, listed.size());
        assertEquals("Trip", listed.get(0).getName());
        assertTrue(listed.get(0).getCreateTime() > 0);
        assertTrue(listed.get(0).isOwner());
    }

    @Test
    public void aNotesFetchThatFailsOnTheNetworkKeepsTheStoredNotesCountAndReportsNoSuccess() {
        SpaceProto space = new SpaceProto();
        space.setGuid("space-1");
        space.setNotesUpdateCount(5); // the server has notes that this install has not fetched
        VelviTraRequest request = new VelviTraRequest();
        AtomicBoolean succeeded = new AtomicBoolean();
        signedIn.server.stop(); // the request meets no server
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline()); // so that the chain ends within idle()
        try {
            VelviTraRequest.requestNotesMetaForAllData(request, space, new RequestCallback() {
                @Override
                public void onSuccess() {
                    succeeded.set(true);
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        assertEquals(0, request.getNotesUpdateCount("space-1")); // fetched again by the next sync
        assertFalse(succeeded.get());
    }

    @Test
    public void aSingleSpaceSyncKeepsTheStoredCountsOfTheSpaceLists() {
        String spaceId = new VelviTraRequest().createSpace("Trip", Collections.singletonList("Packing")).blockingFirst().getSpace().getGuid();
        VelviTraSyncer syncer = VelviTraSyncer.Companion.getInstance();
        syncer.updateNotesCount(spaceId, 5); // as the last full sync left it
        AtomicBoolean synced = new AtomicBoolean();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline()); // so that the chain ends within idle()
        try {
            // as VelviTraRequestManager.checkNote brings a note's space up to date
            syncer.syncSingleSpace(spaceId, new SpaceCallback() {
                @Override
                public void onSpaceListReceived(SpaceBean bean) {
                }

                @Override
                public void onAllSpacesSynced() {
                    synced.set(true);
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        assertTrue(synced.get());
        assertEquals(5, syncer.getNotesUpdateCount(spaceId));
    }

    @Test
    @Config(qualifiers = "zh-rCN") // the China service, for which the co-space list shows
    public void aSpaceListRequestThatMeetsNoServerReportsTheFailure() {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        signedIn.server.stop(); // the request meets no server
        // as VelviTraHelper.openSpace asks for the list before it opens a space from a message
        new VelviTraSyncer().requestSpaceList(new VelviTraJoinHelper.VelviTraJoinCallback() {
            @Override
            public void onResult(Throwable error) {
                failure.set(error);
            }

            @Override
            public void onSpaceListReceived(SpaceBean bean) {
            }

            @Override
            public void onAllSpacesSynced() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(failure.get());
    }
}

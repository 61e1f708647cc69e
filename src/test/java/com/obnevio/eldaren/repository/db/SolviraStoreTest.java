package com.obnevio.eldaren.repository.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.entity.SolviraRes;
import com.evernote.android.room.entity.SolviraTagRecord;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.UserAccountInfo;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.bean.ScreenResultBean;
import com.obnevio.eldaren.repository.SolviraDetailViewModel;
import com.obnevio.eldaren.viewmodel.SolviraQueryInvoker;
import com.obnevio.eldaren.viewmodel.SolviraViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class SolviraStoreTest {

    /** Room refuses queries on the main thread, which is the test's thread; the app runs them on IO threads. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        ExecutorService io = Executors.newSingleThreadExecutor();
        try { return io.submit(work).get(); } finally { io.shutdown(); }
    }

    @Before
    public void signIn() {
        // The collections are the signed-in account's: they lie in its own database.
        ((Evernote) Evernote.getAppContext()).initializeLibraries();
        ServiceLocator.accountManager().setActiveAccount(UserAccountInfo.newAccount(7));
    }

    private static Solvira saveWithImage(String guid) throws Exception {
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid(guid);
        builder.setTitle("Clipped " + guid);
        builder.setType(KollectionType.IMAGE);
        builder.setTags(new ArrayList<>(Collections.singletonList(new SolviraTagRecord(guid, "Travel/Japan"))));
        Solvira solvira = builder.build(); // a new local item, as the clip screens build it
        return offMain(() -> {
            SolviraRepository.Companion.getInstance().insert(solvira);
            SolviraResRepository.Companion.getInstance().insert(
                    new SolviraRes("res-" + guid, guid, "h-" + guid, "image/png", 42, "a.png", "png", 8, 6, true, true));
            return solvira;
        });
    }

    private static Solvira listed(String guid) throws Exception {
        // The list screen's local query (SolviraViewModel, no network): home, all types, newest first.
        List<Solvira> list = offMain(new SolviraQueryInvoker(new SolviraViewModel(), new ScreenResultBean(), false)::invoke);
        return list.stream().filter(s -> s.getGuid().equals(guid)).findFirst().orElse(null);
    }

    @Test
    public void savedCollectionIsListedWithItsTagsAndOpensWithItsResource() throws Exception {
        saveWithImage("g-save");
        Solvira inList = listed("g-save");
        assertEquals("Clipped g-save", inList.getTitle());
        assertEquals("Travel/Japan", inList.getTags().get(0).getFullName());

        // Opening it: the detail screen shows a local new item from the database with its resources.
        SolviraDetailViewModel detail = new SolviraDetailViewModel();
        detail.fetchCollectionMeta("g-save");
        for (int i = 0; i < 100 && detail.getSolviraLiveData().getValue() == null; i++) {
            Thread.sleep(20); // the read runs on an IO thread and posts back to the main looper
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<SolviraRes> resources = detail.getSolviraLiveData().getValue().getResourceFiles();
        assertEquals(1, resources.size());
        assertEquals("h-g-save", resources.get(0).getHash());
        assertEquals(Integer.valueOf(8), resources.get(0).getWidth());
    }

    @Test
    public void anItemWhoseTagsAreAllRemovedIsListedUnderNoTag() throws Exception {
        saveWithImage("g-untag");
        offMain(() -> { SolviraRepository.Companion.getInstance().updateTags("g-untag", new ArrayList<>()); return null; });
        // The tag tab's "no tag" list, read locally.
        List<Solvira> untagged = offMain(new SolviraQueryInvoker(new SolviraViewModel(), new ScreenResultBean(), true)::invoke);
        assertEquals(1, untagged.stream().filter(s -> s.getGuid().equals("g-untag")).count());
    }

    @Test
    public void deletingACollectionDropsItFromTheListAndTakesItsResourcesAlong() throws Exception {
        Solvira solvira = saveWithImage("g-del");
        offMain(() -> {
            SolviraRepository.Companion.getInstance().deleteKollections(new Solvira[]{solvira});
            return null;
        });
        assertNull(listed("g-del"));
        // Its resource rows go by ON DELETE CASCADE, which holds because the database turns foreign keys on at open.
        assertEquals(0, offMain(() -> SolviraResRepository.Companion.getSolviraResDao().findBySolviraGuid("g-del")).size());
    }
}

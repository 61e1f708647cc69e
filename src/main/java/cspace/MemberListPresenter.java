/*
 * Fetches a co-space's members on an IO thread, turns each store record into a SpaceMember and
 * hands the list to the view on the main thread. The presenter holds only its view, and each
 * fetchMembers call starts its own load. A failure is logged and the view is not called.
 */
package cspace;

import java.util.ArrayList;
import java.util.List;

import cspacemodel.SpaceMember;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging.TaggedLogger;
import velvitra.VelviTraMemberStore;

/** Loads the members of a co-space (from the synced member table) and hands them to the view. */
public class MemberListPresenter {
    private static final TaggedLogger LOG = TaggedLogger.forName("MemberListPresenter");

    private final MemberListView view;

    public MemberListPresenter(MemberListView view) {
        this.view = view;
    }

    public void fetchMembers(String spaceId) {
        new VelviTraMemberStore().fetchSpaceMembers(spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(members -> {
                    // The store's order is kept. An empty result still reaches the view as an
                    // empty list.
                    List<SpaceMember> list = new ArrayList<>();
                    for (VelviTraMemberStore.Member member : members) {
                        list.add(new SpaceMember(member.getUserId(), member.getName(), member.getAvatarUrl(), member.getRole()));
                    }
                    view.showMembers(list);
                }, error -> LOG.errorWithThrowable("fetchMembers failed", error));
    }
}

/*
 * Wraps one member item as a publish item. getResult builds a Participant from a ContactRecipient
 * over this provider and then sets its userId by parsing the item's user id with Integer.parseInt,
 * which throws on a non-numeric id. The view type is always 0.
 */
package com.evernote.ui.cooperation.member;

import com.evernote.messaging.Participant;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.ui.helper.RecipientHelper;

class RecipientProvider implements NewSharingPresenter.PublishItem {
    final CooperationSpaceJalsaVanListFragment.MemberItem item;

    RecipientProvider(CooperationSpaceJalsaVanListFragment f, CooperationSpaceJalsaVanListFragment.MemberItem item) {
        this.item = item;
    }

    @Override
    public Object getResult() {
        Participant p = RecipientHelper.ParticipantFactory.fromRecipient(new ContactRecipient(this));
        p.userId = Integer.parseInt(item.getUserId());
        return p;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}

/*
 * Each list row is one person who takes part in a message thread that has the notebook attached.
 * load() reads the current account on the calling thread, runs the database query on a new thread,
 * and then passes the finished list to the activity's UI thread. On the UI thread the list
 * replaces people and the view is redrawn. getCount, getItem and getView all read people, which is
 * only ever swapped on the UI thread.
 */
package recipientlist;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.messaging.Participant;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import recipientprovider.RecipientProviderType;
import tiers.Contact;

/**
 * A list of suggested message recipients of one provider, shown with the given row layout. load()
 * fills it for a notebook off the main thread; people whose contact id is in the excluded set are
 * left out.
 */
public class RecipientListAdapter extends BaseAdapter {

    protected final Context context;
    protected final RecipientProviderType providerType;
    protected final Set<String> excludedContactIds;
    protected final int itemLayout;
    /**
     * Starts empty, so getCount is 0 until the first load finishes. Each load replaces the whole
     * list rather than changing it in place.
     */
    protected List<Participant> people = new ArrayList<>();

    public RecipientListAdapter(Activity activity, RecipientProviderType providerType, Set<String> excludedContactIds, int itemLayout) {
        this.context = activity;
        this.providerType = providerType;
        this.excludedContactIds = excludedContactIds;
        this.itemLayout = itemLayout;
    }

    /** Loads the people related to the notebook (none for an empty guid), then redraws. */
    public void load(final String notebookGuid) {
        // The account is taken before the worker starts, so the query uses the account that was
        // current when load was called.
        final AbstractAccount account = ServiceLocator.accountManager().getAccount();
        new Thread() {
            @Override
            public void run() {
                // If this throws IllegalStateException, the worker thread ends and people keeps
                // its old contents.
                final List<Participant> loaded = queryRelatedPeople(account, notebookGuid);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If two loads overlap, whichever finishes last decides the shown list.
                        people = loaded;
                        notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    /**
     * RelatedPeople: the other participants of the threads the notebook is attached to, most
     * recent thread first.
     */
    protected List<Participant> queryRelatedPeople(AbstractAccount account, String notebookGuid) {
        List<Participant> result = new ArrayList<>();
        try {
            // The join keeps identities that take part in a thread with an attachment matching the
            // guid. It drops the user's own identity and blocked ones. GROUP BY lists each person
            // once, and the person's newest attachment message id sets the order. For example,
            // someone seen at message ids 5 and 9 ranks by 9.
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT i.contact_id, i.name, i.photo_url, i.user_id FROM identities i"
                            + " INNER JOIN message_thread_participants p ON p.participant_id=i.identity_id"
                            + " INNER JOIN message_attachments a ON a.message_thread_id=p.message_thread_id"
                            + " WHERE a.guid=? AND i.user_id<>? AND i.blocked=0"
                            + " GROUP BY i.identity_id ORDER BY MAX(a.message_id) DESC",
                    new String[]{notebookGuid, String.valueOf(account.getUserId())});
            try {
                while (cursor.moveToNext()) {
                    // Column 0 is contact_id, the value checked against the excluded set.
                    if (excludedContactIds.contains(cursor.getString(0))) {
                        continue;
                    }
                    Contact contact = new Contact();
                    contact.setId(cursor.getString(0));
                    contact.setName(cursor.getString(1));
                    contact.setPhotoUrl(cursor.getString(2));
                    result.add(new Participant(contact, cursor.getLong(3)));
                }
            } finally {
                // The finally block closes the cursor even when reading a row throws.
                cursor.close();
            }
        } catch (IOException e) {
            // An IOException from opening the database is wrapped as an unchecked exception.
            throw new IllegalStateException(e);
        }
        return result;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a person across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : ((Activity) context).getLayoutInflater().inflate(itemLayout, parent, false);
        Participant person = people.get(position);
        ((TextView) v.findViewById(R.id.recipient_name)).setText(person.contact.getName());
        ((TextView) v.findViewById(R.id.recipient_contact)).setText(person.contactId);
        return v;
    }
}

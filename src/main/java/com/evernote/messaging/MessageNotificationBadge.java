package com.evernote.messaging;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.util.ServiceLocator;

import java.io.IOException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The messages button of the note list: an icon with the number of message threads that hold
 * messages the user hasn't read; the number is hidden while there are none.
 */
public class MessageNotificationBadge extends FrameLayout {

    private final TextView countView;

    public MessageNotificationBadge(Context context) {
        super(context);
        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.sym_action_chat);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        countView.setVisibility(View.GONE);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        refresh();
    }

    /** Counts the unread threads again, off the main thread, and shows the count. */
    public void refresh() {
        Single.fromCallable(MessageNotificationBadge::countUnreadThreads)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    countView.setText(String.valueOf(count));
                    countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }, error -> countView.setVisibility(View.GONE));
    }

    /** Threads whose newest message is newer than the last one read here or on the server. */
    private static int countUnreadThreads() throws IOException {
        AbstractAccount account = ServiceLocator.accountManager().getAccount();
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM message_threads WHERE max_message_id > MAX(IFNULL(last_read_message_id, 0),"
                        + " IFNULL(local_last_read_message_id, 0))", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}

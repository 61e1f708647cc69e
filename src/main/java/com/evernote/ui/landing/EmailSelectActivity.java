/*
 * Shows the e-mail addresses passed in the launching intent, followed by one extra row for
 * entering an address by hand, and returns the user's choice to the caller. onCreate builds the
 * emails list once. The click listener and the adapter both read that same list, so the last index
 * always means the hand-entry row. A click sets RESULT_OK with either the chosen address or a flag
 * for own entry, then finishes with a shrink-fade exit animation.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.ui.ENActivity;
import com.obnevio.eldaren.R;
import logging.TaggedLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmailSelectActivity extends ENActivity {

    /**
     * Shared by the click listener and the adapter; after onCreate it is never empty, because its
     * last element is the hand-entry label.
     */
    protected List<String> emails;

    static {
        TaggedLogger.forName("EmailSelectActivity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.email_list_dialog);

        String[] extraEmails = getIntent().getStringArrayExtra("EMAILS_EXTRA");
        // A missing extra leaves a list that holds only the hand-entry row.
        if (extraEmails != null) {
            // 下面还会塞入一个 手输邮箱 选项，所以提前多预留一个位置，避免重新分配空间
            emails = new ArrayList<>(extraEmails.length + 1);
            Collections.addAll(emails, extraEmails);
        } else {
            emails = new ArrayList<>(1);
        }

        // Must be added after the passed addresses, because the click handler treats index
        // size()-1 as this row; with two addresses the size is 3 and index 2 selects own entry.
        emails.add(getResources().getString(R.string.enter_your_own_email));

        final ListView listView = (ListView) findViewById(R.id.list);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.en_light_grey)));
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                Intent resultIntent = new Intent();
                if (index == emails.size() - 1) {
                    // 最后一个为用户自己输入
                    resultIntent.putExtra("SELECT_OWN_EMAIL_EXTRA", true);
                } else {
                    // Other indexes map directly to the passed addresses, so index 0 returns the
                    // first entry of EMAILS_EXTRA.
                    resultIntent.putExtra("SELECTED_EMAIL_EXTRA", emails.get(index));
                }
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        EmailOptionAdapter adapter = new EmailOptionAdapter(this, emails);
        listView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so this exit animation replaces the default transition; an enter
        // animation of 0 means none.
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    private class EmailOptionAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        public EmailOptionAdapter(final Context context, final List<String> emails) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, emails);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when there is no recycled row, and uses attachToRoot false because
                // the ListView adds the row itself.
                convertView = inflater.inflate(R.layout.sort_option_list_item, parent, false);
            }
            final String email = getItem(position);

            final TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(email);

            return convertView;
        }
    }
}

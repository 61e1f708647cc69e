package com.evernote.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.obnevio.eldaren.R;

/** Shows the app's information page: the open-source software it uses and their licences. */
public class InformationActivity extends EvernoteFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.information_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        setTitle(R.string.information_title);
        TextView text = findViewById(R.id.information_text);
        text.setText(R.string.information_text);
    }
}

/*
 * Dialog that fills the custom dialog fields with its own layout, a title and an OK button that
 * closes it. It then builds the views and sets a fixed message and the widget app icon.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.IntentHelper;
import com.obnevio.eldaren.R;

public class ReplaceWidgetDialogActivity extends CustomDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = R.layout.refer_to_widget_app_dialog_layout;
        title = getString(R.string.replace_widget_dialog_title);
        positiveText = getString(R.string.ok);
        positiveListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // setupViews must follow the field assignments, and the message and icon lookups need the
        // layout it inflates.
        setupViews();
        ((TextView) findViewById(com.bun.miitmdid.R.id.message)).setText(R.string.replace_widget_dialog_message);
        ((ImageView) findViewById(R.id.widget_icon)).setImageDrawable(IntentHelper.getWidgetAppIcon(this));
    }
}

/*
 * A drawer-based activity that hosts a MessageThreadListFragment. The title comes from the
 * "EXTRA_TITLE" intent extra or falls back to the work chat string. The drawer marks its action
 * code 16 entry as selected, the layout depends on whether the device is a tablet, and back
 * navigation runs without a transition animation.
 */
package com.evernote.messaging;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.util.TabletUtils;
import com.obnevio.eldaren.R;

import navigation.ActionCodes;
import logging.TaggedLogger;

/**
 * Hosts the fragment for the work chat/message platform on tablets phones.
 */
public class MessagesHomeActivity extends DrawerAbstractActivity {
    protected static final TaggedLogger logger = TaggedLogger.forClass(MessagesHomeActivity.class);

    private String title;

    @Override
    public EvernoteFragment createFragment() {
        MessageThreadListFragment topThreadListFragment = new MessageThreadListFragment();
        return topThreadListFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debugWithThrowable("onCreate()", null);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        title = intent.getStringExtra("EXTRA_TITLE");
        if (title == null) {
            title = getResources().getString(R.string.work_chat);
        }

        // Highlighting is turned off, but the checker still reports the position that
        // ActionCodes.positionOf maps to code 16 as selected.
        homeDrawerFragment.selectItem(16, null, false);
        homeDrawerFragment.setHighlightEnabled(false);
        homeDrawerFragment.setSelectionChecker(new HomeDrawerFragment.SelectionChecker() {
            @Override
            public boolean isSelected(int pos) {
                return ActionCodes.positionOf(16) == pos;
            }
        });

    }

    @Override
    public String getTitleText() {
        return title;
    }

    @Override
    public String getGAName() {
        return "MessagesHomeActivity";
    }

    @Override
    protected int getLayoutId() {
        if (TabletUtils.isTablet()) {
            return R.layout.fragment_shell_drawer_tablet;
        }

        return R.layout.fragment_shell_drawer;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing transition runs without animation.
        overridePendingTransition(0, 0);
    }


}

/*
 * Feeds a view pager one or two thread pages and keeps the thread id they share. Each newly made
 * page gets a copy of the constructor's arguments with the current thread id written over
 * "ExtraThreadId", and the chat page gets the listener whenever it is instantiated. setThreadIds
 * updates the id for later pages and forwards both ids to an info page that already exists.
 */
package com.evernote.messaging;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

/**
 * The pages of a thread: the chat (0) and the thread info (1). With infoOnly there is only the info
 * page, and no chat page is found.
 */
public class MessagePagerAdapter extends EvernoteFragmentPagerAdapter {
    public static final TaggedLogger LOG = TaggedLogger.forClass(MessagePagerAdapter.class);

    private final Bundle args;
    // The flag is read as "show the info page alone"; the callers handle a missing chat page.
    private final boolean infoOnly;
    private final MessageThreadFragment.ThreadStateListener threadStateListener;
    /**
     * Starts as the "ExtraThreadId" argument, -1 when absent, and is replaced by setThreadIds.
     */
    private long threadId;

    public MessagePagerAdapter(FragmentManager fm, Bundle args, boolean infoOnly, MessageThreadFragment.ThreadStateListener threadStateListener) {
        super(fm);
        this.args = args != null ? args : new Bundle();
        this.infoOnly = infoOnly;
        this.threadStateListener = threadStateListener;
        this.threadId = this.args.getLong("ExtraThreadId", -1);
    }

    @Override
    public int getCount() {
        return infoOnly ? 1 : 2;
    }

    private boolean isInfoPage(int position) {
        return infoOnly || position == 1;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A page findFragment already returns is handed back as is, so its arguments aren't
        // rewritten with a newer thread id.
        Fragment existing = findFragment(position);
        if (existing != null) {
            return existing;
        }
        Bundle pageArgs = new Bundle(args);
        pageArgs.putLong("ExtraThreadId", threadId);
        // With infoOnly, position 0 is the info page; otherwise 0 is chat and 1 is info.
        Fragment fragment = isInfoPage(position) ? new MessageThreadInfoFragment() : new MessageThreadChatFragment();
        fragment.setArguments(pageArgs);
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // Set on every instantiation, so a chat page the superclass hands back without calling
        // getItem gets the listener too.
        if (fragment instanceof MessageThreadChatFragment) {
            ((MessageThreadChatFragment) fragment).threadStateListener = threadStateListener;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Resources res = Evernote.getAppContext().getResources();
        return res.getString(isInfoPage(position) ? R.string.work_chat_tab_info : R.string.work_chat_tab_chat);
    }

    public Fragment getFragment(int position) {
        return findFragment(position);
    }

    public MessageThreadChatFragment getMessageThreadChatFragment() {
        // With infoOnly there is no chat page and null comes back; otherwise the cast expects
        // position 0 to hold the chat page.
        return infoOnly ? null : (MessageThreadChatFragment) findFragment(0);
    }

    public MessageThreadInfoFragment getMessageThreadInfoFragment() {
        return (MessageThreadInfoFragment) findFragment(infoOnly ? 0 : 1);
    }

    /** The chat page's thread (-1: none yet) and outbound thread; the info page shows them. */
    public void setThreadIds(long threadId, long outboundThreadId) {
        this.threadId = threadId;
        MessageThreadInfoFragment info = getMessageThreadInfoFragment();
        // Before the info page exists this only updates threadId; a page made later reads that id
        // from its arguments, but the outbound id reaches it only through a later call.
        if (info != null) {
            info.setThreadIds(threadId, outboundThreadId);
        }
    }

    public long getThreadId() {
        return threadId;
    }
}

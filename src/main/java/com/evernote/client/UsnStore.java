/*
 * Reads and writes an account's sync-state values (the usn, the business usn and the largest
 * message event id) in the SyncStateContract table. Setters write through the account's search
 * cache and then stamp "usn_update_time" with the current time in the account settings. Getters
 * query through the provider factory, read the first row and return 0 when no row comes back.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.publicinterface.ProviderContract;
import logging.TaggedLogger;

public class UsnStore
{
    protected final static TaggedLogger LOGGER = TaggedLogger.forClass(UsnStore.class);

    public static void setBusinessUsn(@NonNull final AbstractAccount account, int businessUsn) throws Exception
    {
        LOGGER.debugWithThrowable("SETTING THE BUSINESS USN IN DB TO: " + businessUsn, null);
        ContentValues values = new ContentValues();
        values.put("business_usn", businessUsn);
        // No selection is given, so the update applies to every row of the sync-state table.
        account.getSearchCache().update(ProviderContract.SyncStateContract.CONTENT_URI, values, null, null);
        // The timestamp is written only after the update returns; if the update throws, it stays
        // unchanged.
        account.getAccountInfo().setLongSetting("usn_update_time", System.currentTimeMillis());
    }

    public static int getBusinessUsn(@NonNull AbstractAccount account)
    {
        Cursor c = null;
        try
        {
            c = account.getProviderFactory().query(ProviderContract.SyncStateContract.CONTENT_URI, new String[] {"business_usn"}, null, null, null);
            // Stays 0 when the cursor is null or empty, for example before any sync-state row
            // exists.
            int businessUsn = 0;
            if (c != null && c.moveToFirst())
            {
                businessUsn = c.getInt(0);
            }
            return businessUsn;
        }
        finally
        {
            // Closed in finally so the cursor is released even if reading throws.
            if (c != null)
            {
                c.close();
            }
        }
    }

    public static void setUsn(@NonNull final AbstractAccount account, int usn) throws Exception
    {
        LOGGER.debugWithThrowable("SETTING THE USN IN DB TO: " + usn, null);
        ContentValues values = new ContentValues();
        values.put("usn", usn);
        account.getSearchCache().update(ProviderContract.SyncStateContract.CONTENT_URI, values, null, null);
        account.getAccountInfo().setLongSetting("usn_update_time", System.currentTimeMillis());
    }

    public static int getUsn(@NonNull AbstractAccount account)
    {
        Cursor c = null;
        try
        {
            c = account.getProviderFactory().query(ProviderContract.SyncStateContract.CONTENT_URI, new String[] {"usn"}, null, null, null);
            int usn = 0;
            if (c != null && c.moveToFirst())
            {
                usn = c.getInt(0);
            }
            return usn;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
    }

    public static long getMsgMaxEventId(@NonNull AbstractAccount account)
    {
        Cursor c = null;
        try
        {
            String[] columns = new String[] { "msg_max_event_id" };
            c = account.getProviderFactory().query(ProviderContract.SyncStateContract.CONTENT_URI, columns, null, null, null);
            long msgMaxEventId = 0;
            if (c != null && c.moveToFirst())
            {
                // Read as a long, unlike the two int values above.
                msgMaxEventId = c.getLong(0);
            }
            return msgMaxEventId;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
    }

}

package com.evernote.ui;

import android.content.Context;

import com.evernote.client.AbstractAccount;
import com.evernote.util.PromoUtil;

/**
 * Runs downloadNewPromos on this thread rather than on the thread that starts it.
 */
class AccountSyncThread extends Thread {
   final AbstractAccount account;
   final Context context;

   AccountSyncThread(AbstractAccount account, Context context) {
      this.account = account;
      this.context = context;
   }

   public void run() {
      (new PromoUtil()).downloadNewPromos(this.account, this.context, true);
   }
}

/*
 * Handles a tap on one account row by finishing the picker activity with the account that was
 * bound to that row when the listener was created.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.AbstractAccount;

class AccountAdapterClickListener implements View.OnClickListener {
    final AccountPickerActivity.AccountAdapter adapter;
    final AbstractAccount account;

    AccountAdapterClickListener(AccountPickerActivity.AccountAdapter accountAdapter, AbstractAccount abstractAccount) {
        this.adapter = accountAdapter;
        this.account = abstractAccount;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The adapter's outer activity does the finishing, so the tap ends the picker screen with
        // this row's account.
        this.adapter.outer.finishWithAccount(this.account);
    }
}

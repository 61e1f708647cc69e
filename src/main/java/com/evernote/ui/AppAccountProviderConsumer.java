/*
 * Receives account-change events from an RxJava stream and passes each event's current account and
 * refresh flag to the plugin.
 */
package com.evernote.ui;

import com.evernote.client.AppAccountChangedEvent;

class AppAccountProviderConsumer implements io.reactivex.functions.Consumer {
    final AppAccountProviderPlugin plugin;

    AppAccountProviderConsumer(AppAccountProviderPlugin appAccountProviderPlugin) {
        this.plugin = appAccountProviderPlugin;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) throws Exception {
        // Each item must be an AppAccountChangedEvent; any other type throws ClassCastException
        // here.
        AppAccountChangedEvent appAccountChangedEvent = (AppAccountChangedEvent) obj;
        this.plugin.setActiveAccount(appAccountChangedEvent.getCurrentAccount(), appAccountChangedEvent.getShouldRefreshUI());
    }
}

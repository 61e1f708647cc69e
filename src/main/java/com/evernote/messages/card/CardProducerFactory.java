/*
 * Builds CardProducer instances for dependency injection by holding four providers and combining
 * their values on request. Nothing is fetched at construction; each dependency is resolved from
 * its provider only when get() runs.
 */
package com.evernote.messages.card;

import com.evernote.Pref;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.TrackerProvider;
import com.evernote.messages.MessageManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardProducerFactory implements Factory {
    private final Provider<AbstractAccount> accountProvider;
    private final Provider<MessageManager> messagesProvider;
    private final Provider<Pref.ConfigSettings> configProvider;
    private final Provider<TrackerProvider> trackerProvider;

    public CardProducerFactory(Provider<AbstractAccount> accountProvider, Provider<MessageManager> messagesProvider, Provider<Pref.ConfigSettings> configProvider, Provider<TrackerProvider> trackerProvider) {
        this.accountProvider = accountProvider;
        this.messagesProvider = messagesProvider;
        this.configProvider = configProvider;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public Object get() {
        // Each call creates a new CardProducer and asks every provider for its current value at
        // that moment, so no instance is cached here.
        return new CardProducer(accountProvider.get(), messagesProvider.get(), configProvider.get(), trackerProvider.get());
    }
}

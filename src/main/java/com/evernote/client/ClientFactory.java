package com.evernote.client;

import android.content.Context;

import com.evernote.messaging.MessageManager;
import com.evernote.util.AuthCookieManager;
import com.evernote.util.FileManager;
import config.ConfigStore;
import core.ClientComponent;
import dagger.internal.Factory;
import javax.inject.Provider;
import app.notification.channel.ChannelHandler;

/**
 * Builds a new AccountManager on every get() from seven providers, caching nothing itself.
 */
public final class ClientFactory implements Factory {
    private final Provider<Context> contextProvider;

    private final Provider<MessageManager> messagingProvider;

    private final Provider<ConfigStore> configProvider;

    private final Provider<ClientComponent> componentProvider;

    private final Provider<ChannelHandler> channelProvider;

    private final Provider<FileManager> fileManagerProvider;

    private final Provider<AuthCookieManager> authCookieProvider;

    public ClientFactory(Provider<Context> contextProvider, Provider<MessageManager> messagingProvider, Provider<ConfigStore> configProvider, Provider<ClientComponent> componentProvider, Provider<ChannelHandler> channelProvider, Provider<FileManager> fileManagerProvider, Provider<AuthCookieManager> authCookieProvider) {
        this.contextProvider = contextProvider;
        this.messagingProvider = messagingProvider;
        this.configProvider = configProvider;
        this.componentProvider = componentProvider;
        this.channelProvider = channelProvider;
        this.fileManagerProvider = fileManagerProvider;
        this.authCookieProvider = authCookieProvider;
    }

    @Override
    public Object get() {
        // Each provider is asked once per call, in constructor order. Whether a dependency is
        // shared or new depends on its provider.
        Provider<Context> contextProvider = this.contextProvider;
        Provider<MessageManager> messagingProvider = this.messagingProvider;
        Provider<ConfigStore> configProvider = this.configProvider;
        Provider<ClientComponent> componentProvider = this.componentProvider;
        Provider<ChannelHandler> channelProvider = this.channelProvider;
        Provider<FileManager> fileManagerProvider = this.fileManagerProvider;
        Provider<AuthCookieManager> authCookieProvider = this.authCookieProvider;

        // The argument order must match the AccountManager constructor's parameter order.
        return new AccountManager(
            contextProvider.get(),
            messagingProvider.get(),
            configProvider.get(),
            componentProvider.get(),
            channelProvider.get(),
            fileManagerProvider.get(),
            authCookieProvider.get());
    }
}

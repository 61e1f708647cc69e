/*
 * Dagger factory whose get() hands out an AccountManager. The seven providers passed to the
 * constructor are kept in final fields for the life of the factory. Each call to get() constructs
 * its own instance, so two calls return two distinct objects.
 */
package com.evernote.client;

import android.content.Context;

import com.evernote.messages.MessageManager;
import com.evernote.util.AuthCookieManager;
import com.evernote.util.FileManager;
import app.config.ConfigManager;
import dagger.internal.Factory;
import javax.inject.Provider;
import app.notification.channel.ChannelHandler;

/**
 * Builds a new AccountManager on every get(), caching nothing itself; the seven providers are kept but not asked.
 */
public final class ClientFactory implements Factory {
    private final Provider<Context> contextProvider;

    private final Provider<MessageManager> messagingProvider;

    private final Provider<ConfigManager> configProvider;

    private final Provider<ClientComponent> componentProvider;

    private final Provider<ChannelHandler> channelProvider;

    private final Provider<FileManager> fileManagerProvider;

    private final Provider<AuthCookieManager> authCookieProvider;

    /**
     * All seven providers are stored exactly as given, with no null checks.
     */
    public ClientFactory(Provider<Context> contextProvider, Provider<MessageManager> messagingProvider, Provider<ConfigManager> configProvider, Provider<ClientComponent> componentProvider, Provider<ChannelHandler> channelProvider, Provider<FileManager> fileManagerProvider, Provider<AuthCookieManager> authCookieProvider) {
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
        Provider<Context> contextProvider = this.contextProvider;
        Provider<MessageManager> messagingProvider = this.messagingProvider;
        Provider<ConfigManager> configProvider = this.configProvider;
        Provider<ClientComponent> componentProvider = this.componentProvider;
        Provider<ChannelHandler> channelProvider = this.channelProvider;
        Provider<FileManager> fileManagerProvider = this.fileManagerProvider;
        Provider<AuthCookieManager> authCookieProvider = this.authCookieProvider;

        // AccountManager takes none of them: it reads its accounts from the package preferences.
        return new AccountManager();
    }
}

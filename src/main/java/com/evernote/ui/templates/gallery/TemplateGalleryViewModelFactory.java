/*
 * Builds TemplateGalleryViewModel instances for dependency injection from eight providers supplied
 * at construction. Each get call asks every provider for one value and passes the eight results to
 * the view model constructor in a fixed order.
 */
package com.evernote.ui.templates.gallery;

import com.evernote.android.ce.event.CeOpenLinkParser;
import com.evernote.android.ce.javascript.initializers.NoteData;
import com.evernote.client.AbstractAccount;
import app.template.TemplateUrlProvider;
import javax.inject.Provider;
import dagger.internal.Factory;
import app.template.TemplateRepository;
import editor.EditorManager;
import app.provider2.DataSource2;

public final class TemplateGalleryViewModelFactory implements Factory {
    /**
     * Each provider field supplies one view model constructor argument per get call.
     */
    private final Provider<CeOpenLinkParser> openLinkParserProvider;
    private final Provider<TemplateRepository> templateRepositoryProvider;
    private final Provider<DataSource2> dataSourceProvider;
    private final Provider<TemplateGalleryPresenter> presenterProvider;
    private final Provider<EditorManager> editorManagerProvider;
    private final Provider<TemplateUrlProvider> templateUrlProviderProvider;
    private final Provider<AbstractAccount> accountProvider;
    private final Provider<NoteData> noteDataProvider;

    /**
     * Providers are only stored here; no value is requested from any of them until get is called.
     */
    public TemplateGalleryViewModelFactory(Provider<CeOpenLinkParser> openLinkParserProvider,
                                           Provider<TemplateRepository> templateRepositoryProvider,
                                           Provider<DataSource2> dataSourceProvider,
                                           Provider<TemplateGalleryPresenter> presenterProvider,
                                           Provider<EditorManager> editorManagerProvider,
                                           Provider<TemplateUrlProvider> templateUrlProviderProvider,
                                           Provider<AbstractAccount> accountProvider,
                                           Provider<NoteData> noteDataProvider) {
        this.openLinkParserProvider = openLinkParserProvider;
        this.templateRepositoryProvider = templateRepositoryProvider;
        this.dataSourceProvider = dataSourceProvider;
        this.presenterProvider = presenterProvider;
        this.editorManagerProvider = editorManagerProvider;
        this.templateUrlProviderProvider = templateUrlProviderProvider;
        this.accountProvider = accountProvider;
        this.noteDataProvider = noteDataProvider;
    }

    @Override
    public Object get() {
        // Arguments go in the constructor's order: parser, repository, data source, presenter,
        // editor manager, URL provider, account, note data. Whether two calls share any of these
        // objects depends on what each provider returns, not on this factory.
        return new TemplateGalleryViewModel(openLinkParserProvider.get(), templateRepositoryProvider.get(), dataSourceProvider.get(),
                presenterProvider.get(), editorManagerProvider.get(), templateUrlProviderProvider.get(), accountProvider.get(), noteDataProvider.get());
    }
}

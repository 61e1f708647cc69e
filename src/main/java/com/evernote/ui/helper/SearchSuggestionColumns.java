package com.evernote.ui.helper;

/**
 * The columns of a search suggestion or recent search row, as SearchUtil's suggestion query
 * names them: type, name (the text shown), query (the text searched) and is_business.
 */
public final class SearchSuggestionColumns {

    public static final String[] PROJECTION = {"type", "name", "query", "is_business"};

    private SearchSuggestionColumns() {
    }
}

package com.evernote.ui;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.util.SearchUtil;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The keywords to find in a note shown from a search: the words of the note list's search query and
 * the text typed into the find box, as the editor's FIND command takes them (see KeywordSearchTask),
 * and the note's images whose recognition data holds one of them.
 */
public class JSKeywordSearchInfo {

    /**
     * A search term: a quoted phrase (group 2), after what comes before its quote (group 1: a
     * filter such as tag: or an exclusion -), or a run of non-space characters (group 3).
     */
    private static final Pattern TERM = Pattern.compile("(\\S*?)\"([^\"]*)\"?|(\\S+)");

    private String keywordString = "";

    /**
     * For the note of account, read through contentResolver. Neither is read: the keywords come
     * from init, and the account stores no recognition data to match images with (see
     * getResourceHighlightableImages).
     */
    public JSKeywordSearchInfo(AbstractAccount account, ContentResolver contentResolver) {
    }

    /**
     * Takes the keywords of query (the note list's search; null when the note was not opened from a
     * search) and of searchText (the typed text), in that order, each once (case ignored).
     */
    public void init(String query, String searchText) {
        Map<String, String> keywords = new LinkedHashMap<>();
        addQueryKeywords(SearchUtil.tokenize(query), keywords);
        String typed = SearchUtil.tokenize(searchText);
        if (!typed.isEmpty()) {
            keywords.put(typed.toLowerCase(Locale.getDefault()), typed);
        }
        keywordString = TextUtils.join(" ", keywords.values());
    }

    /**
     * The words of a search: a quoted phrase is one keyword; filter terms (name:value, such as
     * tag: or created:) and excluded terms (-word) find no text, so they are left out; a trailing
     * "*" (prefix search) is dropped.
     */
    private static void addQueryKeywords(String query, Map<String, String> keywords) {
        Matcher m = TERM.matcher(query);
        while (m.find()) {
            String term = m.group(2);
            if (term == null) {
                term = m.group(3);
                if (term.startsWith("-") || term.indexOf(':') >= 0) {
                    continue;
                }
            } else if (!m.group(1).isEmpty()) {
                continue;
            }
            while (term.endsWith("*")) {
                term = term.substring(0, term.length() - 1);
            }
            term = term.trim();
            if (!term.isEmpty()) {
                keywords.put(term.toLowerCase(Locale.getDefault()), term);
            }
        }
    }

    /** The keywords, space-separated; empty when neither the query nor the typed text has any. */
    public String getKeywordString() {
        return keywordString;
    }

    /**
     * The hashes of the images whose stored recognition data holds a keyword. The account's
     * resources table keeps only whether a resource has recognition data (has_recognition,
     * reco_cached), not the data or its regions, so no image can be matched and the list is empty.
     */
    public List<String> getResourceHighlightableImages() {
        return Collections.emptyList();
    }

    /**
     * The region of image hash where a keyword was recognised ("highlight" holds its boxes), or
     * null when none is stored; as the app stores no recognition regions (see
     * getResourceHighlightableImages), always null.
     */
    public JSONObject getHighlightedRegion(String hash) {
        return null;
    }
}

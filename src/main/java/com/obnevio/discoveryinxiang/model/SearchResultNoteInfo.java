/*
 * Search-result note that adds highlighted title and summary fragments to a feed item. It renders
 * them as HTML spans, falling back to the plain title or description.
 */
package com.obnevio.discoveryinxiang.model;

import text2.LayoutUtils;

import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.view.AccountLookupUtils;

import com.evernote.util.StringUtils;

import java.util.List;

public class SearchResultNoteInfo extends NoteFeedsItem{
    public List<String> highlightTitleFragments; //标题搜索出来的部分文本
    public List<String> highlightContentFragments; //摘要搜索出来的部分文本

    public int id;


    /**
     * Appends each fragment to the running text and passes "..." to AccountLookupUtils.concat only
     * while i < size - 1. With three fragments, a separator follows the first and second but not
     * the third.
     */
    private Spanned getSpannedString(List<String> highlightFragments, String defaultString) {
        String titleText = "";
        if(highlightFragments!= null && highlightFragments.size() > 0) {
            int fragmentSize = highlightFragments.size();
            for (int i = 0; i < fragmentSize; i++) {
                titleText = LayoutUtils.newBuilder(titleText).append(highlightFragments.get(i)).toString();
                if (i < fragmentSize - 1) {
                    titleText = AccountLookupUtils.concat(titleText,"...");
                }
            }
        }
        // A null or empty list, or fragments that build an empty string, cause the default text to
        // be parsed as HTML instead.
        return Html.fromHtml(StringUtils.isEmptyText(titleText)?defaultString:titleText);
    }

    public Spanned getSpannedTitle() {
        return getSpannedString(highlightTitleFragments, title);
    }

    public Spanned getSpannedDescription() {
        return getSpannedString(highlightContentFragments, description);
    }

    /**
     * Returns blogNoteId rather than the id field.
     */
    public int getId() {
        return this.blogNoteId;
    }

    /**
     * Writes both ids, so they agree only when they are set through this method.
     */
    public void setId(int id) {
        this.blogNoteId = id;
        this.id = id;
    }
}

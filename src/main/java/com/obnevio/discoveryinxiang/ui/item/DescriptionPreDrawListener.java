/*
 * Fills the search-result description once the title has been laid out: bind adds this listener to
 * the title, and before the next draw it removes itself, then caps the description so that title
 * and description lines total three.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.ViewTreeObserver;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;

class DescriptionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final PublicNoteViewHolder holder;
    final NoteFeedsItem  item;
    final SearchResultNoteInfo info;

    DescriptionPreDrawListener(PublicNoteViewHolder holder, NoteFeedsItem item, SearchResultNoteInfo info) {
        this.holder = holder;
        this.item = item;
        this.info = info;
    }

    @Override
    public boolean onPreDraw() {
        holder.title.getViewTreeObserver().removeOnPreDrawListener(this);
        if (!TextUtils.isEmpty(item.description)) {
            // Uses the title's real line count, e.g. a two-line title leaves one description line.
            holder.desc.setMaxLines(3 - holder.title.getLineCount());
            holder.desc.setText(info.getSpannedDescription());
        } else {
            holder.desc.setText("");
        }
        return true;
    }
}

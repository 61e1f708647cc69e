/*
 * Formats the settings summary for a list of notebook sizes: a plural notebook count, a middle
 * dot, and the total size.
 */
package com.evernote.ui;

import java.util.Iterator;
import java.util.List;

import com.evernote.ui.helper.ScreenUtils;
import com.obnevio.eldaren.R;

import text2.LayoutUtils;

class NotebooksCountFormatter implements io.reactivex.functions.Function {
    final NotebooksPreferenceFragment fragment;

    NotebooksCountFormatter(NotebooksPreferenceFragment notebooksPreferenceFragment) {
        this.fragment = notebooksPreferenceFragment;
    }

    @Override // io.reactivex.functions.Function
    public Object apply(Object obj) throws Exception {
        List list = (List) obj;
        Iterator it = list.iterator();
        long totalSize = 0;
        while (it.hasNext()) {
            // Each element is unboxed from Long, so a list of sizes 1024 and 2048 gives a total of
            // 3072.
            totalSize += ((Long) it.next()).longValue();
        }
        // The count is the list size, so an empty list gives zero notebooks and a formatted size
        // of 0.
        return LayoutUtils.newBuilderWith(this.fragment.pluralFormatter.format(R.string.plural_notebooks, "N", String.valueOf(list.size())), " · ").append(ScreenUtils.formatFileSize(totalSize)).toString();
    }
}

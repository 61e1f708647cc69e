package com.evernote.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters a search runs under (the notebook or tag it is scoped to, refine filters), shown as
 * one line above the results; the first is the primary filter.
 */
public class FilterSummary {

    /** One filter, shown by its label. */
    public static class Filter {
        private final String label;

        public Filter(String label) {
            this.label = label;
        }

        public String getLabel(Context context) {
            return label;
        }
    }

    private final List<Filter> filters;

    public FilterSummary(List<Filter> filters) {
        this.filters = filters;
    }

    public Filter getPrimaryFilter() {
        return filters.isEmpty() ? null : filters.get(0);
    }

    /** A line with the filters' labels, comma separated. */
    public View createView(Context context) {
        List<String> labels = new ArrayList<>();
        for (Filter filter : filters) {
            labels.add(filter.getLabel(context));
        }
        TextView view = new TextView(context);
        view.setText(TextUtils.join(", ", labels));
        return view;
    }
}

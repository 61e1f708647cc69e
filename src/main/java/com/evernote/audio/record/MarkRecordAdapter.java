/*
 * Keeps its own list of recording marks and shows each one as a single text row built in code,
 * with the mark's time first as hours, minutes and seconds. addMark appends to the list and
 * reports only the new last position, so the view binds just that row.
 */
package com.evernote.audio.record;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.audio.TimeFormat;
import com.evernote.audio.record.bean.RecordMark;

import java.util.ArrayList;
import java.util.List;

/** Lists the marks of a recording, one line each: its time, then its text. */
public class MarkRecordAdapter extends RecyclerView.Adapter<MarkRecordAdapter.MarkHolder> {

    private final List<RecordMark> marks = new ArrayList<>();

    /** The live list; callers may change it and then notify the adapter. */
    public List<RecordMark> getMarks() {
        return marks;
    }

    public void addMark(RecordMark mark) {
        marks.add(mark);
        // The new mark is last, so a third mark is reported at position 2.
        notifyItemInserted(marks.size() - 1);
    }

    @NonNull
    @Override
    public MarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Eight density-independent pixels turned into pixels and truncated: at density 2.0 the
        // padding is 16.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new MarkHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MarkHolder holder, int position) {
        RecordMark mark = marks.get(position);
        String text = mark.getText() == null ? "" : mark.getText();
        // The time is taken as whole seconds: 3725 gives "01:02:05", then two spaces and the text.
        holder.textView.setText(TimeFormat.WITH_HOURS.getTimeString((int) mark.getTime()) + "  " + text);
    }

    @Override
    public int getItemCount() {
        return marks.size();
    }

    static class MarkHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        MarkHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}

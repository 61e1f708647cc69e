package query;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** The rows a query gave; each read closes the cursor. A null cursor reads as no rows. */
public class QueryResult {
    private final Cursor cursor;

    private QueryResult(Cursor cursor) {
        this.cursor = cursor;
    }

    public static QueryResult wrap(Cursor cursor) {
        return new QueryResult(cursor);
    }

    public static QueryResult wrap(QueryResult result) {
        return result;
    }

    /** Every row, converted. */
    public <T> List<T> toList(CursorConverter<T> converter) {
        List<T> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(converter.convert(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The first row, converted; empty when there is no row or it converts to null. */
    public <T> Optional<T> convert(CursorConverter<T> converter) {
        if (cursor == null) {
            return Optional.empty();
        }
        try {
            return cursor.moveToFirst() ? Optional.ofNullable(converter.convert(cursor)) : Optional.empty();
        } finally {
            cursor.close();
        }
    }
}

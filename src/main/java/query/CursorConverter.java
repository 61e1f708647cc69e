package query;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Turns the current row of a cursor into a value. */
public interface CursorConverter<T> {
    CursorConverter<String> STRING = cursor -> cursor.getString(0);
    CursorConverter<Integer> INT = cursor -> cursor.getInt(0);
    CursorConverter<Long> LONG = cursor -> cursor.getLong(0);

    @Nullable
    T convert(@NonNull Cursor cursor);
}

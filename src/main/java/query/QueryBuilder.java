package query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Maybe;
import io.reactivex.Observable;

/**
 * A SELECT on one table (or join) of a database: columns, where clause with its arguments,
 * grouping, order and limit; the values always go as arguments. Start with {@link #from}.
 */
public class QueryBuilder {
    protected final String table;
    protected String[] columns;
    protected String where;
    protected final List<String> whereArgs = new ArrayList<>();
    protected String groupBy;
    protected String orderBy;
    protected String limit;

    protected QueryBuilder(String table) {
        this.table = table;
    }

    public static Builder from(String table) {
        return new Builder(table);
    }

    public QueryBuilder columns(String... columns) {
        this.columns = columns;
        return this;
    }

    /** Adds [clause] to the where clause (joined with AND). */
    public QueryBuilder where(String clause) {
        if (clause == null || clause.isEmpty()) {
            return this;
        }
        this.where = this.where == null ? clause : "(" + this.where + ") AND (" + clause + ")";
        return this;
    }

    public QueryBuilder args(String... args) {
        if (args != null) {
            whereArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    /** Adds "column=?" with [value] as its argument. */
    public QueryBuilder whereEquals(String column, String value) {
        where(column + "=?");
        whereArgs.add(value);
        return this;
    }

    public QueryBuilder groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public QueryBuilder orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public QueryBuilder limit(String limit) {
        this.limit = limit;
        return this;
    }

    /** Runs the query now. */
    public Cursor rawQuery(SQLiteDatabase db) {
        return db.query(table, columns, where, whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]),
                groupBy, null, orderBy, limit);
    }

    /** Runs the query now; the result reads and closes the cursor. */
    public QueryResult query(SQLiteDatabase db) {
        return QueryResult.wrap(rawQuery(db));
    }

    /** Emits each row, converted, when subscribed. */
    public <T> Observable<T> query(SQLiteDatabase db, CursorConverter<T> converter) {
        return Observable.defer(() -> Observable.fromIterable(query(db).toList(converter)));
    }

    /** The open cursor of the query, when subscribed; empty when the query gives none. */
    public Maybe<Cursor> queryCursor(SQLiteDatabase db) {
        return Maybe.fromCallable(() -> rawQuery(db));
    }

    public static class Builder extends QueryBuilder {
        protected Builder(String table) {
            super(table);
        }
    }
}

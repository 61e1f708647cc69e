package sqlhelper

import android.database.sqlite.SQLiteDatabase

/** Finishing steps of the table upgrade statements: append the last parts and run the statement. */
object SqlExecUtils {
    @JvmStatic
    fun appendTwoAndExec(sql: StringBuilder, a: String, b: String, db: SQLiteDatabase) {
        db.execSQL(sql.append(a).append(b).toString())
    }

    @JvmStatic
    fun appendThreeAndExec(sql: StringBuilder, a: String, b: String, c: String, db: SQLiteDatabase) {
        db.execSQL(sql.append(a).append(b).append(c).toString())
    }
}

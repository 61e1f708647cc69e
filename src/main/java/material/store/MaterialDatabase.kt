package material.store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The database of the downloaded material lists: material_table holds one row per material (by
 * its id), material_list_version_table the list version of each material type.
 */
class MaterialDatabase private constructor(context: Context, name: String) :
    SQLiteOpenHelper(context, name, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS material_table (_id INTEGER PRIMARY KEY, title TEXT, type INTEGER, " +
                "price INTEGER, description TEXT, thumbnailUrl TEXT, usingLimit INTEGER, content TEXT, " +
                "materialSource INTEGER, version TEXT, productCode TEXT, status INTEGER, purchaseType INTEGER, " +
                "serviceLevel INTEGER, assetFormat TEXT, publishId INTEGER, materialCode TEXT, userLimitMap TEXT, " +
                "extra TEXT, hasPurchase INTEGER DEFAULT 0)"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS material_list_version_table (material_type INTEGER PRIMARY KEY, " +
                "material_list_version TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        @Volatile
        private var instance: MaterialDatabase? = null

        /** One helper for the process; the name of the first call is kept. */
        @JvmStatic
        fun getInstance(context: Context, name: String): MaterialDatabase =
            instance ?: synchronized(this) {
                instance ?: MaterialDatabase(context.applicationContext, name).also { instance = it }
            }
    }
}

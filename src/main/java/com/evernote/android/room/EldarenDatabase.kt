/*
 * Defines a Room database at schema version 5 over four entity tables, with one DAO accessor per
 * table, and a companion that builds database instances and shares one Gson. getInstance(context,
 * name) registers four migrations forming the chain 1→2→3→4→5, so Room can step an older file up
 * to version 5 one hop at a time. When no migration path exists for a stored version, destructive
 * fallback drops and recreates the tables instead.
 */
package com.evernote.android.room

import android.annotation.SuppressLint
import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.collection.db.CollectionCommentDao
import app.collection.db.SolviraDao
import app.collection.db.SolviraResDao
import app.collection.db.SolviraTagDao
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraComment
import com.evernote.android.room.entity.SolviraRes
import com.evernote.android.room.entity.SolviraTag
import com.google.gson.Gson

@Database(entities = [Solvira::class, SolviraRes::class, SolviraTag::class, SolviraComment::class],
    version = 5,
    exportSchema = true)
abstract class EldarenDatabase : RoomDatabase() {
    abstract fun getSolviraDao(): SolviraDao

    abstract fun getSolviraResDao(): SolviraResDao

    abstract fun getSolviraTagDao(): SolviraTagDao

    abstract fun getSolviraCommentDao(): CollectionCommentDao

    companion object {

        /**
         * Gson is created on first access only; Kotlin's default lazy mode synchronizes that first
         * creation across threads.
         */
        private val gsonLazy = lazy { Gson() }

        // Each migration swallows any error thrown by its ALTER statements.
        private val migration1To2: Migration = object : Migration(1, 2) {
            @SuppressLint("RestrictedApi")
            override fun migrate(database: SupportSQLiteDatabase) {
                kotlin.runCatching { database.execSQL("ALTER TABLE 'collection_comment' ADD COLUMN 'itemTitle' TEXT NOT NULL DEFAULT '' ") }
            }
        }

        private val migration2To3: Migration = object : Migration(2, 3) {
            @SuppressLint("RestrictedApi")
            override fun migrate(database: SupportSQLiteDatabase) {
                kotlin.runCatching { database.execSQL("ALTER TABLE 'collections' ADD COLUMN 'isPublished' INTEGER NOT NULL DEFAULT 0 ") }
            }
        }

        private val migration3To4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                runCatching { database.execSQL("ALTER TABLE 'collections' ADD COLUMN 'itemVersion' INTEGER ") }
            }
        }

        private val migration4To5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // All three statements share one runCatching, so a failure in one skips the
                // statements after it.
                runCatching {
                    database.execSQL("ALTER TABLE 'collection_res' ADD COLUMN 'is_dirty' INTEGER DEFAULT NULL ")
                    database.execSQL("ALTER TABLE 'collection_res' ADD COLUMN 'is_active' INTEGER DEFAULT NULL ")
                    database.execSQL("ALTER TABLE 'collections' ADD COLUMN 'item_desc' TEXT DEFAULT NULL ")
                }
            }
        }
        /**
         * The lock is on the companion object; each call still builds and returns a new
         * EldarenDatabase, since nothing here caches it.
         */
        @Synchronized
        fun getInstance(context: Context, name: String) = Room
                .databaseBuilder(context.applicationContext,
                        EldarenDatabase::class.java, name)
                .addMigrations(migration1To2, migration2To3, migration3To4, migration4To5)
                .fallbackToDestructiveMigration()
                .build()


        val gson: Gson
            /**
             * Renaming the getter keeps its JVM name from clashing with the explicit getGson()
             * below.
             */
            @JvmName("gsonValue") get() = gsonLazy.value

        // The shared Gson, under the names callers use.
        fun getGson(): Gson = gson

        /**
         * This no-argument overload returns the Gson, unlike getInstance(context, name), which
         * returns the database.
         */
        fun getInstance(): Gson = gson

        fun instance(): Gson = gson
    }
}

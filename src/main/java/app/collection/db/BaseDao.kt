/*
 * Generic Room write methods shared by the entity DAOs; inserts and updates replace a conflicting
 * row instead of failing, and deletes match each entity by its primary key.
 */
package app.collection.db

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

/**
 * 各实体共用的插入、更新、删除操作
 */
interface BaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntity(entity: T)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateEntity(entity: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<T>)

    @Delete
    fun deleteEntities(vararg entity: T)
}

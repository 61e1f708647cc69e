package com.obnevio.websocket.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.http.RetrofitService
import com.obnevio.websocket.bean.CustomData
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread

object WebSocketDao : AnkoLogger {
    interface ResultCallback {
        fun onSuccess()
        fun onFailure()
    }

    interface CountCallback {
        fun onCount(count: Int)
    }

    interface LoadCallback {
        fun onLoaded(list: ArrayList<WebSocketReceiveBean>)
    }

    fun insert(bean: WebSocketReceiveBean) {
        doAsync {
            try {
                val account = ServiceLocator.accountManager().account
                val dbHelper = account.databaseHelper
                val db = dbHelper!!.writableDatabase
                val sql = "insert or replace into websocket(id,type,data) values(?,?,?)"
                db.beginTransaction()
                val stat = db.compileStatement(sql)
                stat.bindString(1, bean.id)//特别注意此处的bindString方法是从1开始的
                stat.bindString(2, bean.type)
                stat.bindString(3, RetrofitService.mGsonParser.toJson(bean.data))
                stat.executeInsert()
                db.setTransactionSuccessful()
                db.endTransaction()
            } catch (e: Exception) {
                info { "[insert] error " + e.message }
            }
        }
    }

    fun insertAll(list: List<WebSocketReceiveBean>, insertCallback: ResultCallback?) {
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                val gson = RetrofitService.mGsonParser
                val account = ServiceLocator.accountManager().account
                val dbHelper = account.databaseHelper
                db = dbHelper!!.writableDatabase
                val sql = "insert or replace into websocket(id,type,data) values(?,?,?)"
                val stat = db.compileStatement(sql)
                db.beginTransaction()
                for (bean in list) {
                    stat.bindString(1, bean.id)//特别注意此处的bindString方法是从1开始的
                    stat.bindString(2, bean.type)
                    bean.data.isRead = bean.data.read == 1
                    stat.bindString(3, gson.toJson(bean.data))
                    stat.executeInsert()
                }
                db.setTransactionSuccessful()
                insertCallback?.apply { uiThread { onSuccess() } }
            } catch (e: Throwable) {
                e.printStackTrace()
                db?.endTransaction()
                insertCallback?.apply { uiThread { onFailure() } }
                return@doAsync
            }
            db?.endTransaction()
        }
    }

    /**
     * 验证数据是否可处理
     */
    fun isValidCustomData(bean: WebSocketReceiveBean): Boolean {
        kotlin.runCatching {
            RetrofitService.mGsonParser
                .fromJson(bean.data.customData, CustomData::class.java)
        }.onSuccess {
            if (it.type in arrayOf(1, 2, 3)) {
                return true
            }
        }
        return false
    }

    @SuppressLint("Recycle")
    fun loadAll(callback: LoadCallback) {
        doAsync {
            val list = arrayListOf<WebSocketReceiveBean>()
            var db: SQLiteDatabase? = null
            try {
                val account = ServiceLocator.accountManager().account
                val dbHelper = account.databaseHelper
                db = dbHelper!!.writableDatabase
                val sql = "SELECT * from websocket"
                db.beginTransaction()
                val cursor = db.rawQuery(sql, null)
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val bean = WebSocketReceiveBean()
                            bean.id = cursor.getString(0)
                            bean.type = cursor.getString(1)
                            val json = cursor.getString(2)
                            val dataBean = RetrofitService.mGsonParser
                                .fromJson(json,
                                    WebSocketReceiveBean.Data::class.java)
                            bean.data = dataBean
                            if (isValidCustomData(bean)) {
                                list.add(bean)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                    list.sortWith(TimeDescComparator)
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db?.endTransaction()
            }
            uiThread {
                callback.onLoaded(list)
            }
        }
    }

    fun queryBeans(loadAll: Boolean): List<WebSocketReceiveBean> {
        val list = arrayListOf<WebSocketReceiveBean>()
        var db: SQLiteDatabase? = null
        try {
            val account = ServiceLocator.accountManager().account
            val dbHelper = account.databaseHelper
            db = dbHelper!!.writableDatabase
            val sql = "SELECT * from websocket ORDER BY ID DESC"
            db!!.beginTransaction()
            val cursor = db.rawQuery(sql, null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    try {
                        val bean = WebSocketReceiveBean()
                        bean.id = cursor.getString(0)
                        bean.type = cursor.getString(1)
                        val json = cursor.getString(2)
                        val dataBean = RetrofitService.mGsonParser
                            .fromJson(json,
                                WebSocketReceiveBean.Data::class.java)
                        bean.data = dataBean
                        if (loadAll || isValidCustomData(bean)) {
                            list.add(bean)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        cursor.moveToNext()
                    }
                }
            }
            db!!.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
        }
        return list
    }

    /**
     * 计算未读消息数目
     */
    @SuppressLint("Recycle")
    fun countUnread(callback: CountCallback) {
        doAsync {
            var count = 0
            var db: SQLiteDatabase? = null
            try {
                val account = ServiceLocator.accountManager().account
                val dbHelper = account.databaseHelper
                db = dbHelper!!.writableDatabase
                val sql = "SELECT * from websocket"
                db.beginTransaction()
                val cursor = db.rawQuery(sql, null)
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val bean = WebSocketReceiveBean()
                            bean.id = cursor.getString(0)
                            bean.type = cursor.getString(1)
                            val json = cursor.getString(2)
                            val dataBean = RetrofitService.mGsonParser
                                .fromJson(json, WebSocketReceiveBean.Data::class.java)
                            bean.data = dataBean
                            if (!dataBean.isRead && isValidCustomData(bean)) {
                                count++
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db?.endTransaction()
            }
            uiThread {
                callback.onCount(count)
            }
        }
    }

    @SuppressLint("Recycle")
    fun markAgreed(id: String, agree: String, callback: ResultCallback) {
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                val account = ServiceLocator.accountManager().account
                val dbHelper = account.databaseHelper
                db = dbHelper!!.writableDatabase
                val sql = "SELECT * from websocket WHERE id = ?"
                db.beginTransaction()
                val cursor = db.rawQuery(sql, arrayOf(id))
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val type = cursor.getString(1)
                            val json = cursor.getString(2)
                            val dataBean = RetrofitService.mGsonParser
                                .fromJson(json,
                                    WebSocketReceiveBean.Data::class.java)
                            dataBean.agree = agree
                            dataBean.isRead = true
                            dataBean.read = 1
                            val values = ContentValues()
                            values.put("id", id)
                            values.put("type", type)
                            values.put("data", RetrofitService.mGsonParser.toJson(dataBean))
                            db.update("websocket",
                                values,
                                "id =?",
                                arrayOf(id))
                        } catch (e: Exception) {
                            info { e.toString() }
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                info { e.toString() }
            } finally {
                db?.endTransaction()
            }
            uiThread {
                callback.onSuccess()
            }
        }
    }

    /**
     * 全部设置为已读
     */
    @SuppressLint("Recycle")
    fun markAllRead(callback: ResultCallback?) {
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                val account = ServiceLocator.accountManager().account
                val dbHelper = account.databaseHelper
                db = dbHelper!!.writableDatabase
                val sql = "SELECT * from websocket"
                db.beginTransaction()
                val cursor = db.rawQuery(sql, null)
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val id = cursor.getString(0)
                            val type = cursor.getString(1)
                            val json = cursor.getString(2)
                            val dataBean = RetrofitService.mGsonParser
                                .fromJson(json,
                                    WebSocketReceiveBean.Data::class.java)
                            if (!dataBean.isRead || dataBean.read != 1) {
                                dataBean.isRead = true
                                dataBean.read = 1
                                val values = ContentValues()
                                values.put("id", id)
                                values.put("type", type)
                                values.put("data",
                                    RetrofitService.mGsonParser.toJson(dataBean))
                                db.update("websocket",
                                    values,
                                    "id = ?",
                                    arrayOf(id))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db?.endTransaction()
            }
            uiThread {
                callback?.onSuccess()
            }
        }
    }

    /**
     * 设置为已读
     */
    @SuppressLint("Recycle")
    fun markRead(id: String, callback: ResultCallback?) {
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                val account = ServiceLocator.accountManager().account
                val dbHelper = account.databaseHelper
                db = dbHelper!!.writableDatabase
                val sql = "SELECT * from websocket WHERE id = ?"
                db.beginTransaction()
                val cursor = db.rawQuery(sql, arrayOf(id))
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val type = cursor.getString(1)
                            val json = cursor.getString(2)
                            val dataBean = RetrofitService.mGsonParser
                                .fromJson(json,
                                    WebSocketReceiveBean.Data::class.java)
                            dataBean.isRead = true
                            dataBean.read = 1
                            val data = RetrofitService.mGsonParser.toJson(dataBean)
                            info { data }
                            val values = ContentValues()
                            values.put("id", id)
                            values.put("type", type)
                            values.put("data", data)
                            db.update("websocket",
                                values,
                                "id =?",
                                arrayOf(id))
                        } catch (e: Exception) {
                            info { e.toString() }
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                info { e.toString() }
            } finally {
                db?.endTransaction()
            }
            uiThread {
                callback?.onSuccess()
            }
        }
    }

    private object TimeDescComparator : Comparator<WebSocketReceiveBean> {
        override fun compare(first: WebSocketReceiveBean, second: WebSocketReceiveBean): Int {
            return second.data.time.toLong().compareTo(first.data.time.toLong())
        }
    }
}

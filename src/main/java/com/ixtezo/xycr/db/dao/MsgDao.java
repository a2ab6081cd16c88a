/*
 * Stores and reads message rows in tb_message through the shared Database helper, using one lazily
 * created instance. Each public method opens its own writable or readable connection into the db
 * field, does its work and closes it before returning, so the private helpers insertValue and
 * buildData only run while that connection is open. Writes use SQLite's replace-on-conflict, so a
 * row whose key already exists is overwritten instead of duplicated. Reads turn each row back into
 * a Msg through buildData, either for the whole table or for one order a page at a time.
 */
package com.ixtezo.xycr.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtezo.xycr.db.Database;
import com.ixtezo.xycr.db.bean.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的数据库操作类
 */
public class MsgDao {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MsgDao instance = null;
    private Database db_helper;
    /**
     * Connection for the current call only: every public method reassigns it on entry and closes
     * it before returning.
     */
    private SQLiteDatabase db;
    private final static String TABLE_NAME = "tb_message";

    /**
     * Singleton
     */
    private MsgDao() {
        db_helper = Database.getInstance();
    }

    public static MsgDao getInstance() {
        if (instance == null)
            instance = new MsgDao();
        return instance;
    }

    /**
     * replace
     */
    public void insertData(List<Msg> dataList, boolean isReset) {
        // With isReset true the table is emptied first, so the list becomes its whole content;
        // with false, listed rows are added or replaced by key and all others are kept. An empty
        // list with isReset true just clears the table.
        db = db_helper.getWritableDatabase();
        if (isReset) {
            db.delete(TABLE_NAME, null, null);
        }
        for (Msg item : dataList) {
            insertValue(item);
        }
        // Closed only after the loop, because insertValue writes through this same open
        // connection.
        db.close();
    }

    public void deleteData(int orderId) {
        db = db_helper.getWritableDatabase();
        // Removes every message of the given order; an order with no rows deletes nothing.
        db.delete(TABLE_NAME, "id_order=?", new String[]{String.valueOf(orderId)});
        db.close();
    }

    public void insertData(Msg data) {
        db = db_helper.getWritableDatabase();
        insertValue(data);
        db.close();
    }

    /**
     * 数据库写入JavaBean对象
     *
     * @param item JavaBean对象
     */
    private void insertValue(Msg item) {
        // Column names here must match those read back in buildData; note that dstId goes to
        // id_dst and srcId to id_src.
        ContentValues cv = new ContentValues();
        cv.put("id", item.id);                       // 消息的唯一标识
        cv.put("id_dst", item.dstId);                 // 消息的接收者
        cv.put("id_src", item.srcId);                // 消息的发送者
        cv.put("id_order", item.orderId);                  // 订单id
        cv.put("type", item.type);                  // 消息类型
        cv.put("state", item.state);           // 消息的状态
        cv.put("content", item.content);                // 消息的文本内容
        cv.put("time", item.time);                  // 发送时间(时间戳)
        cv.put("file", item.filePath);                // 文件/图片的路径
        // replace规则： 主键重复，则replace
        db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 获取消息列表数据
     *
     * @return 返回该消息列表
     */
    public List<Msg> getData() {
        db = db_helper.getReadableDatabase();
        // No selection or ordering, so all rows come back in whatever order SQLite returns them.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        List<Msg> dataList = new ArrayList<>();
        while (cursor.moveToNext())
            dataList.add(buildData(cursor));
        cursor.close();
        db.close();
        return dataList;
    }

    /**
     * 分页加载数据
     *
     * @param orderId 订单id
     * @param start   起始偏移
     * @param num     条数
     */
    public List<Msg> getData(int orderId, int start, int num) {
        db = db_helper.getReadableDatabase();
        // Sorted newest-first by id, then LIMIT offset, count skips start rows and returns at most
        // num. For example, start 20 and num 20 give the 21st to 40th newest messages of the
        // order. The three values bind in order to id_order, the offset and the count.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE id_order=? ORDER BY id DESC LIMIT ?, ?", new String[]{String.valueOf(orderId), String.valueOf(start), String.valueOf(num)});
        List<Msg> dataList = new ArrayList<>();
        while (cursor.moveToNext())
            dataList.add(buildData(cursor));
        cursor.close();
        db.close();
        return dataList;
    }

    /**
     * Each column is found by name, so the table's column order does not matter; the names must
     * match those written in insertValue.
     */
    private Msg buildData(Cursor cursor) {
        Msg bean = new Msg();
        bean.id = cursor.getLong(cursor.getColumnIndex("id"));
        bean.srcId = cursor.getInt(cursor.getColumnIndex("id_src"));
        bean.dstId = cursor.getInt(cursor.getColumnIndex("id_dst"));
        bean.orderId = cursor.getInt(cursor.getColumnIndex("id_order"));
        bean.type = cursor.getInt(cursor.getColumnIndex("type"));
        bean.state = cursor.getInt(cursor.getColumnIndex("state"));
        bean.content = cursor.getString(cursor.getColumnIndex("content"));
        bean.time = cursor.getLong(cursor.getColumnIndex("time"));
        bean.filePath = cursor.getString(cursor.getColumnIndex("file"));
        return bean;
    }
}

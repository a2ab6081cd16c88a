/*
 * Caches school records in tb_school through the shared Database helper, using one lazily created
 * instance. Each public method opens a connection into db, works through the private insertValue
 * or buildData helpers and closes it again. Writes replace any existing row with a conflicting
 * key. Lookups return either every school or the single school with a given id.
 */
package com.ixtezo.xycr.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtezo.xycr.db.Database;
import com.ixtezo.xycr.db.bean.School;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校数据库操作类
 */
public class SchoolDao {

    private final static String TABLE_NAME = "tb_school";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SchoolDao instance = null;
    private Database db_helper;
    private SQLiteDatabase db;

    /**
     * Singleton
     */
    private SchoolDao() {
        db_helper = Database.getInstance();
    }

    public static SchoolDao getInstance() {
        if (instance == null)
            instance = new SchoolDao();
        return instance;
    }

    /**
     * With isReset true the table is cleared first, so the list replaces the whole cache; with
     * false, rows are merged by key.
     */
    public void insertData(List<School> dataList, boolean isReset) {
        db = db_helper.getWritableDatabase();
        if (isReset)
            db.delete(TABLE_NAME, null, null);
        for (School item : dataList)
            insertValue(item);
        db.close();
    }

    private void insertValue(School item) {
        ContentValues cv = new ContentValues();
        // Chinese, English and pinyin names go to name_cn, name_en and name_py, the same names
        // buildData reads.
        cv.put("id", item.id);
        cv.put("name_cn", item.schoolName);
        cv.put("name_en", item.schoolEnName);
        cv.put("name_py", item.schoolPyName);
        db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 查询
     */
    public School getData(int schoolId) {
        db = db_helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "id = ?", new String[]{String.valueOf(schoolId)}, null, null, null);
        List<School> dataList = new ArrayList<>();
        while (cursor.moveToNext())
            dataList.add(buildData(cursor));
        cursor.close();
        db.close();
        // Returns the first matching row, or null when no row has that id.
        return dataList.size() > 0 ? dataList.get(0) : null;
    }

    /**
     * Returns the whole table in no set order, and an empty list when nothing is cached.
     */
    public List<School> getData() {
        db = db_helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        List<School> dataList = new ArrayList<>();
        while (cursor.moveToNext())
            dataList.add(buildData(cursor));
        cursor.close();
        db.close();

        return dataList;
    }

    private School buildData(Cursor cursor) {
        School bean = new School();
        bean.id = cursor.getInt(cursor.getColumnIndex("id"));
        bean.schoolName = cursor.getString(cursor.getColumnIndex("name_cn"));
        bean.schoolEnName = cursor.getString(cursor.getColumnIndex("name_en"));
        bean.schoolPyName = cursor.getString(cursor.getColumnIndex("name_py"));
        return bean;
    }
}

/*
 * Opens the app's SQLite file "xycr.db" at schema version 1 through a single lazily created
 * SQLiteOpenHelper. onCreate builds the school, message and ad tables, whose columns correspond to
 * fields of the School, Msg and Ad beans. onUpgrade discards all three tables and rebuilds them.
 */
package com.ixtezo.xycr.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtezo.xycr.MainApp;

public class Database extends SQLiteOpenHelper {
    private static final String tb_school = "tb_school";
    private static final String tb_message = "tb_message";
    private static final String tb_ad = "tb_ad";
    private static Database instance;

    /**
     * Raising the version passed here is what triggers onUpgrade on existing installs.
     */
    private Database(){
        super(MainApp.getContext(), "xycr.db", null, 1);
    }

    public static Database getInstance(){
        if(instance==null){
            instance = new Database();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; IF NOT EXISTS keeps a repeated call
        // from failing.
        createTableSchool(db);
        createTableMessage(db);
        createTableAd(db);
    }

    private void createTableSchool(SQLiteDatabase db){
        String sqlString = "CREATE TABLE IF NOT EXISTS "+ tb_school +"( "+
                "id INTEGER PRIMARY KEY, "+
                " name_cn TEXT, "+
                " name_en TEXT, "+
                " name_py TEXT)";
        db.execSQL(sqlString);
    }

    private void createTableAd(SQLiteDatabase db){
        String sqlString = "CREATE TABLE IF NOT EXISTS "+ tb_ad +"( "+
                "id INTEGER PRIMARY KEY, "+
                " name\t    TEXT, "+
                " describe\tTEXT, "+
                " area\t    TEXT, "+
                " url\t    TEXT, "+
                " keyword    TEXT, "+
                " action\t    INTEGER)";
        db.execSQL(sqlString);
    }

    private void createTableMessage(SQLiteDatabase db){
        // The tabs are plain whitespace to SQLite; file is the only column that may be null, and
        // id aliases the rowid, so SQLite assigns one when none is given.
        String sqlString = "CREATE TABLE IF NOT EXISTS "+tb_message+"("
                +"id "+"\t    INTEGER PRIMARY KEY,"              //消息编号ID
                +"id_dst "+"\tINTEGER NOT NULL,"                 //目标ID
                +"id_src "+"\tINTEGER NOT NULL,"                 //发件人ID
                +"id_order"+"\tINTEGER NOT NULL,"                //订单通知的订单ID
                +"type"+"\t    INTEGER NOT NULL,"                //消息类型
                +"state"+"\tINTEGER NOT NULL,"                   //是否已读
                +"time"+"\t\tINTEGER NOT NULL,"                  //发送时间
                +"file"+"\t\tTEXT,"                              //文件路径
                +"content"+"\tTEXT\tNOT\tNULL)";                 //消息文本内容
        db.execSQL(sqlString);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops rather than migrates, so stored schools, messages and ads are lost on a version
        // change; onCreate then recreates empty tables.
        db.execSQL("DROP TABLE IF EXISTS "+tb_school);
        db.execSQL("DROP TABLE IF EXISTS "+tb_message);
        db.execSQL("DROP TABLE IF EXISTS "+tb_ad);
        onCreate(db);
    }
}

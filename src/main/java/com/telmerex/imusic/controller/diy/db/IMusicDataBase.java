/*
 * Opens and versions the app's SQLite database through SQLiteOpenHelper. On first creation
 * onCreate runs the create statements of the playlist, download and song list tables plus two
 * inline ones, cacheonlinedata and DIYCoRing; when a file with a lower stored version is opened,
 * onUpgrade adds the later DIYCoRing columns.
 */
package com.telmerex.imusic.controller.diy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * <p>Description: SQLite数据库. <p>
 */
public class IMusicDataBase extends SQLiteOpenHelper {
    // 数据库名称需要的是.db.
    public static final String DATABASE = "New_IMusicGenera.db";
    public static final int VERSION = 5; //  版本号，用来控制数据的升级，否则新增的栏目则不能取到值
    private static final String TAG = "IMusic_Client";

    public IMusicDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * A null factory makes SQLiteOpenHelper use its default cursor.
     */
    public IMusicDataBase(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * Uses the fixed file name and VERSION, so opening a file stored at an older version triggers
     * onUpgrade.
     */
    public IMusicDataBase(Context context) {
        this(context, DATABASE, VERSION);
        Log.e(TAG, "IMusicDataBase()...");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String playListCreate = PlayListTable.CREATE_PLAYLIST_SQL;
        String downloadCreate = DownloadTable.CREATE_SONGLIST_SQL;
        String songListCreate = SongListTable.CREATE_SONGLIST_SQL;
        // Both inline statements use if not exists, so running them against a file that already
        // holds these tables leaves the tables as they are.
        String cacheCreate = "create table if not exists cacheonlinedata(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,resid integer,restype short,flag short,name TEXT NOT NULL,text2 TEXT,text3 TEXT,text4 TEXT,text5 TEXT,picurl TEXT,iconname1 TEXT,ISSRCOLL short)";
        String DIYCoRingCreate = "create table if not exists DIYCoRing(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,time TEXT NOT NULL,resurl TEXT NOT NULL,resid INTEGER DEFAULT 0,begin INTEGER DEFAULT 0,end INTEGER DEFAULT 0,setring INTEGER DEFAULT 0,setcoring INTEGER DEFAULT 0,reserveData BLOB,ringStyle INTEGER DEFAULT 0,wavLoc TEXT,md5 TEXT,fileSize TEXT,uploadFile TEXT)";
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any of these statements
        // throws, none of the tables is kept.
        db.execSQL(playListCreate);
        db.execSQL(downloadCreate);
        db.execSQL(cacheCreate);
        db.execSQL(songListCreate);
        db.execSQL(DIYCoRingCreate);

        Log.e(TAG, "IMusicDataBase onCreate()...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "IMusicDataBase onUpgrade()...");
        // Any stored version below 5 gets all five columns in one pass; ALTER TABLE ADD COLUMN
        // throws if the column is already present, which would abort the upgrade. Rows upgraded
        // this way hold NULL in ringStyle, while tables made by onCreate default it to 0.
        if (oldVersion < 5) {
            String ringStyle = "ALTER TABLE DIYCoRing ADD COLUMN ringStyle INTEGER";
            db.execSQL(ringStyle);
            String wavLoc = "ALTER TABLE DIYCoRing ADD COLUMN wavLoc TEXT";
            db.execSQL(wavLoc);
            String md5 = "ALTER TABLE DIYCoRing ADD COLUMN md5 TEXT";
            db.execSQL(md5);

            String fileSize = "ALTER TABLE DIYCoRing ADD COLUMN fileSize TEXT";
            db.execSQL(fileSize);

            String uploadFile = "ALTER TABLE DIYCoRing ADD COLUMN uploadFile TEXT";
            db.execSQL(uploadFile);
        }
    }

    private void insertCacheInitData(SQLiteDatabase db) {

        ContentValues cv = new ContentValues();
        cv.put("resid", 96185);
        cv.put("restype", 5);
        cv.put("flag", 1);
        cv.put("name", "去年今日");
        cv.put("text2", "李晓杰");
        cv.put("text3", 5);
        cv.put("text4", "年度最佳金曲");
        cv.put("ISSRCOLL", 0);
        CacheOnlineData.insert(db, cv);

        cv.put("resid", 67250);
        cv.put("restype", 5);
        cv.put("flag", 1);
        cv.put("name", "小酒窝");
        cv.put("text2", "林俊杰");
        cv.put("text3", 5);
        cv.put("text4", "最受欢迎流行歌曲");
        cv.put("ISSRCOLL", 0);
        CacheOnlineData.insert(db, cv);
    }
}

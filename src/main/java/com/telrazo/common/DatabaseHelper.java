/*
 * Creates and migrates the local SQLite schema for the game catalogue: a games table, a game_img
 * table keyed by 游戏id, and a deleted_games id list. Callers must set the static context through
 * 初始化 before using the no-argument constructor, which opens database 数据库名称 at 版本号.
 */
package com.telrazo.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{
	public static String 数据库名称="telrazo";
	public static int 版本号=5;
	public static Object 读写锁=new Object();

	public static Context context;

	public static void 初始化(Context para_context)
	{
		context=para_context;
	}

	/**
	 * Reads the static context, so if 初始化 has not run first, a null context goes to the
	 * superclass.
	 */
	public DatabaseHelper()
	{
		super(context, 数据库名称, null, 版本号);
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.i("DatabaseHelper","onCreate");

		db.execSQL("CREATE TABLE IF NOT EXISTS games (游戏id integer primary key, 中文名称 varchar(255), "+
				"英文名称 varchar(255), 图标url text, 图标文件名称 text, 链接文件 varchar(255), rom文件 "+
				"varchar(255), 全部rom文件 text, 最后游戏时间 integer default 0, 显示顺序 integer, 是否安装 varchar(1), "+
				"是否推荐 varchar(1), 手势开关 varchar(1), 详细信息url text, 评论url text," +
				" 游戏类型 varchar(64), 语言类型 varchar(64), 作品厂商 varchar(64), 发行时间 varchar(64), 游戏评分 varchar(64)," +
				" 主机类型 varchar(64), 游戏简介 text, 游戏攻略 text)");

		db.execSQL("CREATE TABLE IF NOT EXISTS game_img (游戏id integer, 小图片url text, 小图片文件名称 text, 大图片url text, 大图片文件名称 text)");

		db.execSQL("CREATE TABLE IF NOT EXISTS deleted_games (游戏id integer primary key)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int 原版本号, int 新版本号)
	{
		Log.i("DatabaseHelper","onUpgrade");

		// A version-1 database is dropped and rebuilt. deleted_games is not dropped, and onCreate
		// uses IF NOT EXISTS, so any existing deleted_games table is kept.
		if(原版本号==1)
		{
			db.execSQL("drop TABLE IF EXISTS games");
			db.execSQL("drop TABLE IF EXISTS game_img");
			onCreate(db);
		}
		else if(原版本号<=3)
		{
			// Versions 2 and 3 get the 手势开关 column added. The rebuild above already includes it,
			// which is why this is an else branch.
			db.execSQL("alter table games add column 手势开关 varchar(1) default ''");
		}

		// 版本1重建的表已有主机类型
		if(原版本号>1 && 原版本号<=4)
		{
			// Tracing the cases: from 3, both columns are added. From 4, only 主机类型 is added. From
			// 5, nothing changes.
			db.execSQL("alter table games add column 主机类型 varchar(64) default ''");
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		
		Log.i("DatabaseHelper","onOpen");
	}

}

/*
 * Defines the SQLite schema behind welratix.db: four tables (t_mail, t_pic, t_mlist and t_plist)
 * created when the database file is first opened. t_pic rows point at t_mail by storing the mail's
 * id in mail_id, and no foreign key enforces that link. onUpgrade does nothing, so raising the
 * version number leaves the existing tables unchanged.
 */
package com.welratix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets these statements run against a file that already holds the tables
		// without failing; paper_seq is the column DBUtil fills from a Mail's font_seq value.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_mail(id integer primary key autoincrement,"
				+ "mob_num varchar(20),"
				+ "receiver varchar(50),"
				+ "post_code varchar(10),"
				+ "rec_mob_num varchar(60),"
				+ "rec_addr varchar(100),"
				+ "sender varchar(50),"
				+ "sender_loc varchar(100),"
				+ "title varchar(50),"
				+ "content varchar(1000),"
				+ "time varchar(20),"
				+ "paper_seq Integer,"
				+ "mail_status Integer,"
				+ "submit_id varchar(50)"
				+ ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_pic(id integer primary key autoincrement,"
				+ "url varchar(300),"
				+ "mail_id Integer,"
				+ "local_url varchar(200)"
				+ ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_mlist(id integer primary key autoincrement,"
				+ "title varchar(10),"
				+ "local_url varchar(200),"
				+ "sub_menu varchar(20),"
				+ "sub_menu_content varchar(200),"
				+ "url varchar(300)"
				+ ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_plist(id integer primary key autoincrement,"
				+ "seq Integer,"
				+ "title varchar(20),"
				+ "url varchar(300),"
				+ "local_url varchar(200)"
				+ ")");
	}

	/**
	 * Left empty, so an existing database keeps its version-1 tables after a version bump, and any
	 * new column must be added here before the code uses it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}

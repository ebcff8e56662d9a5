/*
 * Static data access over welratix.db, covering mails, their pictures and two menu lists. Every
 * public method first opens the shared static connection through getDB if it is null. It then
 * either fills ContentValues for insert and update, or runs rawQuery and copies each cursor row
 * into a bean, for mails through cursor2Mail and cursor2ReceiverMsg. Pictures are tied to a mail
 * by storing the id returned from insertMail in mail_id. closeDB clears the connection, so the
 * next call reopens it.
 */
package com.welratix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welratix.bean.MList;
import com.welratix.bean.MMapList;
import com.welratix.bean.Mail;
import com.welratix.bean.PList;
import com.welratix.bean.Pic;
import com.welratix.bean.ReceiverMsg;
import com.welratix.utils.MyApp;
import com.welratix.utils.TextTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to welratix.db. All methods share one lazily opened connection kept in db.
 */
public class DBUtil {

	/**
	 * The one connection used by every method; it is null before the first call and again after
	 * closeDB.
	 */
	static SQLiteDatabase db;
	/**
	 * Built once with the application context and schema version 1; closeDB keeps it, so getDB
	 * reopens through the same helper.
	 */
	static DBHelper helper;
	
	/**
	 * SQLiteOpenHelper's getReadableDatabase normally hands back the same writable database as
	 * getWritableDatabase, which the insert, update and delete methods here depend on.
	 */
	private static SQLiteDatabase getDB(){
		if(helper==null) {
			helper = new DBHelper(MyApp.context, "welratix.db", null, 1);
		}
		return helper.getReadableDatabase();
	}
	/**
	 * 插入mail数据库
	 * @param mail
	 * @return
	 */
	public static long insertMail(Mail mail) {
		if(db==null) {
			db = getDB();
		}
		ContentValues values = new ContentValues();
		values.put("mob_num", mail.getMob_num());
		values.put("receiver", mail.getReceiver());
		values.put("post_code", mail.getPost_code());
		values.put("rec_mob_num", mail.getRec_mob_num());
		values.put("rec_addr", mail.getRec_addr());
		values.put("sender", mail.getSender());
		values.put("sender_loc", mail.getSender_loc());
		values.put("title", mail.getTitle());
		values.put("content", mail.getContent());
		values.put("time", mail.getTime());
		// The bean's font_seq goes into the paper_seq column, and cursor2Mail reads it back the
		// same way.
		values.put("paper_seq", mail.getFont_seq());
		values.put("mail_status", mail.getMail_status());
		values.put("submit_id", mail.getSubmit_id());
		
		// Returns the new row id, or -1 if the insert fails; that id is the value passed to
		// insertPic as mail_id and later to searchMailById or updateMail.
		return db.insert("t_mail", null, values);
	}
	/**
	 * 修改mail,根据Id
	 * @param mail
	 * @return
	 */
	public static boolean updateMail(Mail mail) {
		if(db == null) {
			db = getDB();
		}
		ContentValues values = new ContentValues();
		// Each text field is written only when not empty, so a partially filled Mail changes just
		// the columns it carries and leaves the rest as stored.
		if(!TextTool.isEmpty(mail.getMob_num(), true)) {
			values.put("mob_num", mail.getMob_num());
		}
		if(!TextTool.isEmpty(mail.getReceiver(), true)) {
			values.put("receiver", mail.getReceiver());
		}
		if(!TextTool.isEmpty(mail.getPost_code(),true)) {
			values.put("post_code", mail.getPost_code());
		}
		if(!TextTool.isEmpty(mail.getRec_mob_num(), true)) {
			values.put("rec_mob_num", mail.getRec_mob_num());
		}
		if(!TextTool.isEmpty(mail.getRec_addr(), true)) {
			values.put("rec_addr", mail.getRec_addr());
		}
		if(!TextTool.isEmpty(mail.getSender(),true)) {
			values.put("sender", mail.getSender());
		}
		if(!TextTool.isEmpty(mail.getSender_loc(),true)) {
			values.put("sender_loc", mail.getSender_loc());
		}
		// Title and content are checked with isNull instead of isEmpty, unlike the other text
		// fields.
		if(!TextTool.isNull(mail.getTitle())) {
			values.put("title", mail.getTitle());
		}
		if(!TextTool.isNull(mail.getContent())) {
			values.put("content", mail.getContent());
		}
		if(!TextTool.isEmpty(mail.getTime(), true)) {
			values.put("time", mail.getTime());
		}
		// Zero counts as not set for both ints, so these columns can never be updated to 0 through
		// this method.
		if(mail.getFont_seq()!=0) {
			values.put("paper_seq", mail.getFont_seq());
		}
		if(mail.getMail_status()!=0) {
			values.put("mail_status", mail.getMail_status());
		}
		// submit_id is skipped when it is null, empty or the text "0".
		if(!"0".equals(mail.getSubmit_id())&&mail.getSubmit_id()!=null&&!"".equals(mail.getSubmit_id())) {
			values.put("submit_id", mail.getSubmit_id());
		}
		
		// id is the primary key, so at most one row matches; true means that row existed and was
		// changed.
		int i = db.update("t_mail", values, "id = ?", new String[] {mail.getId()+""});
		return i==1;
		
	}
	/**
	 * 删除，根据ID
	 * @param id
	 * @return
	 */
	public static boolean deleteMailById(long id) {
		if(db == null) {
			db = getDB();
		}
		// Only the t_mail row goes; its pictures stay in t_pic until deletePicByMailId is called
		// with the same id.
		int deleteNum = db.delete("t_mail", "id = ?", new String[] {id+""});
		return (deleteNum==1);
	}
	/**
	 * 查询，根据mob_num
	 * @param mob_num
	 * @return Mail集合
	 */
	public static List<Mail> searchMailsByMobNum(String mob_num){
		if(db == null) {
			db = getDB();
		}
		List<Mail> mails = new ArrayList<Mail>();
		
		// time is a varchar, so the descending order is a text sort; it is newest-first only when
		// all time strings share one fixed-width, most-significant-first format.
		Cursor cursor = db.rawQuery("select * from t_mail where mob_num = ? order by time desc", new String[] {mob_num});
		while(cursor.moveToNext()) {
			Mail mail = cursor2Mail(cursor);
			mails.add(mail);
		}
		cursor.close();
		return mails;
	}
	
	/**
	 * 查询所有地址，根据mob_num
	 * @return
	 */
	public static List<ReceiverMsg> searchAddrsByMobNum(String mobNum){
		if(db == null) {
			db = getDB();
		}
		List<ReceiverMsg> records = new ArrayList<ReceiverMsg>();
		// Distinct applies to all four columns together, so one address saved with two different
		// receivers yields two entries; rows with a null or empty rec_addr are left out.
		Cursor cursor = db.rawQuery("select distinct rec_addr,receiver,post_code,rec_mob_num from t_mail where mob_num = ? and rec_addr is not null and rec_addr !=''", new String[] {mobNum});
		while(cursor.moveToNext()){
			ReceiverMsg record = cursor2ReceiverMsg(cursor);
			records.add(record);
		}
		cursor.close();
		return records;
	}
	/**
	 * Needs a cursor that already sits on a row and includes receiver, rec_mob_num, post_code and
	 * rec_addr, as the query above selects.
	 */
	private static ReceiverMsg cursor2ReceiverMsg(Cursor cursor){
		ReceiverMsg record = new ReceiverMsg();
		record.setReceiver(cursor.getString(cursor.getColumnIndex("receiver")));
		record.setRecMobNum(cursor.getString(cursor.getColumnIndex("rec_mob_num")));
		record.setPostCode(cursor.getString(cursor.getColumnIndex("post_code")));
		record.setRecAddr(cursor.getString(cursor.getColumnIndex("rec_addr")));
		return record;
	}
	
	/**
	 * 查询，根据ID
	 * @param id
	 * @return Mail
	 */
	public static Mail searchMailById(long id) {
		if(db == null) {
			db = getDB();
		}
		Cursor cursor = db.rawQuery("select * from t_mail where id = ?", new String[] {id+""});
		Mail mail = null;
		// Returns null when no row has this id.
		if(cursor.moveToNext()) {
			mail = cursor2Mail(cursor);
		}
		cursor.close();
		return mail;
	}
	/**
	 * 查询远程已存在的邮件数
	 * @param phoneNumber
	 * @return int
	 */
	public static int hasRomoteMails(String phoneNumber) {
		int i = 0;

		if(db == null){
			db = getDB();
		}

		// Counts this number's mails whose status is above 2; statuses 1, 3 and 4 give a count of
		// 2.
		Cursor cursor = db.rawQuery("select count(*) from t_mail where mob_num = ? and mail_status > 2", new String[]{phoneNumber});
		if(cursor.moveToNext()){
			// The result column is named literally "count(*)", which is why that text works as the
			// column name.
			i = cursor.getInt(cursor.getColumnIndex("count(*)"));
		}
		cursor.close();
		return i;
	}
	/**
	 * Cursor 转 Mail
	 * @param cursor
	 * @return
	 */
	private static Mail cursor2Mail(Cursor cursor) {
		// Expects a positioned cursor from a select * on t_mail; every column below must be
		// present or getColumnIndex returns -1.
		Mail mail = new Mail();
		
		mail.setId(cursor.getInt(cursor.getColumnIndex("id")));
		mail.setMob_num(cursor.getString(cursor.getColumnIndex("mob_num")));
		mail.setReceiver(cursor.getString(cursor.getColumnIndex("receiver")));
		mail.setPost_code(cursor.getString(cursor.getColumnIndex("post_code")));
		mail.setRec_mob_num(cursor.getString(cursor.getColumnIndex("rec_mob_num")));
		mail.setRec_addr(cursor.getString(cursor.getColumnIndex("rec_addr")));
		mail.setSender(cursor.getString(cursor.getColumnIndex("sender")));
		mail.setSender_loc(cursor.getString(cursor.getColumnIndex("sender_loc")));
		mail.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		mail.setContent(cursor.getString(cursor.getColumnIndex("content")));
		mail.setTime(cursor.getString(cursor.getColumnIndex("time")));
		mail.setFont_seq(cursor.getInt(cursor.getColumnIndex("paper_seq")));
		mail.setMail_status(cursor.getInt(cursor.getColumnIndex("mail_status")));
		mail.setSubmit_id(cursor.getString(cursor.getColumnIndex("submit_id")));
		
		return mail;
	}
	/**
	 * 插入图片信息,根据mail_id,url,local_url
	 * @param pic
	 * @return
	 */
	public static long insertPic(Pic pic) {
		if(db==null) {
			db = getDB();
		}
		ContentValues values = new ContentValues();
		values.put("url", pic.getUrl());
		values.put("local_url", pic.getLocal_url());
		values.put("mail_id", pic.getMail_id());
		
		return db.insert("t_pic", null, values);
	}
	/**
	 * 修改图片,根据type确定是通过哪种方式修改，0为插入新mail时修改，1为上传成功修改
	 * @param pic
	 * @return
	 */
	public static boolean updatePic(Pic pic, int type) {
		if(db == null) {
			db = getDB();
		}
		ContentValues values = new ContentValues();
		String where  = null;
		String[] whereArgs = null;
		// Type 0 writes local_url onto every picture row of the mail.
		if(type==0){
			if(!TextTool.isEmpty(pic.getLocal_url(), true)) {
				values.put("local_url", pic.getLocal_url());
			}
			where = "mail_id = ?";
			whereArgs = new String[] {pic.getMail_id()+""};
		}else if(type==1){
			if(!TextTool.isEmpty(pic.getUrl(), true)) {
				values.put("url", pic.getUrl());
			}
			where = "mail_id = ? and url = ?";
			whereArgs =  new String[] {pic.getMail_id()+"",pic.getLocal_url()};
		}
         
		int i = db.update("t_pic", values, where, whereArgs);
		// Several rows may share a mail_id, so any match counts as success.
		return i>=1;
		
	}
	/**
	 * 删除图片,根据mail_id
	 * @param mail_id
	 * @return
	 */
	public static boolean deletePicByMailId(long mail_id) {
		if(db == null) {
			db = getDB();
		}
		// Returns false for a mail that had no pictures, even though nothing failed.
		int deleteNum = db.delete("t_pic", "mail_id = ?", new String[] {mail_id+""});
		return (deleteNum>=1);
	}
	/**
	 * 查询图片信息，根据mail_id
	 * @param mail_id
	 * @return
	 */
	public static List<Pic> searchPicByMailId(long mail_id) {
		if(db == null) {
			db = getDB();
		}
		List<Pic> pics = new ArrayList<Pic>();
		
		// Only id, local_url and url are copied; mail_id is not set on the returned Pic objects.
		Cursor cursor = db.rawQuery("select * from t_pic where mail_id = ?", new String[] {mail_id+""});
		while(cursor.moveToNext()) {
			Pic pic = new Pic();
			pic.setId(cursor.getInt(cursor.getColumnIndex("id")));
			pic.setLocal_url(cursor.getString(cursor.getColumnIndex("local_url")));
			pic.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			pics.add(pic);
		}
		cursor.close();
		return pics;
	}
	
	/**
	 * 通过local_url查询其网络地址
	 * @param local_url
	 * @return
	 */
	public static String searchUrlByLocal_url(String local_url){
		if(db == null) {
			db = getDB();
		}
		String url = null;
		// If several rows share this local path, only the first row's url is returned; null when
		// there is none.
		Cursor cursor = db.rawQuery("select url from t_pic where local_url = ?", new String[] {local_url});
		if(cursor.moveToNext()){
			url = cursor.getString(cursor.getColumnIndex("url"));
		}
		cursor.close();
		return url;
	}

	// 以下是菜单列表相关

	/**
	 * 存储二级菜单，参数为自定义MList对象
	 * @param mList
	 * @return
	 */
	public static long insertMList(MList mList) {
		if(db==null) {
			db = getDB();
		}
		// local_url is not stored here; it stays null until updateMList saves the downloaded path.
		ContentValues values = new ContentValues();
		values.put("title", mList.getTitle());
		values.put("url", mList.getUrl());
		values.put("sub_menu", mList.getSubMenu());
		values.put("sub_menu_content", mList.getSubMenuContent());

		return db.insert("t_mlist", null, values);
	}

	/**
	 * 删除表中数据
	 * @return
	 */
	public static boolean deleteMList(){
		if(db==null) {
			db = getDB();
		}
		// A null where clause clears every row of t_mlist.
		int deleteNum = db.delete("t_mlist",null,null);
		return deleteNum != -1;
	}

	/**
	 * 查询二级菜单，返回MMapList对象的集合
	 * @return
	 */
	public static List<MMapList> searchMList() {
		if (db==null){
			db = getDB();
		}
		List<MMapList> mLists = new ArrayList<>();

		// Groups rows by each distinct title, url and local_url; for example two rows titled A
		// with the same url become one MMapList holding both as MList children.
		Cursor cursor = db.rawQuery("select distinct title,url,local_url from t_mlist",null);
		while (cursor.moveToNext()){
			MMapList mml = new MMapList();
			String title = cursor.getString(cursor
					.getColumnIndex("title"));
			String url = cursor.getString(cursor
					.getColumnIndex("url"));
			String local_url = cursor.getString(cursor
					.getColumnIndex("local_url"));
			mml.setTitle(title);
			mml.setUrl(url);
			mml.setLocal_url(local_url);
			List<MList> tempList = new ArrayList<>();

			// The children are matched by title alone, so a title seen with two different urls
			// gives two groups, and each group holds all rows with that title.
			Cursor cursor2 = db.rawQuery("select * from t_mlist where title = ?",new String[]{title});
			while (cursor2.moveToNext()){
				MList mList = new MList();
				mList.setId(cursor2.getInt(cursor2
						.getColumnIndex("id")));
				mList.setTitle(cursor2.getString(cursor2
						.getColumnIndex("title")));
				mList.setLocal_url(cursor2.getString(cursor2
						.getColumnIndex("local_url")));
				mList.setUrl(cursor2.getString(cursor2
						.getColumnIndex("url")));
				mList.setSubMenu(cursor2.getString(cursor2
						.getColumnIndex("sub_menu")));
				mList.setSubMenuContent(cursor2.getString(cursor2
						.getColumnIndex("sub_menu_content")));
				tempList.add(mList);
			}
			cursor2.close();
			mml.setmLists(tempList);
			mLists.add(mml);
		}
		cursor.close();
		return mLists;
	}

	/**
	 * 查询二级菜单地址，用于自动下载
	 * @return
	 */
	public static List<String> getUrlsForDownLoad(){
		if (db==null){
			db = getDB();
		}
		List<String> urls = new ArrayList<>();

		// Distinct keeps each url once, even when several sub-menu rows share it.
		Cursor cursor = db.rawQuery("select distinct url from t_mlist",null);
		while (cursor.moveToNext()){
			String url = cursor.getString(cursor
					.getColumnIndex("url"));
			urls.add(url);
		}
		cursor.close();
		return urls;
	}

	/**
	 * 更新二级菜单，保存下载后的文件地址
	 * @param mList
	 * @return
	 */
	public static boolean updateMList(MList mList){
		if (db==null){
			db = getDB();
		}
		ContentValues values = new ContentValues();
		values.put("local_url", mList.getLocal_url());

		// Every row with this url receives the path, but the result is true only when exactly one
		// row matched.
		int i = db.update("t_mlist", values,"url = ?",
				new String[] { mList.getUrl()});
		return i == 1;
	}

	/**
	 * 存储三级菜单列表
	 * @param pList
	 * @return
	 */
	public static long insertPList(PList pList){
		if (db==null){
			db = getDB();
		}
		ContentValues values = new ContentValues();
		values.put("seq", pList.getSeq());
		values.put("title", pList.getTitle());
		values.put("url", pList.getUrl());
		values.put("local_url", pList.getLocal_url());
		return db.insert("t_plist", null, values);
	}

	/**
	 * 更新三级列表，根据seq更新除seq外数据
	 * @param pList
	 * @return
	 */
	public static boolean updatePList(PList pList){
		if (db==null){
			db = getDB();
		}
		ContentValues values = new ContentValues();
		if(!TextTool.isEmpty(pList.getTitle(), true)) {
			values.put("title", pList.getTitle());
		}
		if(!TextTool.isEmpty(pList.getUrl(), true)) {
			values.put("url", pList.getUrl());
		}
		if(!TextTool.isEmpty(pList.getLocal_url(), true)) {
			values.put("local_url", pList.getLocal_url());
		}

		// seq identifies the row; empty fields are skipped, and true means exactly one row had
		// that seq.
		int i = db.update("t_plist", values,"seq = ?",
				new String[] { pList.getSeq()+""});
		return i == 1;
	}

	/**
	 * 查询三级列表
	 * @return
	 */
	public static List<PList> searchPList(){
		if (db == null){
			db = getDB();
		}
		List<PList> pLists = new ArrayList<>();

		Cursor cursor = db.rawQuery("select * from t_plist",null);
		while (cursor.moveToNext()){
			PList pList = new PList();
			pList.setId(cursor.getInt(cursor.getColumnIndex("id")));
			pList.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
			pList.title = cursor.getString(cursor.getColumnIndex("title"));
			pList.setLocal_url(cursor.getString(cursor.getColumnIndex("local_url")));
			pList.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			pLists.add(pList);
		}
		cursor.close();
		return pLists;
	}

	/**
	 * Setting db to null after closing makes the next method call reopen through getDB.
	 */
	public static void closeDB(){
		if (db!=null)
			db.close();
		db = null;
	}

}

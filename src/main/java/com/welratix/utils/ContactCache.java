/*
 * Keeps contacts in static lists shared by the whole app. startGetContactFromMob starts an
 * asynchronous query of the contacts table. On completion, a background thread reads each named
 * contact, queries its phone numbers, and refills contactList. It then flattens that into
 * singleContacts with one entry per number. isReadOver is false from the start of a load until
 * both lists are rebuilt.
 */
package com.welratix.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.welratix.bean.Contact;
import com.welratix.bean.ContactSingleNumber;
import com.welratix.interfaces.OnGetContactListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @see 联系人缓存工具类
 * 
 */
public class ContactCache {

	public static ArrayList<Contact> contactList = new ArrayList<Contact>();
	public static List<ContactSingleNumber> singleContacts = new ArrayList<ContactSingleNumber>();
	private static MyAsyncQueryHandler asyncQuery = new MyAsyncQueryHandler(
			MyApp.context.getContentResolver());
	/**
	 * True when no load is in progress; it starts true so the first call can run.
	 */
	static boolean isReadOver = true;

	/**
	 * 将联系人列表转化为单号码联系人列表
	 */
	static void contactsToContactSingleNumber() {
		// Clearing first stops repeated loads from piling up duplicates. A contact with three
		// numbers yields three entries, and a contact with none yields no entry.
		singleContacts.clear();
		for (Contact con : contactList) {
			for (String num : con.getNumbers()) {
				ContactSingleNumber tempCon = new ContactSingleNumber();
				tempCon.setId(con.getId());
				tempCon.setName(con.getName());
				tempCon.setSort_key(con.getSort_key());
				tempCon.setNumber(num);
				singleContacts.add(tempCon);
			}
		}
	}

	/**
	 * 从手机本地数据库加载联系人信息
	 */
	public static void startGetContactFromMob(OnGetContactListener listener) {
		// Ignored while a previous query is still running or its result is being processed on the
		// background thread.
		if (isReadOver) {
			isReadOver = false;
			String[] projection = { Contacts._ID, Contacts.DISPLAY_NAME,
					Contacts.SORT_KEY_PRIMARY };
			// Token 0 and a null cookie are passed back unused. Rows come sorted by sort key in
			// locale order, and that order carries into both lists.
			asyncQuery.startQuery(0, null, Contacts.CONTENT_URI, projection,
					null, null, "sort_key COLLATE LOCALIZED asc");
		}
	}

	static class MyAsyncQueryHandler extends AsyncQueryHandler {
		ContentResolver cr;

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
			this.cr = cr;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onQueryComplete(int token, Object cookie,
				final Cursor cursor) {
			// The per-contact phone queries are blocking calls, so the whole read runs on a new
			// thread instead of the thread that received the callback.
			new Thread() {
				@Override
				public void run() {
					isReadOver = false;
					contactList.clear();
					Contact ct;
					while (cursor.moveToNext()) {
						// Column indexes follow the projection: 0 is the id, 1 the display name, 2
						// the sort key. Rows with an empty name are skipped.
						if (!TextUtils.isEmpty(cursor.getString(1))) {
							ct = new Contact();
							ct.setId(cursor.getString(0));
							ct.setName(cursor.getString(1));
							ct.setNumbers(new ArrayList<String>());
							// Runs one query per contact, matched by its id, and gathers every
							// number row into the contact's list.
							Cursor pCur = cr
									.query(
											Phone.CONTENT_URI,
											null,
											Phone.CONTACT_ID + "=?",
											new String[] { cursor
													.getString(0) }, null);
							while (pCur.moveToNext()) {
								String phoneNumber = pCur
										.getString(pCur
												.getColumnIndex(Phone.NUMBER));
								ct.getNumbers().add(phoneNumber);
							}
							// Both branches store the list size, so numberCount is 0 for a contact
							// with no numbers.
							if (ct.getNumbers().size() > 0) {
								ct.setNumberCount(ct.getNumbers().size());
							} else {
								ct.setNumberCount(0);
							}
							// closing the connections
							pCur.close();
							ct.setSort_key(cursor.getString(2));							
							contactList.add(ct);
						}

					}
					// closing connection
					cursor.close();
					// Flattening runs only after contactList is complete, and the flag is reset
					// last, so a new load cannot begin while the lists are being rebuilt.
					contactsToContactSingleNumber();
					isReadOver = true;
				}
			}.start();

		}

	}
}

/*
 * Installs a prebuilt SQLite file from the app assets on first run, then serves as the app's only
 * path to users, messages, conversations, events and first-login records. Every query method calls
 * open(), runs one statement, copies any cursor rows into model objects, and calls close(), so no
 * connection outlives a call. The methods share the single sqLiteDatabase field, and
 * createDatabase must run before the others so the tables they name exist. Read methods return
 * null instead of an empty list when nothing matches. Event titles and message texts are stored
 * with apostrophes swapped out and swapped back on read.
 */
package com.miverix.chat.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miverix.chat.models.ChatModel;
import com.miverix.chat.models.ConversationsModel;
import com.miverix.chat.models.EventUsersModel;
import com.miverix.chat.models.EventsModel;
import com.miverix.chat.models.ServerMsgIDsModel;
import com.miverix.chat.models.UserModel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Database {
	/**
	 * Any Context is accepted; it supplies the database path, the asset stream and the private
	 * database opened by open().
	 */
	Context activity;
	/**
	 * Reassigned by each open() and by createDatabase, so close() always acts on the most recently
	 * opened handle.
	 */
	SQLiteDatabase sqLiteDatabase;
	/**
	 * Directory of the app's databases with a trailing slash, so DB_PATH + DB_NAME is the full
	 * file path.
	 */
	String DB_PATH;
	/**
	 * One name serves both the asset in the APK and the local database file, so the copy reads and
	 * writes under it.
	 */
	String DB_NAME = "clothingappdb.sqlite";

	public Database(Context activity) {
		this.activity = activity;
		// getParent() drops the file name; the slash is appended here so later concatenation needs
		// none.
		DB_PATH = activity.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * On first run, installs the prebuilt database shipped in the assets. If the file already
	 * opens, it is left untouched. Any failure is printed and swallowed; the half-made file is
	 * deleted, so the next call copies again.
	 */
	public void createDatabase() {
		// Stays false if checkDatabase throws, so an error while checking leads to a fresh copy.
		boolean dBExist = false;
		try {
			dBExist = checkDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!dBExist) {
			try {
				// Opening and closing through the platform first makes sure the databases
				// directory and file exist before FileOutputStream writes to that path.
				sqLiteDatabase = activity.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
				sqLiteDatabase.close();
				copyDatabaseTable();
			} catch (Exception e) {
				e.printStackTrace();
				// An empty file left behind would pass checkDatabase on the next run.
				activity.deleteDatabase(DB_NAME);
			}
		}
	}

	// Copies the prebuilt database from the assets over the app's database file.
	private void copyDatabaseTable() throws IOException {
		// The asset must be named exactly DB_NAME; if it is absent, open throws IOException and
		// createDatabase deletes the local file.
		InputStream myInput = activity.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		// Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte asset is
		// written as 1024, 1024 and 452 bytes.
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Treats the database as present only when the file opens read-only; NO_LOCALIZED_COLLATORS
	 * lets a prebuilt file open without locale setup.
	 */
	private boolean checkDatabase() {
		SQLiteDatabase checkDB = null;
		String myPath = DB_PATH + DB_NAME;
		try {
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception temp) {
			}
		}
		if (checkDB != null) {
			checkDB.close();
		}
		// The handle is closed before returning, so only the outcome of the open attempt is
		// reported.
		return checkDB != null ? true : false;
	}

	public void open() {
		// Opens the file under the app's private database name, the same file DB_PATH + DB_NAME
		// points to.
		sqLiteDatabase = activity.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	public void close() {
		// Requires an earlier open() or createDatabase; with sqLiteDatabase still null this throws
		// NullPointerException.
		sqLiteDatabase.close();
	}

	public void insertConversation(String msgId, String from_id, String from_fname, String from_lname,
			String from_img_link, String msg, String to_id, String to_fname, String to_lname, String to_img_link,
			String date_time) {
		open();
		String query = "insert into conversations("
				+ "msgId, from_id, from_fname, from_lname, from_img_link, msg, to_id,to_fname,to_lname,to_img_link,date_time) values("
				+ "?,?,?,?,?,?,?,?,?,?,?)";
		// String.valueOf on a null String argument yields the text "null", so a missing value is
		// stored as that four-letter string rather than SQL NULL; the same holds in every insert
		// and update below.
		sqLiteDatabase.execSQL(query,
				new Object[] { String.valueOf(msgId), String.valueOf(from_id), String.valueOf(from_fname),
						String.valueOf(from_lname), String.valueOf(from_img_link), String.valueOf(msg),
						String.valueOf(to_id), String.valueOf(to_fname), String.valueOf(to_lname),
						String.valueOf(to_img_link), String.valueOf(date_time) });
		close();
	}

	/**
	 * The eventId argument is written into the statusUser column, which is the column
	 * deleteOneEvent, getAllEvents and getAllEventUsers use as the event id; title must be
	 * non-null because replace is called on it.
	 */
	public void insertEvent(String toUserId, String fromUserId, String title, String details, String toFname,
			String toLname, String fromFname, String fromLname, String startDate, String endDate, String eventId) {
		// apostrophes in the title are stored as dots
		String s = title.replace("'", ".");
		open();
		String query = "insert into events(" + "to_user_id, from_user_id, title, details, to_fname, to_lname, "
				+ "from_fname, from_lname, from_date_time, to_date_time, statusUser ) values("
				+ "?,?,?,?,?,?,?,?,?,?,?)";

		sqLiteDatabase.execSQL(query,
				new Object[] { String.valueOf(toUserId), String.valueOf(fromUserId), String.valueOf(s),
						String.valueOf(details), String.valueOf(toFname), String.valueOf(toLname),
						String.valueOf(fromFname), String.valueOf(fromLname), String.valueOf(startDate),
						String.valueOf(endDate), String.valueOf(eventId) });
		close();
	}

	/**
	 * event_id must equal the statusUser value written by insertEvent for getAllEventUsers to join
	 * the two rows.
	 */
	public void insertEventUsers(String toUserId, String fromUserId, String eventId) {
		open();
		String query = "insert into event_users(" + "user_to,user_from, event_id) values(" + "?,?,?)";
		sqLiteDatabase.execSQL(query,
				new Object[] { String.valueOf(toUserId), String.valueOf(fromUserId), String.valueOf(eventId) });
		close();
	}

	/**
	 * Removes every row; there is no filter.
	 */
	public void deleteEventUsers() {
		open();
		String query = "delete from event_users";
		sqLiteDatabase.execSQL(query);
		close();
	}

	public void deleteEvents() {
		open();
		String query = "delete from events";
		sqLiteDatabase.execSQL(query);
		close();
	}

	/**
	 * Matches on statusUser because insertEvent stores the event id there.
	 */
	public void deleteOneEvent(String eventID) {
		open();
		String query = "delete from events where statusUser=?";
		sqLiteDatabase.execSQL(query, new Object[] { String.valueOf(eventID) });
		close();
	}

	public void updateUsersPaymentInfo(String userId, String paymentInfo) {
		open();
		String query = "update users set payment_info=? where user_id=?";
		sqLiteDatabase.execSQL(query, new Object[] { String.valueOf(paymentInfo), String.valueOf(userId) });
		close();
	}

	/**
	 * An empty events table yields null, not an empty list, so callers must check for null.
	 */
	public ArrayList<EventsModel> getAllEvents() {
		open();
		ArrayList<EventsModel> arrlstTemp = new ArrayList<EventsModel>();
		String query1 = "select * from events";
		Cursor cursor = sqLiteDatabase.rawQuery(query1, null);
		if (cursor.moveToFirst()) {
			do {
				EventsModel temp = new EventsModel();
				// The event id is read back from statusUser, mirroring insertEvent.
				temp.eventID = cursor.getString(cursor.getColumnIndex("statusUser"));
				temp.eventName = cursor.getString(cursor.getColumnIndex("title"));
				temp.eventDetails = cursor.getString(cursor.getColumnIndex("details"));
				temp.startDateTime = cursor.getString(cursor.getColumnIndex("from_date_time"));
				temp.endDAteTime = cursor.getString(cursor.getColumnIndex("to_date_time"));
				// Reverses the encoding in insertEvent, and every dot becomes an apostrophe: a
				// stored "Tom.s party" reads back as "Tom's party".
				temp.eventName = temp.eventName.replace(".", "'");
				arrlstTemp.add(temp);
			} while (cursor.moveToNext());
			close();
		} else {
			close();
			arrlstTemp = null;
		}
		cursor.close();
		return arrlstTemp;
	}

	/**
	 * Joins users twice, under the aliases user_to and user_from, so each row carries both
	 * participants' names, images and ids; inner joins drop any link whose user id has no users
	 * row.
	 */
	public ArrayList<EventUsersModel> getAllEventUsers(String eventID) {
		open();
		ArrayList<EventUsersModel> arrlstTemp = new ArrayList<EventUsersModel>();
		String query1 = "select user_to.fname as toFname, user_to.lname as toLname, user_to.img_link as toImgLink, user_to.user_id as toId, "
				+ "user_from.fname as fromFname, user_from.lname as fromLname, user_from.img_link as fromImgLink, user_from.user_id as fromId from events "
				+ "join event_users on event_users.event_id=events.statusUser "
				+ "join users user_to on user_to.user_id=event_users.user_to "
				+ "join users user_from on user_from.user_id=event_users.user_from where events.statusUser=?"
				+ " order by events.id desc";
		// The only bound value is the event id matched against events.statusUser.
		Cursor cursor = sqLiteDatabase.rawQuery(query1, new String[] { String.valueOf(eventID) });
		if (cursor.moveToFirst()) {
			do {
				EventUsersModel temp = new EventUsersModel();
				temp.toFname = cursor.getString(cursor.getColumnIndex("toFname"));
				temp.toLname = cursor.getString(cursor.getColumnIndex("toLname"));
				temp.toImgLink = cursor.getString(cursor.getColumnIndex("toImgLink"));
				temp.fromFname = cursor.getString(cursor.getColumnIndex("fromFname"));
				temp.fromLname = cursor.getString(cursor.getColumnIndex("fromLname"));
				temp.fromImgLink = cursor.getString(cursor.getColumnIndex("fromImgLink"));
				temp.toId = cursor.getString(cursor.getColumnIndex("toId"));
				temp.fromId = cursor.getString(cursor.getColumnIndex("fromId"));
				System.out.println("--getAllEventUsers ToFname: " + temp.toFname);
				System.out.println("--getAllEventUsers fromId: " + temp.fromId);
				System.out.println("--getAllEventUsers toId: " + temp.toId);
				arrlstTemp.add(temp);
			} while (cursor.moveToNext());
			close();
		} else {
			close();
			arrlstTemp = null;
		}
		cursor.close();
		return arrlstTemp;
	}

	/**
	 * Each loop pass overwrites user_from, so the result comes from the last row the cursor
	 * returns, and the query sets no order; with no rows it returns null.
	 */
	public String getSelectedFromIDForEvent(String eventID) {
		String user_from = null;
		open();
		String query1 = "select user_from from event_users where event_id=?";
		Cursor cursor = sqLiteDatabase.rawQuery(query1, new String[] { String.valueOf(eventID) });
		if (cursor.moveToFirst()) {
			do {
				user_from = cursor.getString(cursor.getColumnIndex("user_from"));
			} while (cursor.moveToNext());
			close();
		} else {
			close();
		}
		cursor.close();
		return user_from;
	}

	public void deletConversation(int msgId) {
		open();
		// The int is spliced into a quoted literal, for example 42 gives msgId ='42'; an int can
		// only contribute digits and a minus sign.
		String query = "delete from conversations where msgId =" + "'" + msgId + "'";
		sqLiteDatabase.execSQL(query);
		close();
	}

	/**
	 * Returns one row per contact with the other party's details, or null when the user has no
	 * messages.
	 */
	public ArrayList<ConversationsModel> getAllConversations(String loginUserId) {
		open();
		ArrayList<ConversationsModel> arrlstTemp = new ArrayList<ConversationsModel>();
		// The first half takes messages the user sent and joins the recipient; the second takes
		// messages the user received and joins the sender. So user_id, fname and lname always
		// describe the other party. Grouping by user_id then leaves one row per contact.
		String query1 = "select * from ("
				+ "SELECT * FROM (SELECT `messages`.*,`fname`,`lname`, user_id, img_link FROM `messages` JOIN `users` ON `users`.`user_id`=`messages`.`user_to`"
				+ " WHERE `user_from`=?"
				+ " AND (is_deleted=0 OR is_deleted !=1) ORDER BY id DESC )f UNION"
				+ " SELECT * FROM (SELECT `messages`.*,`fname`,`lname`, user_id,img_link FROM `messages` JOIN `users` "
				+ "ON `users`.`user_id`=`messages`.`user_from` WHERE `user_to`=?"
				+ " AND (is_deleted=0 OR is_deleted !=1) ORDER BY id DESC)c ) r1  group by user_id order by id desc";
		// Both placeholders receive the same login id, one for the sent half and one for the
		// received half.
		Cursor cursor = sqLiteDatabase.rawQuery(query1,
				new String[] { String.valueOf(loginUserId), String.valueOf(loginUserId) });
		if (cursor.moveToFirst()) {
			do {
				ConversationsModel temp = new ConversationsModel();
				// Because of the union, fromID and the name fields always hold the contact, even
				// when the login user sent the message shown.
				temp.fromID = cursor.getString(cursor.getColumnIndex("user_id"));
				temp.fromFname = cursor.getString(cursor.getColumnIndex("fname"));
				temp.fromLname = cursor.getString(cursor.getColumnIndex("lname"));
				temp.fromImgLink = cursor.getString(cursor.getColumnIndex("img_link"));
				temp.msg = cursor.getString(cursor.getColumnIndex("msg"));
				temp.dateTime = cursor.getString(cursor.getColumnIndex("date_time"));
				temp.isRead = cursor.getString(cursor.getColumnIndex("is_read"));
				temp.isSent = cursor.getString(cursor.getColumnIndex("is_sent"));
				temp.isUrl = cursor.getString(cursor.getColumnIndex("is_url"));
				temp.isImage = cursor.getString(cursor.getColumnIndex("is_image"));
				temp.isDeleted = cursor.getString(cursor.getColumnIndex("is_deleted"));
				arrlstTemp.add(temp);
			} while (cursor.moveToNext());
			close();
		} else {
			close();
			arrlstTemp = null;
		}
		cursor.close();
		return arrlstTemp;
	}

	/**
	 * isloggedIn is stored in the flag column, which getAllUsers later reads into both flag and
	 * isLoggedIn.
	 */
	public void insertUsers(String id, String fname, String lname, String username, String email, String statusUser,
			String imgLink, String isloggedIn, String mood, String paymentInfo) {
		open();
		String query = "insert into users(user_id, fname, lname, username, email, "
				+ "status_user,img_link,flag,mood, payment_info) values(" + "?,?,?,?,?,?,?,?,?,?)";
		sqLiteDatabase.execSQL(query,
				new Object[] { String.valueOf(id), String.valueOf(fname), String.valueOf(lname),
						String.valueOf(username), String.valueOf(email), String.valueOf(statusUser),
						String.valueOf(imgLink), String.valueOf(isloggedIn), String.valueOf(mood),
						String.valueOf(paymentInfo) });
		close();
	}

	public void deletUsers(String myID) {
		open();
		// Keeps only the row whose user_id equals myID and deletes every other user.
		String query = "delete from users where user_id !=?";
		sqLiteDatabase.execSQL(query, new Object[] { String.valueOf(myID) });
		close();
	}

	public void deletAllUsers() {
		open();
		String query = "delete from users";
		sqLiteDatabase.execSQL(query);
		close();
	}

	public void insertMessages(String from_id, String msg, String to_id, String date_time, String isSent, String isread,
			String isImage, String isUrl, String serverMsgId) {
		open();
		// apostrophes in the message are stored as "quataft"
		String query = "insert into messages(user_from, msg, user_to, "
				+ "date_time, is_sent, is_read, is_image, is_url, server_msg_id) values(" + "?,?,?,?,?,?,?,?,?)";
		// msg is not wrapped in String.valueOf, so a null msg throws here before anything is
		// written, unlike the other arguments.
		sqLiteDatabase.execSQL(query,
				new Object[] { String.valueOf(from_id), msg.replace("'", "quataft"), String.valueOf(to_id),
						String.valueOf(date_time), String.valueOf(isSent), String.valueOf(isread),
						String.valueOf(isImage), String.valueOf(isUrl), String.valueOf(serverMsgId) });
		close();
	}

	/**
	 * Meant to run right after insertMessages: with ids that increase, the largest id is the row
	 * just added.
	 */
	public int getLastInsertedID() {
		open();
		Cursor cur = sqLiteDatabase.rawQuery("SELECT MAX(id) FROM messages", null);
		// An aggregate without GROUP BY always returns exactly one row, so moveToFirst is not
		// checked.
		cur.moveToFirst();
		int ID = cur.getInt(0);
		cur.close();
		close();
		return ID;
	}

	/**
	 * Returns true when user_id already has a row in first_login_check, which insertFirstLoginUser
	 * adds; false otherwise.
	 */
	public boolean checkFirstLogin(String user_id) {
		open();
		boolean temp;
		String MY_QUERY = "SELECT * FROM first_login_check where user_id=?";
		Cursor cur = sqLiteDatabase.rawQuery(MY_QUERY, new String[] { String.valueOf(user_id) });
		if (cur.moveToFirst()) {
			cur.close();
			close();
			temp = true;

		} else {
			cur.close();
			close();
			temp = false;
		}
		return temp;

	}

	public void insertFirstLoginUser(String user_id) {
		open();
		String query = "insert into first_login_check (user_id) " + "values(" + "?)";
		sqLiteDatabase.execSQL(query, new Object[] { String.valueOf(user_id) });
		close();
	}

	/**
	 * returnID is the local messages.id, for example the value from getLastInsertedID; the row is
	 * marked sent and given the server's id and time.
	 */
	public void updateMessages(String date_time, String returnID, String serverMsgId) {
		open();
		String query = "update messages set date_time=?, is_sent=1, server_msg_id=?" + " where id=?";
		sqLiteDatabase.execSQL(query,
				new Object[] { String.valueOf(date_time), String.valueOf(serverMsgId), String.valueOf(returnID) });
		close();
	}

	public void updateImageUrlToPathINMessages(String path, String returnID) {
		open();
		// Overwrites the message text with a local path; the apostrophe encoding from
		// insertMessages is not applied here.
		String query = "update messages set msg=? where id=?";
		sqLiteDatabase.execSQL(query, new Object[] { String.valueOf(path), String.valueOf(returnID) });
		close();
	}

	public void deletMessages(int id) {
		open();
		// Same quoted-int splice as deletConversation, for example 7 gives id ='7'.
		String query = "delete from messages where id =" + "'" + id + "'";
		sqLiteDatabase.execSQL(query);
		close();
	}

	public void deletAllMessages() {
		open();
		String query = "delete from messages";
		sqLiteDatabase.execSQL(query);
		close();
	}

	public void makeMsgsRead(String userID) {
		open();
		// Marks every message from userID as read, whichever user it was sent to.
		String query = "update messages set is_read=1 where user_from=?";
		sqLiteDatabase.execSQL(query, new Object[] { String.valueOf(userID) });
		close();

	}

	public void deleteOneMessage(String id) {
		open();
		// Removes the row itself, whereas makeIsDeleteToOne only flags it.
		String query = "delete from messages where id=?";
		sqLiteDatabase.execSQL(query, new Object[] { String.valueOf(id) });
		close();
	}

	public void makeIsDeleteToOne(String id) {
		open();
		// A flagged row disappears from getAllConversations and getAllMessages and starts
		// appearing in getAllIDs.
		String query = "update messages set is_deleted=1 where id=?";
		sqLiteDatabase.execSQL(query, new Object[] { String.valueOf(id) });
		close();
	}

	/**
	 * Returns both directions of one chat or null; the query sets no order, and inner joins drop
	 * messages whose sender or recipient has no users row.
	 */
	public ArrayList<ChatModel> getAllMessages(String user_from, String user_to) {
		open();
		ArrayList<ChatModel> arrlstTemp = new ArrayList<ChatModel>();
		String query = "SELECT m2.user_id AS from_id,m2.fname AS from_fname,m2.lname AS from_lname,m2.img_link AS from_img_link,"
				+ "messages.msg, messages.is_image, messages.is_url,messages.id,messages.server_msg_id, m3.user_id AS to_id,m3.fname"
				+ " AS to_fname,m3.lname AS to_lname, m3.img_link AS to_img_link,messages.date_time, messages.is_read, messages.is_sent FROM messages"
				+ " Inner JOIN users m3 ON messages.user_to=m3.user_id INNER JOIN users m2"
				+ " ON messages.user_from=m2.user_id WHERE (messages.is_deleted=0 OR messages.is_deleted !=1) AND "
				+ "((messages.user_from=? AND messages.user_to=?) OR"
				+ "(messages.user_from=? AND messages.user_to=?)) ";
		// Placeholder order is from, to, to, from, matching the two direction tests in the WHERE
		// clause.
		Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] { String.valueOf(user_from),
				String.valueOf(user_to), String.valueOf(user_to), String.valueOf(user_from) });
		if (cursor.moveToFirst()) {
			do {
				ChatModel temp = new ChatModel();
				temp.fromID = cursor.getString(cursor.getColumnIndex("from_id"));
				temp.fromFname = cursor.getString(cursor.getColumnIndex("from_fname"));
				temp.fromLname = cursor.getString(cursor.getColumnIndex("from_lname"));
				temp.fromImgLink = cursor.getString(cursor.getColumnIndex("from_img_link"));
				temp.msg = cursor.getString(cursor.getColumnIndex("msg"));
				temp.toID = cursor.getString(cursor.getColumnIndex("to_id"));
				temp.toFname = cursor.getString(cursor.getColumnIndex("to_fname"));
				temp.toLname = cursor.getString(cursor.getColumnIndex("to_lname"));
				temp.toImgLink = cursor.getString(cursor.getColumnIndex("to_img_link"));
				temp.dateTime = cursor.getString(cursor.getColumnIndex("date_time"));
				temp.isSent = cursor.getString(cursor.getColumnIndex("is_sent"));
				temp.isRead = cursor.getString(cursor.getColumnIndex("is_read"));
				temp.isImage = cursor.getString(cursor.getColumnIndex("is_image"));
				temp.isUrl = cursor.getString(cursor.getColumnIndex("is_url"));
				// msgId is the local row id, the value updateMessages and deleteOneMessage take.
				temp.msgId = cursor.getString(cursor.getColumnIndex("id"));
				temp.serverMsgId = cursor.getString(cursor.getColumnIndex("server_msg_id"));
				// Undoes the substitution made by insertMessages, turning every "quataft" back
				// into an apostrophe.
				temp.msg = temp.msg.replace("quataft", "'");
				arrlstTemp.add(temp);
			} while (cursor.moveToNext());
			close();
		} else {
			close();
			arrlstTemp = null;
		}
		cursor.close();
		return arrlstTemp;
	}

	public ArrayList<ChatModel> getAllNotSentMessages() {
		open();
		ArrayList<ChatModel> arrlstTemp = new ArrayList<ChatModel>();
		// Selects rows inserted with isSent "0" that updateMessages has not yet marked with
		// is_sent=1.
		String query = "select * from messages where is_sent=0";
		Cursor cursor = sqLiteDatabase.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				ChatModel temp = new ChatModel();
				// Only ids, text and type flags are filled; names, images and dates stay unset in
				// these models.
				temp.msgId = cursor.getString(cursor.getColumnIndex("id"));
				temp.toID = cursor.getString(cursor.getColumnIndex("user_to"));
				temp.fromID = cursor.getString(cursor.getColumnIndex("user_from"));
				temp.msg = cursor.getString(cursor.getColumnIndex("msg"));
				temp.isImage = cursor.getString(cursor.getColumnIndex("is_image"));
				temp.isUrl = cursor.getString(cursor.getColumnIndex("is_url"));
				arrlstTemp.add(temp);
			} while (cursor.moveToNext());
			close();
		} else {
			close();
			arrlstTemp = null;
		}
		cursor.close();
		return arrlstTemp;
	}

	public ArrayList<ServerMsgIDsModel> getAllIDs() {
		open();
		ArrayList<ServerMsgIDsModel> arrlstTemp = new ArrayList<ServerMsgIDsModel>();
		// Pairs each flagged message's local id with its server id; rows removed with
		// deleteOneMessage no longer appear.
		String query = "select server_msg_id, id from messages where is_deleted=1";
		Cursor cursor = sqLiteDatabase.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				ServerMsgIDsModel temp = new ServerMsgIDsModel();
				temp.msgId = cursor.getString(cursor.getColumnIndex("id"));
				temp.serverMsgId = cursor.getString(cursor.getColumnIndex("server_msg_id"));
				arrlstTemp.add(temp);
			} while (cursor.moveToNext());
			close();
		} else {
			close();
			arrlstTemp = null;
		}
		cursor.close();
		return arrlstTemp;
	}

	public ArrayList<UserModel> getAllUsers(String my_id) {
		open();
		ArrayList<UserModel> arrlstTemp = new ArrayList<UserModel>();
		// Leaves out the row for my_id, so the caller's own record is never listed.
		String query = "select * from users where user_id != ?";
		Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] { String.valueOf(my_id) });
		if (cursor.moveToFirst()) {
			do {
				UserModel temp = new UserModel();
				temp.id = cursor.getString(cursor.getColumnIndex("user_id"));
				temp.fName = cursor.getString(cursor.getColumnIndex("fname"));
				temp.lName = cursor.getString(cursor.getColumnIndex("lname"));
				temp.imgLink = cursor.getString(cursor.getColumnIndex("img_link"));
				temp.statusUser = cursor.getString(cursor.getColumnIndex("status_user"));
				temp.email = cursor.getString(cursor.getColumnIndex("email"));
				temp.mood = cursor.getString(cursor.getColumnIndex("mood"));
				temp.flag = cursor.getString(cursor.getColumnIndex("flag"));
				temp.userName = cursor.getString(cursor.getColumnIndex("username"));
				temp.paymentInfo = cursor.getString(cursor.getColumnIndex("payment_info"));
				// Reads the same flag column as flag above, because insertUsers stores isloggedIn
				// there.
				temp.isLoggedIn = cursor.getString(cursor.getColumnIndex("flag"));
				// insertUsers stores mood unchanged, so any comma in a stored mood reads back as
				// an apostrophe, and mood must be non-null.
				temp.mood = temp.mood.replace(",", "'");
				arrlstTemp.add(temp);
			} while (cursor.moveToNext());
			close();
		} else {
			close();
			arrlstTemp = null;
		}
		cursor.close();
		return arrlstTemp;
	}

}

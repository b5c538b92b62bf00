/*
 * Copies a prepackaged SQLite database from the app's assets into the app's databases directory on
 * first use, then reads and writes it. createDatabase must run before the query methods so the
 * asset copy exists and holds the conversations and events tables. Each public data method opens
 * the shared sqLiteDatabase field on entry and closes it before returning, so no connection stays
 * open between calls.
 */
package com.miverix.chat.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miverix.chat.models.EventsModel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CopyOfDatabase {
String DB_PATH = "data/data/com.miverix.chat/databases/";
String DB_NAME="clothingappdb.sqlite";
SQLiteDatabase sqLiteDatabase;
Context activity;

public CopyOfDatabase(Context activity) {
this.activity=activity;
}

public void createDatabase() {
boolean dbexist = false;
try {
dbexist = checkDatabase();
} catch (Exception e) {

e.printStackTrace();

}

if (!dbexist) {

try {
// Opening creates the empty file and its databases directory, giving the FileOutputStream a path
// to write to; closing it first releases the file before the asset bytes overwrite it.
sqLiteDatabase=activity.openOrCreateDatabase(DB_NAME, activity.MODE_PRIVATE, null);
sqLiteDatabase.close();
copyDatabaseTable();
} catch (Exception e) {
e.printStackTrace();
// An empty file left behind would pass checkDatabase on the next run.
activity.deleteDatabase(DB_NAME);

}
}

}

private void copyDatabaseTable() throws IOException {

InputStream myInput = activity.getAssets().open(DB_NAME);

String outFileName = DB_PATH + DB_NAME;

OutputStream myOutput = new FileOutputStream(outFileName);

byte[] buffer = new byte[1024];
int length;
// read returns -1 at end of stream, ending the loop; each pass writes only the bytes actually
// read, so a 2500-byte asset is copied as 1024, 1024 and 452.
while ((length = myInput.read(buffer)) > 0) {
myOutput.write(buffer, 0, length);
}

myOutput.flush();
myOutput.close();
myInput.close();
}

private boolean checkDatabase() {

SQLiteDatabase checkDB = null;

String myPath = DB_PATH + DB_NAME;

try {
checkDB = SQLiteDatabase.openDatabase(myPath, null,
SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
} catch (Exception e) {
// database does't exist yet.
try{
e.printStackTrace();
}catch (Exception e1) {}
}

// checkDB is non-null only when the read-only open succeeded, so the result is true only for a
// file SQLite could open; it is closed at once since only existence is tested.
if (checkDB != null) {

checkDB.close();

}

return checkDB != null ? true : false;
}

public void open(){
sqLiteDatabase=activity.openOrCreateDatabase(DB_NAME, activity.MODE_PRIVATE, null);
}
public void close(){
sqLiteDatabase.close();
}
public void insertConversation(String msgId, String from_id, String from_fname,
String from_lname, String from_img_link, String msg, String to_id,
String to_fname, String to_lname, String to_img_link,
String date_time) {
open();
String query="insert into conversations(msgId, from_id, from_fname, from_lname, from_img_link, msg, to_id,to_fname,to_lname,to_img_link,date_time) " +
"values(?,?,?,?,?,?,?,?,?,?,?)";
// The array fills the eleven placeholders in order, so it must match the column list above.
sqLiteDatabase.execSQL(query, new Object[]{msgId, from_id, from_fname, from_lname, from_img_link,
msg, to_id, to_fname, to_lname, to_img_link, date_time});
close();
}
public ArrayList<EventsModel> getAllEvents() {
open();
ArrayList<EventsModel> arrlstTemp=new ArrayList<EventsModel>();
String query1="select * from events";
Cursor cursor=sqLiteDatabase.rawQuery(query1, null);
if(cursor.moveToFirst()){

do{
EventsModel temp=new EventsModel();
temp.eventID=cursor.getString(cursor.getColumnIndex("id"));
temp.toID=cursor.getString(cursor.getColumnIndex("to_user_id"));
temp.fromID=cursor.getString(cursor.getColumnIndex("from_user_id"));
temp.eventName=cursor.getString(cursor.getColumnIndex("title"));
temp.eventDetails=cursor.getString(cursor.getColumnIndex("details"));
temp.toFname=cursor.getString(cursor.getColumnIndex("to_fname"));
temp.toLname=cursor.getString(cursor.getColumnIndex("to_lname"));
temp.fromFname=cursor.getString(cursor.getColumnIndex("from_fname"));
temp.fromLname=cursor.getString(cursor.getColumnIndex("from_lname"));
temp.startDateTime=cursor.getString(cursor.getColumnIndex("from_date_time"));
temp.endDAteTime=cursor.getString(cursor.getColumnIndex("to_date_time"));
temp.statusUser=cursor.getString(cursor.getColumnIndex("statusUser"));
// Each dot in the title becomes an apostrophe, so "Bob.s party" is returned as "Bob's party".
temp.eventName=temp.eventName.replace(".", "'");
arrlstTemp.add(temp);
}while (cursor.moveToNext());
close();
}else {
close();
// An empty events table yields null rather than an empty list, so callers must check for null.
arrlstTemp=null;
}
cursor.close();
return arrlstTemp;
}
}

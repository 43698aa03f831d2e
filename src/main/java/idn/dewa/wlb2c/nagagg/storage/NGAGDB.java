/*
 * Keeps app data in two separate SQLite files. The per-user notification methods open NGAGDB-1.db
 * through the Context, work on one table per user named by notifTable, and close the file again
 * before returning. The other methods go through SimpleSQLiteOpenHelper on notification.db, which
 * holds a shared notification table plus count, user and fingerprint tables. Queries there hand
 * back open Cursors, while writes close the database themselves. Several of those queries filter
 * by the static userid, so getUser(String) has to be called first to set it.
 */
package idn.dewa.wlb2c.nagagg.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import idn.dewa.wlb2c.nagagg.storage.notification.NotificationDb;

public class NGAGDB {
    public static final int DATABASE_VERSION = 0;
    public static final String DATABASE_NAME = "NGAGDB-1.db";
    /**
     * Handle to NGAGDB-1.db. Each per-user notification method replaces it and closes it before
     * returning.
     */
    private SQLiteDatabase db;
    /**
     * Helper for notification.db; every helper-based method below asks it for a database on each
     * call.
     */
    private SQLiteOpenHelper _openHelper;

    public NGAGDB(Context context) {
        _openHelper = new SimpleSQLiteOpenHelper(context);

    }

    /**
     * Must run before close(), because close() uses dbase, which stays null until this call or the
     * helper's onCreate sets it.
     */
    public void openDatabase(){
        dbase = _openHelper.getWritableDatabase();
    }

    public void close(){
        dbase.close();
    }

    /**
     * Handle to notification.db, set by openDatabase or by the helper's onCreate when the file is
     * first created.
     */
    SQLiteDatabase dbase;

    //NOTIFIKASI

    private static String notifTable(String userId){
        // Wraps the id in backticks and doubles any backtick inside it, so a userId of a`b gives
        // `notif_a``b`. A null userId becomes `notif_null` through String.valueOf.
        return "`notif_" + String.valueOf(userId).replace("`", "``") + "`";
    }

    public void CreateNotifDb(Context ctx, String UserID){
        // A user's table has to be made here before the count, read or insert methods below use
        // it, because none of them create it.
        db = ctx.openOrCreateDatabase(
                DATABASE_NAME, Context.MODE_PRIVATE, null);

        // id is the primary key and messageID is unique, so a repeat of either is rejected; date
        // fills itself with the insertion time.
        String SQL = "CREATE TABLE IF NOT EXISTS " + notifTable(UserID) + " (`id` int(255), `messageID` VARCHAR(255) not null unique ," +
                        "`title` VARCHAR(255),`content` longtext,`isLink` int(2),`LinkURI` longtext, `is_read` int(2)," +
                        "`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "PRIMARY KEY (`id`));";

        db.execSQL(SQL);
        db.close();
    }

    public int CountNotif(Context ctx, String UserID){
        db = ctx.openOrCreateDatabase(
                DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Counts rows still unread: InsertNotif always writes is_read as '0', and readednotif
        // changes it to '1'.
        Cursor cur = db.rawQuery("SELECT count(*) FROM " + notifTable(UserID) + " WHERE `is_read` = '0'",null);
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        db.close();
        return count;
    }

    public int CountAllNotif(Context ctx, String UserID){
        db = ctx.openOrCreateDatabase(
                DATABASE_NAME, Context.MODE_PRIVATE, null);
        // WHERE 1 matches every row, so this counts read and unread rows alike.
        Cursor cur = db.rawQuery("SELECT count(*) FROM " + notifTable(UserID) + " WHERE 1",null);
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        db.close();
        return count;
    }

    public boolean isNotifEmpty(Context ctx, String UserID){
        db = ctx.openOrCreateDatabase(
                DATABASE_NAME, Context.MODE_PRIVATE, null);

        String query = "SELECT count(*) FROM " + notifTable(UserID);
        Cursor mCount= db.rawQuery(query,null);
        mCount.moveToFirst();
        int count= mCount.getInt(0);
        mCount.close();
        db.close();
        // An empty table gives a count of 0 and so returns true.
        if(count <= 0){
            return true;
        }else{
            return false;
        }
    }

    public int getlastidnotif(Context context, String userid){
        db = context.openOrCreateDatabase(
                DATABASE_NAME, Context.MODE_PRIVATE, null);

        // The count is checked first, so an empty table returns 0 without running the second
        // query.
        String query = "SELECT count(*) FROM " + notifTable(userid);
        Cursor mCount= db.rawQuery(query,null);
        mCount.moveToFirst();
        int count= mCount.getInt(0);
        mCount.close();
        if(count > 0){
            // Takes the highest id: with ids 3, 7 and 5 this returns 7.
            query = "SELECT `id` FROM " + notifTable(userid) + " WHERE 1 ORDER BY `id` DESC LIMIT 1;";
            Cursor mCursor = db.rawQuery(query,null);
            mCursor.moveToFirst();

            if (mCursor != null){
                int id = mCursor.getInt(0);
                mCursor.close();
                db.close();
                return id;
            }
        }

        db.close();
        return 0;
    }

    public void InsertNotif(Context ctx, String user, int key, String title,
                              String isi, String isLink, String link, String msgID)
            throws Exception{

        db = ctx.openOrCreateDatabase(
                DATABASE_NAME, Context.MODE_PRIVATE, null);

        // Every value except is_read is bound as a parameter. is_read starts at '0' so the row
        // counts as unread. A key or msgID already in the table breaks the primary-key or unique
        // rule, and execSQL throws an SQLException.
        String sql = "INSERT INTO " + notifTable(user) + " (`id`,`title`, `content`, " +
                        "`isLink`, `LinkURI`, `is_read`, `messageID`) VALUES (?,?,?,?,?,'0',?)";
        db.execSQL(sql, new Object[]{key, title, isi, isLink, link, msgID});
        db.close();
    }

    public List<String[]> readNotif(Context ctx, String userid, int num){
        db = ctx.openOrCreateDatabase(
                DATABASE_NAME, Context.MODE_PRIVATE, null);

        // Returns the newest num rows by descending id; LIMIT 0,num skips none and takes num.
        String query = "SELECT * FROM " + notifTable(userid) +
                " WHERE 1 ORDER BY `id` DESC LIMIT 0,"+num+";";
        Cursor mCursor = db.rawQuery(query,null);
        mCursor.moveToFirst();

        List<String[]> list = new ArrayList<String[]>();


        // move to first row
        mCursor.moveToFirst();

        // On an empty result the cursor is already past the last row, so the list comes back
        // empty.
        while ( !mCursor.isAfterLast() ) {

            // Column 1 (messageID) is skipped. Each array holds id, title, content, isLink, link,
            // is_read and date, with the numbers turned into strings.
            int id = mCursor.getInt(0);
            String title = mCursor.getString(2);
            String content = mCursor.getString(3);
            int isLink = mCursor.getInt(4);
            String link = mCursor.getString(5);
            int is_read = mCursor.getInt(6);
            String date = mCursor.getString(7);
            list.add(new String[]{Integer.toString(id), title, content,
                    Integer.toString(isLink), link, Integer.toString(is_read), date});

            mCursor.moveToNext();

        }
        mCursor.close();
        db.close();

        return list;
    }

    public List<String[]> nextNotif(Context ctx, String userid, int num, int lastid){
        db = ctx.openOrCreateDatabase(
                DATABASE_NAME, Context.MODE_PRIVATE, null);

        // lastid is a row offset, not an id. With lastid 20 and num 10 this skips the 20 newest
        // rows and returns the next 10, so callers pass how many rows they have already shown.
        String query = "SELECT * FROM " + notifTable(userid) +
                " WHERE 1 ORDER BY `id` DESC LIMIT "+lastid+","+num+";";
        Log.d("MIME", query);
        Cursor mCursor = db.rawQuery(query,null);
        mCursor.moveToFirst();

        List<String[]> list = new ArrayList<String[]>();


        // move to first row
        mCursor.moveToFirst();

        while ( !mCursor.isAfterLast() ) {

            int id = mCursor.getInt(0);
            String title = mCursor.getString(2);
            String content = mCursor.getString(3);
            int isLink = mCursor.getInt(4);
            String link = mCursor.getString(5);
            int is_read = mCursor.getInt(6);
            String date = mCursor.getString(7);
            list.add(new String[]{Integer.toString(id), title, content, Integer.toString(isLink), link, Integer.toString(is_read), date});

            mCursor.moveToNext();

        }
        mCursor.close();
        db.close();

        return list;
    }

    public String[] loadnotif(Context ctx, String userid, int messageID){
        db = ctx.openOrCreateDatabase(
                DATABASE_NAME, Context.MODE_PRIVATE, null);

        // Finds the row by its id column, not by messageID. isLink is read as text, so a stored 1
        // comes back as "1".
        String query = "SELECT `title`,`content`,`isLink`,`LinkURI` " +
                "FROM " + notifTable(userid) + " WHERE `id` = " + messageID;
        Cursor mCursor = db.rawQuery(query,null);
        mCursor.moveToFirst();

        String title = mCursor.getString(0);
        String message = mCursor.getString(1);
        String isLink = mCursor.getString(2);
        String linkUri = mCursor.getString(3);
        mCursor.close();
        db.close();
        return new String[]{title,message,isLink,linkUri};
    }

    public void readednotif(Context ctx, String userid, int messageID){
        db = ctx.openOrCreateDatabase(
                DATABASE_NAME, Context.MODE_PRIVATE, null);

        // Marks one row read so CountNotif stops counting it; an id with no row changes nothing.
        String query = "UPDATE " + notifTable(userid) +
                " SET `is_read` = '1' WHERE `id` = "+messageID;

        db.execSQL(query);
        db.close();
    }



    /**
     * Creates notification.db at version 1 with the shared notification table and three
     * bookkeeping tables.
     */
    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {
        SimpleSQLiteOpenHelper(Context context) {
            super(context, "notification.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The notification table's columns come from NotificationDb, and the insert, query and
            // update methods here name those columns directly.
            NotificationDb.onCreate(db);

            db.execSQL("create table count (_id integer primary key autoincrement, " +
                    "count integer, " +
                    "user text)");

            db.execSQL("create table user (_id integer primary key autoincrement, " +
                    "username text)");

            db.execSQL("create table fingerprint (_id integer primary key autoincrement, " +
                    "username text, " +
                    "password text, " +
                    "status text, "+
                    "device text)");

            // The database being created is also kept in dbase.
            dbase = db;
        }

        /**
         * The version is fixed at 1, so this is never called. Table changes in onCreate only reach
         * devices that do not have the file yet.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // No need to do anything here.
        }
    }

    /**
     * Lower-cased user id shared by all instances. getUser(String) sets it, and getData, getCount
     * and getUser() read it.
     */
    static String userid;

    /**
     * Returns rows aimed at the current userid plus rows with an empty target, newest date first.
     * The caller owns the Cursor and must close it.
     */
    public Cursor getData() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        // lower(target) lets a stored target in any case match the lower-cased userid.
        String sql = "SELECT * FROM notification WHERE lower(target) = ? OR target = '' ORDER BY date DESC";
        Log.e("userrrr",String.valueOf(userid));
        return db.rawQuery(sql, new String[]{String.valueOf(userid)});
    }

    public Cursor getCount() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        String sql = "SELECT * FROM count WHERE user = ?";
        return db.rawQuery(sql, new String[]{String.valueOf(userid)});
    }

    public Cursor getCountNull() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        // Matches count rows saved with an empty user name.
        String sql = "SELECT * FROM count WHERE user = ''";
        return db.rawQuery(sql, null);
    }

    public Cursor getUser() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        String sql = "SELECT * FROM user WHERE username = ?";
        return db.rawQuery(sql, new String[]{String.valueOf(userid)});
    }

    public Cursor getAllUser() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        String sql = "SELECT * FROM user";
        return db.rawQuery(sql, null);
    }

    /**
     * Renames columns for callers: body becomes message and imgntf becomes imageurl. When no row
     * has this id, the returned ContentValues is empty rather than null.
     */
    public ContentValues get(long id) {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        ContentValues values = new ContentValues();

        String SQL = "select _id, title, body, imgntf, date " +
                "from notification where _id = ?";
        Cursor c = db.rawQuery(SQL, new String[]{String.valueOf(id)});
        if(c.moveToNext()) {
            values.put("id", c.getLong(0));
            values.put("title", c.getString(1));
            values.put("message", c.getString(2));
            values.put("imageurl", c.getString(3));
            values.put("date", c.getString(4));
        }
        c.close();
        db.close();
        return values;
    }

    public Cursor getUserFingerPrint(String username) {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        String sql = "SELECT * FROM fingerprint WHERE username=?";
        // Lower-casing matches insertFingerprint, which stores names lower-cased; username must
        // not be null.
        return db.rawQuery(sql, new String[]{username.toLowerCase()});
    }

    public long insertFingerprint(String username, String password, String status, String device) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        values.put("username", username.toLowerCase());
        values.put("password", password);
        values.put("status", status);
        values.put("device", device);
        // insert returns the new row id, or -1 if the row could not be written. 0 comes back only
        // when no database is available.
        long id = db.insert("fingerprint", null, values);
        db.close();
        return id;
    }

    public long updateFingerprint(int id, String username, String status) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        Log.e("status",status);
        values.put("status", status);
        // Only the status column changes, and only in the row whose _id and lower-cased username
        // both match. The result is the number of rows updated, 0 when none match.
        long total = db.update("fingerprint", values,
                "_id=? AND username=?", new String[]{String.valueOf(id), username.toLowerCase()});
        db.close();
        return total;
    }

    /**
     * Each argument is stored under the notification column of the same name. isRead is stored as
     * given, so callers choose its starting value.
     */
    public long insertData(String messageId, String target, String title, String body, String webbody, String isLink, String LinkURI,
                     String type, String imgNtf, String NotifMessage, String isRead, String date) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        values.put("messageId", messageId);
        values.put("target", target);
        values.put("title", title);
        values.put("body", body);
        values.put("webbody", webbody);
        values.put("isLink", isLink);
        values.put("LinkURI", LinkURI);
        values.put("type", type);
        values.put("imgNtf", imgNtf);
        values.put("NotifMessage", NotifMessage);
        values.put("isRead", isRead);
        values.put("date", date);
        long id = db.insert("notification", null, values);
        db.close();
        return id;
    }

    public long insertCount(Integer count, String userid) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        // Every call adds a new count row, even for a user who already has one; updateCount is how
        // an existing row gets changed.
        ContentValues values = new ContentValues();
        values.put("count", count);
        // Stored lower-cased so getCount, which filters by the lower-cased userid, finds it.
        values.put("user", userid.toLowerCase());
        long id = db.insert("count", null, values);
        db.close();
        return id;
    }

    public long insertUser(String userid) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        values.put("username", userid.toLowerCase());
        long id = db.insert("user", null, values);
        Log.e("userid", String.valueOf(id));
        db.close();
        return id;
    }

    public long updateCount(long id, long count, String userid) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        // _id is set to the same value used in the WHERE clause, so the row keeps its key.
        values.put("_id", id);
        values.put("count", count);
        values.put("user", userid.toLowerCase());
        long total = db.update("count", values,
                "_id=? AND user=?", new String[]{String.valueOf(id), userid.toLowerCase()});
        db.close();
        return total;
    }

    /**
     * Returns an open Cursor over the row with this _id; the caller closes it.
     */
    public Cursor loadnotification(long id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return null;
        String sql = "SELECT * FROM notification WHERE _id = '"+ id +"'";
        return db.rawQuery(sql, null);
    }

    /**
     * status is written into isRead unchanged, so callers decide which value means read. Returns
     * the number of rows updated.
     */
    public long readnotification(long id, String status) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues initialValues =  new ContentValues();
        initialValues.put("isRead", status);
        long total = db.update("notification", initialValues, "_id = ?", new String[]{String.valueOf(id)});
        db.close();
        return total;
    }

    public long readallnotification(String status) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues initialValues =  new ContentValues();
        initialValues.put("isRead", status);
        // A null WHERE clause updates every notification row, whatever its target.
        long total = db.update("notification", initialValues, null, null);
        db.close();
        return total;
    }

    public void delete(long id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return;

        db.delete("notification", "_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return;

        // Removes every notification row for all targets; the count, user and fingerprint tables
        // are left as they are.
        db.delete("notification", null, null);
        db.close();
    }

    /**
     * Sets the shared userid to the lower-cased user. Call it before getData, getCount or
     * getUser(); until then they match the text "null". A null user throws NullPointerException.
     */
    public static void getUser(String user){
        userid = user.toLowerCase();
    }
}

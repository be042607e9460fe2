/*
 * Stores app data in one SQLite file under the app's data directory, with a USER_INFO table for
 * family members and a NOTICE table for messages. The constructor makes sure the file and both
 * tables exist. After that, each public method opens the file, runs one query or write, and closes
 * it again, so no connection stays open between calls. Rows are turned into UserInfoModel and
 * NoticeModel objects by reading cursor columns by position. Those positions follow the column
 * arrays built in each method.
 */
package tw.com.zalsavia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tw.com.zalsavia.model.NoticeModel;
import tw.com.zalsavia.model.UserInfoModel;
import tw.com.zalsavia.utils.AppContext;

public class SQLManager {
	public static final String COLUMN_ID = "_ID";
	/**
	 * Shared handle that most methods reassign on open and release through close(). The update
	 * methods use a local handle instead. Only one operation should use it at a time, since a
	 * second open would overwrite the first.
	 */
	private SQLiteDatabase mDatabase;
	public static final String ORDER_BY_ASC = "ASC";
	public static final String ORDER_BY_DESC = "DESC";
	public static final String COLUMN_TYPE_TEXT = "TEXT";
	public static final String COLUMN_TYPE_INTEGER = "INTEGER";
	
	/**
	 * Read once when the class loads, so AppContext must already be set up before SQLManager is
	 * first touched.
	 */
	private static final String BASE_PATH = AppContext.getInstance().getApplicationInfo().dataDir;
	
	private static final String DB_FOLDER_PATH = BASE_PATH + "/.zalsavia";
	private static final String DB_FILE_PATH = DB_FOLDER_PATH + "/zalsavia.db";

	private final String TAG = SQLManager.class.getSimpleName();
	
	// Table
	public static final String TABLE_USER_INFO = "USER_INFO";
	public static final String TABLE_NOTICE = "NOTICE";
	
	// Table User Info
	public static final String USER_INFO_COLUMN_UID = "UID";
	public static final String USER_INFO_COLUMN_NAME = "NAME";
	public static final String USER_INFO_COLUMN_BIRTHDAY = "BIRTHDAY";
	public static final String USER_INFO_COLUMN_PHONE = "PHONE";
	public static final String USER_INFO_COLUMN_RELATIONSHIP = "RELATIONSHIP";
	public static final String USER_INFO_COLUMN_ACCOUNT = "ACCOUNT";
	public static final String USER_INFO_COLUMN_UPDATE_FLAG = "UPDATE_FLAG";
	public static final String USER_INFO_COLUMN_ORDER = "USER_ORDER";
	
	// Table Notice
	public static final String NOTICE_COLUMN_ALERT = "ALERT";
	public static final String NOTICE_COLUMN_CONTENT = "CONTENT";
	public static final String NOTICE_COLUMN_TYPE = "TYPE";
	public static final String NOTICE_COLUMN_TIME = "TIME";
	public static final String NOTICE_COLUMN_READ_MSG_FLAG = "READ_MSG_FLAG";
	
	// User Info
	private static final String sqlCreateUserInfo = "CREATE TABLE IF NOT EXISTS USER_INFO (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UID TEXT,NAME TEXT,BIRTHDAY TEXT,PHONE TEXT,RELATIONSHIP INTEGER,ACCOUNT INTEGER,UPDATE_FLAG INTEGER,USER_ORDER INTEGER);";
	
	// Notice
	private static final String sqlCreateNotice = "CREATE TABLE IF NOT EXISTS NOTICE (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ALERT TEXT,CONTENT TEXT,TYPE TEXT,TIME TEXT,READ_MSG_FLAG TEXT);";
	
	public SQLManager() {
		File db = new File(DB_FILE_PATH);

		// A zero-length file counts as missing, so an empty file left by an earlier failed start
		// is set up again.
		if (!db.exists() || db.length() == 0) {
			try {
				// The folder has to exist before createNewFile, which throws IOException if the
				// parent directory is absent.
				new File(DB_FOLDER_PATH).mkdirs();
				new File(DB_FILE_PATH).createNewFile();
				
				// Opening and closing at once makes SQLite write its header into the empty file.
				SQLiteDatabase.openOrCreateDatabase(DB_FILE_PATH, null).close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		updateAllTableAsLatest();
	}

	public void updateAllTableAsLatest() {
		Log.d("AsyncHttpClient", "updateAllTable");
        
		//  check is this table exists, IF NOT, create it!
		if (!isTableExists(TABLE_USER_INFO) || !isTableExists(TABLE_NOTICE) )  {
			Log.d("AsyncHttpClient", "Table not exist, we need to create table");
        	createDataBase();
        }

		close();
		update_database_0_0_1();
	}

	public void createDataBase() {
		// create tables user info and notice
		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		mDatabase.execSQL(sqlCreateUserInfo);
		mDatabase.execSQL(sqlCreateNotice);
		close();
	}

	public void insertUserInfo(UserInfoModel user) {
		Log.v("AsyncHttpClient","insertClinicFavorite");

		// Column positions used below: 0 is _ID and 8 is USER_ORDER.
		String[] total = { COLUMN_ID, USER_INFO_COLUMN_UID,USER_INFO_COLUMN_NAME,USER_INFO_COLUMN_BIRTHDAY,USER_INFO_COLUMN_PHONE,USER_INFO_COLUMN_RELATIONSHIP,USER_INFO_COLUMN_ACCOUNT,USER_INFO_COLUMN_UPDATE_FLAG,USER_INFO_COLUMN_ORDER};

		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		Cursor cursor = mDatabase.query(TABLE_USER_INFO, total, null, null, null, null, null);

		// The new row goes after all existing rows: one past the highest USER_ORDER stored, so a
		// removed row's number isn't given again. The first user gets 1.
		int lastOrder = 1;
		while (cursor.moveToNext()) {
			lastOrder = Math.max(lastOrder, cursor.getInt(8) + 1);
		}
		
		// no default member
		if (cursor.getCount() == 0) {
			// When the table is empty, the first user becomes the main account. This also changes
			// the caller's model object.
			user.main_account = 1;
		}
		cursor.close();
		close();
		
		ContentValues initialValues = new ContentValues();
		// UID is stored upper-cased. SQLite compares TEXT case-sensitively by default, so later
		// lookups by UID need the upper-cased value to match.
		initialValues.put(USER_INFO_COLUMN_UID, user.uid.toUpperCase());
		initialValues.put(USER_INFO_COLUMN_NAME, user.name);
		initialValues.put(USER_INFO_COLUMN_BIRTHDAY, user.birthday);
		initialValues.put(USER_INFO_COLUMN_PHONE, user.phone);
		initialValues.put(USER_INFO_COLUMN_RELATIONSHIP, user.relationship);
		initialValues.put(USER_INFO_COLUMN_ACCOUNT, user.main_account);
		initialValues.put(USER_INFO_COLUMN_UPDATE_FLAG, user.updateFlag);
		initialValues.put(USER_INFO_COLUMN_ORDER, lastOrder);
		
		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		mDatabase.insert(TABLE_USER_INFO, null, initialValues);
		close();
	}
	
	public void insertNoticeData(NoticeModel notice) {
		Log.v("AsyncHttpClient","insertNoticeData");

		ContentValues initialValues = new ContentValues();
		initialValues.put(NOTICE_COLUMN_ALERT, notice.alert);
		initialValues.put(NOTICE_COLUMN_CONTENT, notice.content);
		initialValues.put(NOTICE_COLUMN_TYPE, notice.type);
		initialValues.put(NOTICE_COLUMN_TIME, notice.time);
		// Every new notice starts unread as "0". isHaveUnreadNotice looks for "0", and
		// updateNoticeReadFlag sets it to "1".
		initialValues.put(NOTICE_COLUMN_READ_MSG_FLAG, "0");
		
		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		mDatabase.insert(TABLE_NOTICE, null, initialValues);
		close();
	}

	public void removeUserInfoFromUserNo(String user_no,String user_birth) {
		Log.i("AsyncHttpClient","removeFavoriteClinicFromID");
		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		// Both UID and BIRTHDAY must match. Every row that matches both is deleted.
		mDatabase.delete(TABLE_USER_INFO, USER_INFO_COLUMN_UID + "=? AND " + USER_INFO_COLUMN_BIRTHDAY + "=?", new String[] { String.valueOf(user_no), String.valueOf(user_birth) });
		close();
	}

	public void removeNotice(int i) {
		Log.i("AsyncHttpClient","removeNotice");
		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		mDatabase.delete(TABLE_NOTICE, COLUMN_ID + "='" + i + "'", null);
		close();
	}
		
	/**
	 * Marks each given notice as read, matching its index against _ID; getNoticeList fills index
	 * from _ID. All updates share one connection. If any statement throws, the rest are skipped,
	 * but the finally block still closes the database.
	 */
	public void updateNoticeReadFlag(ArrayList<NoticeModel> notices) {
		Log.i(TAG,"updateNoticeData");   

		SQLiteDatabase db = null;
		try {
            db = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
			for(int i=0;i<notices.size();i++) {
				String updateSQL = String.format("UPDATE %s SET %s='%s' WHERE %s='%s';",TABLE_NOTICE,NOTICE_COLUMN_READ_MSG_FLAG,"1",COLUMN_ID,notices.get(i).index);
				db.execSQL(updateSQL);
			}

		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
            	db.close();
            }
        }

	}

	/**
	 * Overwrites every field except USER_ORDER on all rows whose UID equals user.uid. The values
	 * are bound as parameters, in the same order as the SET list.
	 */
	public void updateUserInfo(UserInfoModel user) {
		
		Log.i(TAG,"updateFavoriteClinicOrder");
		
		SQLiteDatabase db = null;
		try {
            db = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);

			String updateSQL = String.format("UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=? WHERE %s=?;",TABLE_USER_INFO,
					USER_INFO_COLUMN_NAME,
					USER_INFO_COLUMN_BIRTHDAY,
					USER_INFO_COLUMN_PHONE,
					USER_INFO_COLUMN_RELATIONSHIP,
					USER_INFO_COLUMN_ACCOUNT,
					USER_INFO_COLUMN_UPDATE_FLAG,
					USER_INFO_COLUMN_UID);
			
			db.execSQL(updateSQL, new Object[] { user.name, user.birthday, user.phone,
					user.relationship, user.main_account, user.updateFlag, user.uid });
						
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
            	db.close();
            }
        }
		
	}
	
	public void updateUserInfoOrder(ArrayList<UserInfoModel> users) {
		Log.i(TAG,"updateFavoriteClinicOrder");   

		SQLiteDatabase db = null;
		try {
            db = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
			for(int i=0;i<users.size();i++) {
				// Each user's list position becomes its USER_ORDER, starting at 0. For example,
				// the list [B, A] stores B=0 and A=1. getUserList sorts ascending, so it returns B
				// before A.
				String updateSQL = String.format("UPDATE %s SET %s='%s' WHERE %s=?;",TABLE_USER_INFO,USER_INFO_COLUMN_ORDER,i,USER_INFO_COLUMN_UID);
				db.execSQL(updateSQL, new Object[] { users.get(i).uid });
			}

		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
            	db.close();
            }
        }
        
	}
		
	/**
	 * Returns true only if some row matches both uid and name exactly.
	 */
	public boolean isUserExist(String uid,String name) {
		
		String[] total = { COLUMN_ID, USER_INFO_COLUMN_UID,USER_INFO_COLUMN_NAME,USER_INFO_COLUMN_BIRTHDAY,USER_INFO_COLUMN_PHONE,USER_INFO_COLUMN_RELATIONSHIP,USER_INFO_COLUMN_ACCOUNT,USER_INFO_COLUMN_UPDATE_FLAG,USER_INFO_COLUMN_ORDER};
		String sqlWhere = USER_INFO_COLUMN_UID + "=? and " + USER_INFO_COLUMN_NAME + "=?";
		
		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		Cursor cursor = mDatabase.query(TABLE_USER_INFO, total, sqlWhere, new String[] { String.valueOf(uid), String.valueOf(name) }, null, null, null,null);
		boolean isUserExist = false;
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			isUserExist = true;
		}
		cursor.close();
		close();
		return isUserExist;
	}
	
	/**
	 * Loads the first row whose RELATIONSHIP is 1 and passes it back through updateUserInfo. If no
	 * row matches, the model passed on keeps the values UserInfoModel gives a new instance.
	 */
	public void isRelationshipSelfExist() {
		String[] total = { COLUMN_ID, USER_INFO_COLUMN_UID,USER_INFO_COLUMN_NAME,USER_INFO_COLUMN_BIRTHDAY,USER_INFO_COLUMN_PHONE,USER_INFO_COLUMN_RELATIONSHIP,USER_INFO_COLUMN_ACCOUNT,USER_INFO_COLUMN_UPDATE_FLAG,USER_INFO_COLUMN_ORDER};
		String sqlWhere = USER_INFO_COLUMN_RELATIONSHIP + "='" + "1" + "'";
		
		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		Cursor cursor = mDatabase.query(TABLE_USER_INFO, total, sqlWhere, null, null, null, null,null);
		
		UserInfoModel user = new UserInfoModel();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			user.uid = cursor.getString(1);
			user.name = cursor.getString(2);
			user.birthday = cursor.getString(3);
			user.phone = cursor.getString(4);
			user.relationship = cursor.getInt(5);
			user.main_account = cursor.getInt(6);
			user.updateFlag = cursor.getInt(7);
			user.order = cursor.getInt(8); 
		} 
		cursor.close();
		close();
		
		updateUserInfo(user);
	}
	
	public boolean isHaveUnreadNotice() {

		String[] total = { COLUMN_ID, NOTICE_COLUMN_ALERT,NOTICE_COLUMN_CONTENT,NOTICE_COLUMN_TYPE,NOTICE_COLUMN_TIME,NOTICE_COLUMN_READ_MSG_FLAG};
		String sqlWhere = NOTICE_COLUMN_READ_MSG_FLAG + "='" + "0" + "'";
		
		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		Cursor cursor = mDatabase.query(TABLE_NOTICE, total, sqlWhere, null, null, null, null,null);
		boolean isHaveUnreadNotice = false;

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			isHaveUnreadNotice = true;
		} 
		cursor.close();
		close();
		return isHaveUnreadNotice;
	}

	public ArrayList<NoticeModel> getNoticeList() {
		ArrayList<NoticeModel> noticelist = new ArrayList<NoticeModel>();

		String[] total = { COLUMN_ID, NOTICE_COLUMN_ALERT,NOTICE_COLUMN_CONTENT,NOTICE_COLUMN_TYPE,NOTICE_COLUMN_TIME,NOTICE_COLUMN_READ_MSG_FLAG};
		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		// Sorting by _ID descending returns the newest inserted notice first. An empty table gives
		// an empty list.
		Cursor cursor = mDatabase.query(TABLE_NOTICE, total, null, null, null, null, COLUMN_ID + " " + ORDER_BY_DESC);
		
		if (cursor.getCount() > 0) {
			
			cursor.moveToFirst();

			do {
				NoticeModel notice = new NoticeModel();
				
				notice.index = cursor.getInt(0);
				notice.alert = cursor.getString(1);
				notice.content = cursor.getString(2);
				notice.type = cursor.getString(3);
				notice.time = cursor.getString(4);
				notice.readMsgFlag = cursor.getString(5);
				noticelist.add(notice);
			} while (cursor.moveToNext());
		}

		cursor.close();
		close();
		return noticelist;
	}
	
	public ArrayList<UserInfoModel> getUserList() {
		ArrayList<UserInfoModel> UserInfolist = new ArrayList<UserInfoModel>();

		String[] total = { COLUMN_ID, USER_INFO_COLUMN_UID,USER_INFO_COLUMN_NAME,USER_INFO_COLUMN_BIRTHDAY,USER_INFO_COLUMN_PHONE,USER_INFO_COLUMN_RELATIONSHIP,USER_INFO_COLUMN_ACCOUNT,USER_INFO_COLUMN_UPDATE_FLAG,USER_INFO_COLUMN_ORDER};
		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		// Sorted by USER_ORDER ascending, the order that updateUserInfoOrder saves. _ID is read
		// into the cursor but not copied into the model.
		Cursor cursor = mDatabase.query(TABLE_USER_INFO, total, null, null, null, null, USER_INFO_COLUMN_ORDER + " " + ORDER_BY_ASC);
		
		if (cursor.getCount() > 0) {
			
			cursor.moveToFirst();

			do {
				UserInfoModel user = new UserInfoModel();
				user.uid = cursor.getString(1);
				user.name = cursor.getString(2);
				user.birthday = cursor.getString(3);
				user.phone = cursor.getString(4);
				user.relationship = cursor.getInt(5);
				user.main_account = cursor.getInt(6);
				user.updateFlag = cursor.getInt(7);
				user.order = cursor.getInt(8);
				UserInfolist.add(user);
			} while (cursor.moveToNext());
		}

		cursor.close();
		close();
		return UserInfolist;
	}

	private File getDatabase() {
		return new File(DB_FILE_PATH);
	}

	/**
	 * Escapes a string for a quoted SQL literal used in a LIKE pattern with '/' as the escape
	 * character. The '/' character has to be doubled first; otherwise the slashes added in later
	 * steps would be doubled too. For example, it's 50%_a becomes it''s 50/%/_a.
	 */
	public static String sqliteEscape(String keyWord) {
		// SQLite escape character: single quote & test LIKE
		keyWord = keyWord.replace("/", "//");
		keyWord = keyWord.replace("'", "''");

		// Escape LIKE wildcards and brackets
		keyWord = keyWord.replace("[", "/[");
		keyWord = keyWord.replace("]", "/]");
		keyWord = keyWord.replace("%", "/%");
		keyWord = keyWord.replace("_", "/_");
		keyWord = keyWord.replace("&", "/&");
		keyWord = keyWord.replace("(", "/(");
		keyWord = keyWord.replace(")", "/)");
		return keyWord;
	}

	public boolean isTableExists(String tableName) {
		String sql = "";
		boolean isExists = false;

		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		// count(*) always returns exactly one row. The value is 1 when a table with that name is
		// in sqlite_master and 0 when it is not.
		sql = "SELECT count(*) FROM sqlite_master WHERE type='table' and name='" + tableName + "';";
		Cursor cursor = mDatabase.rawQuery(sql, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Checking count parameter
			if (cursor.getInt(0) == 1) {
				isExists = true;
			}
		}
		cursor.close();
		close();
		Log.d("AsyncHttpClient", "Table " + tableName + " exists? " + isExists);
		return isExists;
	}

	public boolean isColumnExists(String colName, String tableName) {
		String sql = "";
		boolean isExists = false;

		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		// The cursor knows the column names even when no row comes back, so this also works on an
		// empty table.
		sql = "SELECT * FROM " + tableName + " LIMIT 0,1;";
		Cursor cursor = mDatabase.rawQuery(sql, null);
		if (cursor.getColumnIndex(colName) < 0) {
			// Column does NOT exist
			isExists = false;
		} else {
			isExists = true;
		}
		cursor.close();
		close();
		Log.d("AsyncHttpClient", "Table " + tableName + " does column:" + colName + " exist? " + isExists);
		return isExists;
	}

	public void addColumnForTable(String colName, String tableName, String dataType) {
		// The SQL is built by joining the arguments as they are given, so colName, tableName and
		// dataType must already be valid SQL identifiers and types.
		String sql = "ALTER TABLE " + tableName + " ADD " + colName + " " + dataType;
		mDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabase(), null);
		mDatabase.execSQL(sql);
		close();
	}

	/**
	 * Only closes the shared mDatabase handle. Local handles opened in the update methods are
	 * closed in their own finally blocks.
	 */
	private void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
	}

	
	private void update_database_0_0_1(){

	}
                            

}

/*
 * Stores the app's local data in one SQLite file through an SQLiteOpenHelper: a user-master
 * record, User rows with signed-in account ids and tokens, brand keywords, and saved profiles from
 * three social services. Each keyword's comma-separated contains text is split into a child table
 * of single terms. Every public method opens the database through the overridden getters, runs
 * queries or ContentValues writes, and maps cursor columns by position onto the cursor-package
 * model classes. Keyword writes chain together: adding or updating a keyword makes it the only
 * selected row and rebuilds its term rows, deleting the selected one passes selection to the
 * newest by modifiedat, and making a Twitter profile primary copies its id, screen name and tokens
 * into User. List readers clear and refill shared list fields, and while onUpgrade runs the
 * getters hand out the database being upgraded.
 */
package com.example.sytetro.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.example.sytetro.cursor.FacebookProfiles;
import com.example.sytetro.cursor.Keyword;
import com.example.sytetro.cursor.KeywordContains;
import com.example.sytetro.cursor.LinkedInProfiles;
import com.example.sytetro.cursor.TwitterProfiles;
import com.example.sytetro.cursor.UserDetails;
import com.example.sytetro.cursor.UserMaster;

import java.util.ArrayList;

/**
 * Readers use SELECT * and read columns by index, so each index in this class depends on the
 * column order written in onCreate; inserting a column in the middle of a CREATE statement shifts
 * every later index.
 */
public class DBHandler extends SQLiteOpenHelper {

	/**
	 * Opening a file with a lower version makes SQLiteOpenHelper call onUpgrade, and onUpgrade
	 * here only rebuilds keyword term rows, so a column or table added to onCreate reaches only
	 * databases created fresh.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "SyteTroDB";

	//user master table
	private static final String TABLE_USER_MASTER = "UserMaster";
	/**
	 * UserId is an AUTOINCREMENT key that no method filters on; Update_UserMaster and
	 * Update_UserMaster_AppUsedCount pass no where clause, so they act on every row of this table.
	 */
	private static final String KEY_USER_MASTER_ID = "UserId";
	private static final String KEY_USER_MASTER_ENCRYPTED_USER_ID = "EncryptedUserId";
	private static final String KEY_USER_MASTER_SOURCE = "Source";
	private static final String KEY_USER_MASTER_APP_USED_COUNT = "AppUsedCount";
	private static final String KEY_USER_MASTER_RATING = "IsRating";
	private static final String KEY_USER_MASTER_APP_VERSION = "AppVersion";

	//user table
	private static final String TABLE_USER = "User";
	/**
	 * Insert_User, Insert_TwUser, Insert_FbUser and the first-account path of
	 * InsertUpdate_TwitterProfiles each add a separate row, while Update_User and the Update_Tw
	 * and Update_Fb methods pass no where clause and change all rows at once; only
	 * Delete_User_ById and Delete_TwitterProfile target single rows, by UserId and by TWUserId.
	 */
	private static final String KEY_USERID = "UserId";
	private static final String KEY_TWUSERID = "TWUserId";
	private static final String KEY_TWSCREENNAME = "TWScreenname";
	private static final String KEY_TWTOKEN = "TWToken";
	private static final String KEY_TWSECRET = "TWTokenSecret";
	private static final String KEY_FBUSERID = "FBUserId";
	private static final String KEY_FBUSERNAME = "FBUsername";
	private static final String KEY_FBTOKEN = "FBToken";
	/**
	 * createdat and modifiedat here, like the date columns of the other tables, hold
	 * java.util.Date.toString() text whatever their declared type.
	 */
	private static final String KEY_USERCREATEDDATE = "createdat";
	private static final String KEY_USERMODIFIEDDATE = "modifiedat";

	//BrandKeywords table
	private static final String TABLE_BRANDKEYWORDS = "BrandKeywords";
	/**
	 * id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns rowids and may hand the
	 * largest one out again after that row is deleted; term rows in BrandKeywordsContains refer to
	 * it only by value.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_KEYWORDNAME = "keyword";
	private static final String KEY_KEYWORDCONTAINS = "contains";
	private static final String KEY_KEYWORDANDCONTAINS = "andcontains";
	private static final String KEY_KEYWORDNOTCONTAINS = "notcontains";
	/**
	 * Holds 0 or 1: Update_IsSelected and Select_Keyword set every row to 0 and then one row to 1,
	 * so at most one keyword is selected after either runs; Add_Keyword inserts without it and
	 * relies on Update_IsSelected to fill it.
	 */
	private static final String KEY_KEYWORDISSELECTED = "isselected";
	private static final String KEY_KEYWORDCREATEDDATE = "createdat";
	private static final String KEY_KEYWORDMODIFIEDDATE = "modifiedat";
	/**
	 * modifiedat holds Date.toString() text ("Mon Dec 07 09:30:00 GMT 2015"), whose text order is by
	 * weekday; this orders it by time, newest first: year (the last four characters), month, then
	 * "dd HH:mm:ss".
	 */
	private static final String KEYWORD_MODIFIED_NEWEST_FIRST = "substr(" + KEY_KEYWORDMODIFIEDDATE + ", -4, 4) DESC, "
			+ "CASE substr(" + KEY_KEYWORDMODIFIEDDATE + ", 5, 3) WHEN 'Jan' THEN 1 WHEN 'Feb' THEN 2 WHEN 'Mar' THEN 3"
			+ " WHEN 'Apr' THEN 4 WHEN 'May' THEN 5 WHEN 'Jun' THEN 6 WHEN 'Jul' THEN 7 WHEN 'Aug' THEN 8 WHEN 'Sep' THEN 9"
			+ " WHEN 'Oct' THEN 10 WHEN 'Nov' THEN 11 WHEN 'Dec' THEN 12 END DESC, "
			+ "substr(" + KEY_KEYWORDMODIFIEDDATE + ", 9, 11) DESC";

	// Twitter Profiles details table

	private static final String TABLE_TWITTERPROFILES = "TwitterProfiles";
	/**
	 * RecordId is the local key that Delete_TwitterProfile deletes by; UserId is the service
	 * account id that lookups, updates and the primary switch match on.
	 */
	private static final String TP_RECORDID = "RecordId";
	private static final String TP_USERID = "UserId";
	private static final String TP_USERNAME = "UserName";
	private static final String TP_SCREENNAME = "ScreenName";
	private static final String TP_TOKEN = "Token";
	private static final String TP_TOKENSECRET = "TokenSecret";
	private static final String TP_LOCATION = "Location";
	private static final String TP_DESCRIPTION = "Description";
	private static final String TP_PROTECTED = "IsProtected";
	private static final String TP_FOLLOWERSCOUNT = "FollowersCount";
	private static final String TP_FRIENDSCOUNT = "FriendsCount";
	private static final String TP_LISTEDSCOUNT = "ListedCount";
	private static final String TP_PROFILECREATEDAT = "ProfileCreatedAt";
	private static final String TP_FAVOURITESCOUNT = "FavouritesCount";
	private static final String TP_VERIFIED = "IsVerified";
	private static final String TP_STATUSCOUNT = "StatusCount";
	private static final String TP_PROFILEIMAGE = "ProfileImage";
	/**
	 * Update_TwitterProfilePrimary sets this to 1 on rows with one UserId and to 0 on other rows
	 * with a non-NULL UserId; a profile inserted without a screen name keeps NULL here.
	 */
	private static final String TP_PRIMARY = "IsPrimary";
	private static final String TP_CREATEDAT = "CreatedAt";
	private static final String TP_MODIFIEDAT = "ModifiedAt";

	// KeywordContains table
	private static final String TABLE_BRANDKEYWORDSCONTAINS = "BrandKeywordsContains";
	/**
	 * keywordid carries a BrandKeywords id with no foreign key, and contains holds one term with
	 * its spaces removed; InsertUpdate_ContainsOfKeyword stores a term at most once per keywordid.
	 */
	private static final String CONTAINS_ID = "id";
	private static final String CONTAINS_KEYWORDID = "keywordid";
	private static final String CONTAINS_KEYWORDCONTAINS = "contains";
	/**
	 * Written only by Update_ContainsOfKeyword, per row id; rebuilding a keyword's terms deletes
	 * and reinserts its rows, so this value and the row ids start over.
	 */
	private static final String CONTAINS_INSTALASTMESSAGEID = "instagramlastmessageid";

	// LinkedIn Profiles details table

	private static final String TABLE_LINKEDINPROFILES = "LinkedInProfiles";
	/**
	 * ProfileId, stored as TEXT, is the match key for InsertUpdate_LinkedInProfiles and
	 * Get_LinkedInProfiles_byId; RecordId is used for deletion.
	 */
	private static final String LP_RECORDID = "RecordId";
	private static final String LP_PROFILEID = "ProfileId";
	private static final String LP_FIRSTNAME = "FirstName";
	private static final String LP_LASTNAME = "LastName";
	private static final String LP_PROFILEIMAGE = "ProfileImage";
	private static final String LP_TOKEN = "Token";
	private static final String LP_TOKENSECRET = "TokenSecret";
	private static final String LP_VERIFIER = "Verifier";
	private static final String LP_CREATEDAT = "CreatedAt";

	// Facebook Profiles details table

	private static final String TABLE_FACEBOOKPROFILES = "FacebookProfiles";
	/**
	 * In this table the record key column is named id and the service user id is userid, stored as
	 * TEXT; readers still map them by position as columns 0 and 1.
	 */
	private static final String FB_RECORDID = "id";
	private static final String FB_USERID = "userid";
	private static final String FB_NAME = "username";
	private static final String FB_TOKEN = "token";
	private static final String FB_TOKENSECRET = "tokensecret";
	private static final String FB_IMAGE = "profileimage";
	private static final String FB_CREATEDAT = "CreatedAt";
	
	/**
	 * Each reader clears one of these fields, refills it and returns the field itself, so every
	 * call hands back the same ArrayList and a later call over the same field empties what an
	 * earlier caller holds; keyword_list serves Get_Keywords, Get_Keyword and Get_SelectedKeyword,
	 * and profile_list serves all three Twitter readers.
	 */
	private final ArrayList<Keyword> keyword_list = new ArrayList<Keyword>();
	private final ArrayList<UserDetails> users_list = new ArrayList<UserDetails>();
	private final ArrayList<TwitterProfiles> profile_list = new ArrayList<TwitterProfiles>();
	private final ArrayList<UserMaster> user_master_list = new ArrayList<UserMaster>();
	private final ArrayList<LinkedInProfiles> li_profile_list = new ArrayList<LinkedInProfiles>();
	private final ArrayList<FacebookProfiles> fb_profile_list = new ArrayList<FacebookProfiles>();
	private final ArrayList<KeywordContains> contains_list = new ArrayList<KeywordContains>();

	/** The database onUpgrade is given, while it runs; SQLiteOpenHelper cannot be reopened then. */
	private SQLiteDatabase upgrading;

	/**
	 * SQLiteOpenHelper opens nothing here; the file is created through onCreate or brought up
	 * through onUpgrade on the first getter call.
	 */
	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Every method in this class takes its database from these two getters, so returning upgrading
	 * lets onUpgrade run InsertUpdate_ContainsOfKeyword on the connection it was handed; when
	 * upgrading is null the helper's normal open path runs.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		return upgrading != null ? upgrading : super.getWritableDatabase();
	}

	/**
	 * Same rule as getWritableDatabase; several writers, such as Update_TwitterProfiles,
	 * Update_TwitterProfilePrimary and InsertUpdate_ContainsOfKeyword, take their handle from this
	 * getter and write through it.
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		return upgrading != null ? upgrading : super.getReadableDatabase();
	}

	/**
	 * Runs once, when the file does not exist yet. SQLite maps declared types by affinity: LONG,
	 * BOOLEAN and DATETIME get NUMERIC and INT gets INTEGER, so Date.toString() text in DATETIME
	 * columns stays text and Boolean values put through ContentValues are stored as 1 or 0.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String CREATE_USER__MASTER_TABLE = "CREATE TABLE " + TABLE_USER_MASTER + "("
				+ KEY_USER_MASTER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_USER_MASTER_ENCRYPTED_USER_ID + " TEXT,"
				+ KEY_USER_MASTER_SOURCE + " TEXT,"
				+ KEY_USER_MASTER_APP_USED_COUNT + " INTEGER,"
				+ KEY_USER_MASTER_RATING + " BOOLEAN,"
				+ KEY_USER_MASTER_APP_VERSION + " TEXT"
				+ ")";

		String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
				+ KEY_USERID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_TWUSERID + " LONG,"
				+ KEY_TWSCREENNAME + " TEXT,"
				+ KEY_TWTOKEN + " TEXT,"
				+ KEY_TWSECRET + " TEXT,"
				+ KEY_FBUSERID + " LONG,"
				+ KEY_FBUSERNAME + " TEXT,"
				+ KEY_FBTOKEN + " TEXT,"
				+ KEY_USERCREATEDDATE + " TEXT,"
				+ KEY_USERMODIFIEDDATE + " DATETIME"
				+ ")";

		String CREATE_BRANDKEYWORDS_TABLE = "CREATE TABLE " + TABLE_BRANDKEYWORDS + "("
				+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_KEYWORDNAME + " TEXT,"
				+ KEY_KEYWORDCONTAINS + " TEXT,"
				+ KEY_KEYWORDANDCONTAINS + " TEXT,"
				+ KEY_KEYWORDNOTCONTAINS + " TEXT,"
				+ KEY_KEYWORDISSELECTED + " INTEGER,"
				+ KEY_KEYWORDCREATEDDATE + " DATETIME,"
				+ KEY_KEYWORDMODIFIEDDATE + " DATETIME"
				+ ")";
		
		String CREATE_TWITTERPROFILES_TABLE = "CREATE TABLE " + TABLE_TWITTERPROFILES + "("
				+ TP_RECORDID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ TP_USERID + " LONG,"
				+ TP_USERNAME + " TEXT,"
				+ TP_SCREENNAME + " TEXT,"
				+ TP_TOKEN + " TEXT,"
				+ TP_TOKENSECRET + " TEXT,"
				+ TP_LOCATION + " TEXT,"
				+ TP_DESCRIPTION + " TEXT,"
				+ TP_PROTECTED + " BOOLEAN,"
				+ TP_FOLLOWERSCOUNT + " INT,"
				+ TP_FRIENDSCOUNT + " INT,"
				+ TP_LISTEDSCOUNT + " INT,"
				+ TP_PROFILECREATEDAT + " DATETIME,"
				+ TP_FAVOURITESCOUNT + " INT,"
				+ TP_VERIFIED + " BOOLEAN,"
				+ TP_STATUSCOUNT + " INT,"
				+ TP_PROFILEIMAGE + " TEXT,"
				+ TP_PRIMARY + " BOOLEAN,"
				+ TP_CREATEDAT + " DATETIME,"
				+ TP_MODIFIEDAT + " DATETIME"
				+ ")";
		
		String CREATE_LINKEDINPROFILES_TABLE = "CREATE TABLE " + TABLE_LINKEDINPROFILES + "("
				+ LP_RECORDID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ LP_PROFILEID + " TEXT,"
				+ LP_FIRSTNAME + " TEXT,"
				+ LP_LASTNAME + " TEXT,"
				+ LP_PROFILEIMAGE + " TEXT,"
				+ LP_TOKEN + " TEXT,"
				+ LP_TOKENSECRET + " TEXT,"
				+ LP_VERIFIER + " TEXT,"
				+ LP_CREATEDAT + " DATETIME"
				+ ")";
		
		String CREATE_FACEBOOKPROFILES_TABLE = "CREATE TABLE " + TABLE_FACEBOOKPROFILES + "("
				+ FB_RECORDID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ FB_USERID + " TEXT,"
				+ FB_NAME + " TEXT,"
				+ FB_TOKEN + " TEXT,"
				+ FB_TOKENSECRET + " TEXT,"
				+ FB_IMAGE + " TEXT,"
				+ FB_CREATEDAT + " DATETIME"
				+ ")";
		
		// There is no unique constraint on keywordid and contains; the per-keyword duplicate check
		// is done in InsertUpdate_ContainsOfKeyword.
		String CREATE_KEYWORDCONTAINS_TABLE = "CREATE TABLE " + TABLE_BRANDKEYWORDSCONTAINS + "("
				+ CONTAINS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ CONTAINS_KEYWORDID + " INTEGER,"
				+ CONTAINS_KEYWORDCONTAINS + " TEXT,"
				+ CONTAINS_INSTALASTMESSAGEID + " TEXT"
				+ ")";

		// The seven tables have no foreign keys between them, so the order of these statements
		// carries no dependency.
		db.execSQL(CREATE_USER__MASTER_TABLE);
		db.execSQL(CREATE_USER_TABLE);
		db.execSQL(CREATE_BRANDKEYWORDS_TABLE);
		db.execSQL(CREATE_TWITTERPROFILES_TABLE);
		db.execSQL(CREATE_LINKEDINPROFILES_TABLE);
		db.execSQL(CREATE_FACEBOOKPROFILES_TABLE);
		db.execSQL(CREATE_KEYWORDCONTAINS_TABLE);

	}

	// Upgrading database: rebuild the contains rows of every keyword
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs the same pass whatever oldVersion and newVersion are, and changes no table layout.
		// Each keyword's id (column 0) and contains (column 2) go to InsertUpdate_ContainsOfKeyword,
		// which rebuilds its BrandKeywordsContains rows; the selection and modifiedat stay as they
		// are. The helper's getters hand out db meanwhile.
		upgrading = db;
		Cursor cursor = null;
		try {
			// modifiedat holds Date.toString() text, so this ORDER BY is a text order; the pass
			// does not depend on it.
			String selectQuery = "SELECT * FROM " + TABLE_BRANDKEYWORDS + " ORDER BY " + KEY_KEYWORDMODIFIEDDATE + " DESC";
			cursor = db.rawQuery(selectQuery, null);
			// looping through all rows
			if (cursor.moveToFirst()) {
				do {
					// Rebuilding through InsertUpdate_ContainsOfKeyword replaces every existing
					// term row of the keyword, so each row gets a new id and loses its stored last
					// message id.
					InsertUpdate_ContainsOfKeyword(cursor.getInt(0), cursor.getString(2));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Log.e("update contains", e + "");
		}
		// Reached after the catch as well, so a failed pass still returns the getters to the
		// helper's own open path.
		upgrading = null;

		cursor.close();

	}
	
	/**
	 * Reads every UserMaster row by column position into user_master_list, the field refilled on
	 * each call.
	 */
	public ArrayList<UserMaster> Get_UserMaster() {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;

		try {

			user_master_list.clear();
			String selectQuery = "SELECT * FROM " + TABLE_USER_MASTER;
			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					UserMaster users = new UserMaster();
					users.setUserMasterId(cursor.getInt(0));
					users.setUserMasterEncryptedUserId(cursor.getString(1));
					users.setUserMasterSource(cursor.getString(2));
					users.setUserMasterAppUsedCount(cursor.getInt(3));
					// IsRating reads back as the text "0" or "1" because Insert_UserMater and
					// Update_UserMaster store the Boolean false, kept as 0; only "1" sets true.
					if(cursor.getString(4).equals("1")){
						users.setUserMasterRating(true);	
					}else{
						users.setUserMasterRating(false);
					}					
					users.setUserMasterAppVersion(cursor.getString(5));
					user_master_list.add(users);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Log.e("all_usermaster", "" + e);
		}
		cursor.close();
		db.close();
		return user_master_list;
	}

	// Adding new Usermaster
	public void Insert_UserMater(String EncryptedUserId) {
		// Adds a row with the given id, AppUsedCount 1 and IsRating false; Source and AppVersion
		// stay NULL until Update_UserMaster_AppUsedCount writes a version.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_USER_MASTER_ENCRYPTED_USER_ID, EncryptedUserId);
		values.put(KEY_USER_MASTER_APP_USED_COUNT, 1);
		values.put(KEY_USER_MASTER_RATING, false);

		// Inserting Row
		db.insert(TABLE_USER_MASTER, null, values);
		db.close(); // Closing database connection
	}

	// Update single Usermaster
	public int Update_UserMaster(String EncryptedUserId) {
		// Unlike Insert_UserMater this adds nothing: it resets id, count and rating on every
		// existing UserMaster row and returns how many rows changed, which is 0 on an empty table.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_USER_MASTER_ENCRYPTED_USER_ID, EncryptedUserId);
		values.put(KEY_USER_MASTER_APP_USED_COUNT,1);
		values.put(KEY_USER_MASTER_RATING, false);

		// update row
		return db.update(TABLE_USER_MASTER, values, null, null);

	}
	
	// Update single UserAppUsedCount and new Appversion
	public int Update_UserMaster_AppUsedCount(int AppUsedCount,String AppVersion) {
		// Sets the count and version on every UserMaster row, leaving id and rating as they are,
		// and returns the number of rows changed.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_USER_MASTER_APP_USED_COUNT,AppUsedCount);
		values.put(KEY_USER_MASTER_APP_VERSION, AppVersion);
		

		// update row
		return db.update(TABLE_USER_MASTER, values, null, null);

	}

	// Adding new user
	public void Insert_User(UserDetails ud) {
		// Adds a User row from the UserDetails id and tokens plus the current time as createdat;
		// screen name and the Facebook columns stay NULL.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TWUSERID, ud.getTWUserId()); // TWUserId
		values.put(KEY_TWTOKEN, ud.getTWToken()); // TWToken
		values.put(KEY_TWSECRET, ud.getTWTokenSecret()); // TWTokenSecret
		values.put(KEY_USERCREATEDDATE, java.util.Calendar.getInstance().getTime().toString()); // Created date

		// Inserting Row
		db.insert(TABLE_USER, null, values);
		db.close(); // Closing database connection
	}

	// Adding Twitter User
	public void Insert_TwUser(Long TWUserId, String ScreenName, String TWToken,
			String TWTokenSecret) {
		// Adds a new User row on each call, with no lookup for an existing row with the same
		// TWUserId.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TWUSERID, TWUserId); // TWUserId
		values.put(KEY_TWSCREENNAME, ScreenName); // TWScreenName
		values.put(KEY_TWTOKEN, TWToken); // TWToken
		values.put(KEY_TWSECRET, TWTokenSecret); // TWTokenSecret
		values.put(KEY_USERCREATEDDATE, java.util.Calendar.getInstance().getTime().toString()); // Created date

		// Inserting Row
		db.insert(TABLE_USER, null, values);
		db.close(); // Closing database connection
	}

	// Get All Twitter Profiles
	public ArrayList<TwitterProfiles> Get_TwitterProfiles() {
		// Returns profile_list with every profile, mapped from columns 0 to 17 in onCreate order;
		// CreatedAt and ModifiedAt, columns 18 and 19, are not read.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {

			profile_list.clear();
			// Primary profile first, then the rest by RecordId newest first, since AUTOINCREMENT
			// ids only grow; NULL IsPrimary sorts after 0 in DESC order. Example: RecordIds 1, 2
			// and 3 with 2 primary come back as 2, 3, 1.
			String selectQuery = "SELECT * FROM " + TABLE_TWITTERPROFILES + " order by " 
					+ TP_PRIMARY + " DESC, " + TP_RECORDID + " DESC";
			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					TwitterProfiles profiles = new TwitterProfiles();
					profiles.setRecordId(Integer.parseInt(cursor.getString(0)));
					profiles.setTWUserId(cursor.getLong(1));
					profiles.setUserName(cursor.getString(2));
					profiles.setScreenName(cursor.getString(3));
					profiles.setTWToken(cursor.getString(4));
					profiles.setTWTokenSecret(cursor.getString(5));
					profiles.setLocation(cursor.getString(6));
					profiles.setDescription(cursor.getString(7));
					// Booleans come back as the text "1" or "0". A profile saved without its
					// screen name has NULL flags and counts, read as false and 0.
					if ("1".equals(cursor.getString(8))) {
						profiles.setIsProtected(true);
					} else {
						profiles.setIsProtected(false);
					}
					profiles.setFollowersCount(cursor.getInt(9));
					profiles.setFriendsCount(cursor.getInt(10));
					profiles.setListedCount(cursor.getInt(11));
					profiles.setProfileCreatedAt(cursor.getString(12));
					profiles.setFavouritesCount(cursor.getInt(13));
					if ("1".equals(cursor.getString(14))) {
						profiles.setIsVerified(true);
					} else {
						profiles.setIsVerified(false);
					}
					profiles.setStatusCount(cursor.getInt(15));
					profiles.setProfileImage(cursor.getString(16));
					if ("1".equals(cursor.getString(17))) {
						profiles.setIsPrimary(true);
					} else {
						profiles.setIsPrimary(false);
					}
					profile_list.add(profiles);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Log.e("all_profiles", "" + e);
		}
		cursor.close();
		db.close();
		return profile_list;
	}

	// Get Single Profile Record - By UserId
	public ArrayList<TwitterProfiles> Get_TwitterProfiles_byId(
			String TwiiterUserId) {
		// Matches by service user id and keeps only the first matching row, so the list holds zero
		// or one profile.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {

			profile_list.clear();
			String selectQuery = "SELECT * FROM " + TABLE_TWITTERPROFILES
					+ " where " + TP_USERID + " = ?";
			// The id is bound as text, and SQLite applies UserId's NUMERIC affinity to it before
			// comparing, so "12345" matches a stored 12345.
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(TwiiterUserId) });

			// reading the first matching row
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				TwitterProfiles profiles = new TwitterProfiles();
				profiles.setRecordId(Integer.parseInt(cursor.getString(0)));
				profiles.setTWUserId(cursor.getLong(1));
				profiles.setUserName(cursor.getString(2));
				profiles.setScreenName(cursor.getString(3));
				profiles.setTWToken(cursor.getString(4));
				profiles.setTWTokenSecret(cursor.getString(5));
				profiles.setLocation(cursor.getString(6));
				profiles.setDescription(cursor.getString(7));
				if ("1".equals(cursor.getString(8))) {
					profiles.setIsProtected(true);
				} else {
					profiles.setIsProtected(false);
				}
				profiles.setFollowersCount(cursor.getInt(9));
				profiles.setFriendsCount(cursor.getInt(10));
				profiles.setListedCount(cursor.getInt(11));
				profiles.setProfileCreatedAt(cursor.getString(12));
				profiles.setFavouritesCount(cursor.getInt(13));
				if ("1".equals(cursor.getString(14))) {
					profiles.setIsVerified(true);
				} else {
					profiles.setIsVerified(false);
				}
				profiles.setStatusCount(cursor.getInt(15));
				profiles.setProfileImage(cursor.getString(16));
				if ("1".equals(cursor.getString(17))) {
					profiles.setIsPrimary(true);
				} else {
					profiles.setIsPrimary(false);
				}
				profile_list.add(profiles);
			}

		} catch (Exception e) {
			Log.e("Single_profile", "" + e);
		}
		cursor.close();
		db.close();
		return profile_list;
	}

	// Get Primary Twitter Profile Record
	public ArrayList<TwitterProfiles> Get_TwitterProfile_Primary() {

		// Returns zero or one profile; if several rows share the primary UserId, only the first
		// row the cursor yields is kept.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {
			profile_list.clear();

			// The stored Boolean true is 1, so this matches rows Update_TwitterProfilePrimary
			// marked; rows holding 0 or NULL are skipped.
			String selectQuery = "SELECT * FROM " + TABLE_TWITTERPROFILES
					+ " where " + TP_PRIMARY + " = 1";
			cursor = db.rawQuery(selectQuery, null);

			// reading the first matching row
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();

				TwitterProfiles profiles = new TwitterProfiles();
				profiles.setRecordId(Integer.parseInt(cursor.getString(0)));
				profiles.setTWUserId(cursor.getLong(1));
				profiles.setUserName(cursor.getString(2));
				profiles.setScreenName(cursor.getString(3));
				profiles.setTWToken(cursor.getString(4));
				profiles.setTWTokenSecret(cursor.getString(5));
				profiles.setLocation(cursor.getString(6));
				profiles.setDescription(cursor.getString(7));
				if ("1".equals(cursor.getString(8))) {
					profiles.setIsProtected(true);
				} else {
					profiles.setIsProtected(false);
				}
				profiles.setFollowersCount(cursor.getInt(9));
				profiles.setFriendsCount(cursor.getInt(10));
				profiles.setListedCount(cursor.getInt(11));
				profiles.setProfileCreatedAt(cursor.getString(12));
				profiles.setFavouritesCount(cursor.getInt(13));
				if ("1".equals(cursor.getString(14))) {
					profiles.setIsVerified(true);
				} else {
					profiles.setIsVerified(false);
				}
				profiles.setStatusCount(cursor.getInt(15));
				profiles.setProfileImage(cursor.getString(16));
				if ("1".equals(cursor.getString(17))) {
					profiles.setIsPrimary(true);
				} else {
					profiles.setIsPrimary(false);
				}
				profile_list.add(profiles);
			}

		} catch (Exception e) {
			Log.e("Single_profile", "" + e);
		}
		cursor.close();
		db.close();
		return profile_list;
	}

	// Inserting or Updating Twitter Profiles
	public void InsertUpdate_TwitterProfiles(Long TWUserId, String UserName, String ScreenName, String TWToken,
			String TWTokenSecret, String Location, String Description,
			Boolean IsProtected, int FollowersCount, int FriendsCount,
			int ListedCount, String ProfileCreatedAt, int FavouritesCount,
			Boolean IsVerified, int StatusCount, String ProfileImage) {

		// Inserts a new profile or refreshes the existing one with this TWUserId; the id is
		// concatenated into this SQL as a number, while the update below binds it as text.
		String countQuery = "SELECT * FROM " + TABLE_TWITTERPROFILES
				+ " where " + TP_USERID + " = " + TWUserId;
		// Counted before any insert, so countuser is the number of User rows that existed on
		// entry.
		String countQueryuser = "SELECT * FROM " + TABLE_USER;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursoruser = db.rawQuery(countQueryuser, null);
		int countuser = cursoruser.getCount();
		cursoruser.close();

		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		// No profile with this TWUserId yet: the profile is inserted, and the User row prepared
		// here is written only when User was empty on entry.
		if (count == 0) {
			// insert new row
			ContentValues valuesuser = new ContentValues();
			valuesuser.put(KEY_TWUSERID, TWUserId); // TWUserId
			valuesuser.put(KEY_TWSCREENNAME, ScreenName); // TWScreenName
			valuesuser.put(KEY_TWTOKEN, TWToken); // TWToken
			valuesuser.put(KEY_TWSECRET, TWTokenSecret); // TWTokenSecret
			valuesuser.put(KEY_USERCREATEDDATE, java.util.Calendar
					.getInstance().getTime().toString()); // Created date
			valuesuser.put(KEY_USERMODIFIEDDATE, java.util.Calendar
					.getInstance().getTime().toString()); // Modified date

			ContentValues values = new ContentValues();

			values.put(TP_USERID, TWUserId);
			values.put(TP_TOKEN, TWToken);
			values.put(TP_TOKENSECRET, TWTokenSecret);
			// With a null or empty ScreenName, only the id, tokens and timestamps are stored and
			// the profile columns stay NULL; the Twitter readers read those as false and 0.
			if (ScreenName != null && !ScreenName.equals("")) {
				values.put(TP_USERNAME, UserName);
				values.put(TP_SCREENNAME, ScreenName);
				values.put(TP_LOCATION, Location);
				values.put(TP_DESCRIPTION, Description);
				values.put(TP_PROTECTED, IsProtected);
				values.put(TP_FOLLOWERSCOUNT, FollowersCount);
				values.put(TP_FRIENDSCOUNT, FriendsCount);
				values.put(TP_LISTEDSCOUNT, ListedCount);
				values.put(TP_PROFILECREATEDAT, ProfileCreatedAt);
				values.put(TP_FAVOURITESCOUNT, FavouritesCount);
				values.put(TP_VERIFIED, IsVerified);
				values.put(TP_STATUSCOUNT, StatusCount);
				values.put(TP_PROFILEIMAGE, ProfileImage);
				// New profiles with a screen name start as not primary; without one, IsPrimary
				// stays NULL and sorts after 0 in Get_TwitterProfiles.
				values.put(TP_PRIMARY, false);
			}
			values.put(TP_CREATEDAT, java.util.Calendar.getInstance().getTime().toString()); // Created date
			values.put(TP_MODIFIEDAT, java.util.Calendar.getInstance().getTime()
					.toString()); // Modified date

			// Inserting Row
			db.insert(TABLE_TWITTERPROFILES, null, values);

			// The first account saved while User is empty becomes its User row and the primary
			// profile; Update_TwitterProfilePrimary then rewrites every User row from the stored
			// profile and stamps modifiedat.
			if (countuser == 0) {
				db.insert(TABLE_USER, null, valuesuser);
				Update_TwitterProfilePrimary(TWUserId);
			}

		} else {
			// update values

			ContentValues values = new ContentValues();
			// Existing profile: tokens and ModifiedAt are refreshed on each call, the profile
			// details only with a non-empty ScreenName; ScreenName, IsPrimary and the User table
			// are left unchanged.
			values.put(TP_TOKEN, TWToken);
			values.put(TP_TOKENSECRET, TWTokenSecret);
			if (ScreenName != null && !ScreenName.equals("")) {
				values.put(TP_USERNAME, UserName);
				values.put(TP_LOCATION, Location);
				values.put(TP_DESCRIPTION, Description);
				values.put(TP_PROTECTED, IsProtected);
				values.put(TP_FOLLOWERSCOUNT, FollowersCount);
				values.put(TP_FRIENDSCOUNT, FriendsCount);
				values.put(TP_LISTEDSCOUNT, ListedCount);
				values.put(TP_PROFILECREATEDAT, ProfileCreatedAt);
				values.put(TP_FAVOURITESCOUNT, FavouritesCount);
				values.put(TP_VERIFIED, IsVerified);
				values.put(TP_STATUSCOUNT, StatusCount);
				values.put(TP_PROFILEIMAGE, ProfileImage);
			}
			values.put(TP_MODIFIEDAT, java.util.Calendar.getInstance().getTime()
					.toString()); // Modified date

			// Bound as text against the NUMERIC UserId column, which converts it back to a number
			// for the match.
			db.update(TABLE_TWITTERPROFILES, values, TP_USERID + " = ?",
					new String[] { String.valueOf(TWUserId) });

		}

		cursor.close();
		db.close(); // Closing database connection
	}

	// Updating Twitter Profiles Data
	public void Update_TwitterProfiles(Long TWUserId, String UserName,
			String Location, String Description, Boolean IsProtected,
			int FollowersCount, int FriendsCount, int ListedCount,
			String ProfileCreatedAt, int FavouritesCount, Boolean IsVerified,
			int StatusCount, String ProfileImage) {

		// Overwrites every profile detail column on rows with this TWUserId, writing NULL for any
		// null argument, and leaves ScreenName, tokens and IsPrimary alone; getReadableDatabase
		// normally returns the writable handle, and the update goes through it.
		SQLiteDatabase db = this.getReadableDatabase();

		ContentValues values = new ContentValues();

		values.put(TP_USERNAME, UserName);
		values.put(TP_LOCATION, Location);
		values.put(TP_DESCRIPTION, Description);
		values.put(TP_PROTECTED, IsProtected);
		values.put(TP_FOLLOWERSCOUNT, FollowersCount);
		values.put(TP_FRIENDSCOUNT, FriendsCount);
		values.put(TP_LISTEDSCOUNT, ListedCount);
		values.put(TP_PROFILECREATEDAT, ProfileCreatedAt);
		values.put(TP_FAVOURITESCOUNT, FavouritesCount);
		values.put(TP_VERIFIED, IsVerified);
		values.put(TP_STATUSCOUNT, StatusCount);
		values.put(TP_PROFILEIMAGE, ProfileImage);
		values.put(TP_MODIFIEDAT, java.util.Calendar.getInstance().getTime()
				.toString()); // Modified date

		db.update(TABLE_TWITTERPROFILES, values, TP_USERID + " = ?",
				new String[] { String.valueOf(TWUserId) });

		db.close(); // Closing database connection

	}

	// Deleting Twitter Profile
	public void Delete_TwitterProfile(int RecordId) {

		// Stays null when no row has this RecordId, in which case only the delete runs and the
		// User table is untouched.
		Long TwitterProfileId = null;
		// The service user id has to be read before the delete, since the row is gone afterwards
		// and that id is the key into the User table.
		String selectQuery = "SELECT " + TP_USERID + " FROM " + TABLE_TWITTERPROFILES
				+ " where " + TP_RECORDID + " = " + RecordId;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// read the Twitter user id of the profile being deleted
		if (cursor != null) {try {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				TwitterProfileId = cursor.getLong(0);

			}
		}
			 catch (Exception e) {
		        Log.e("Delete_TwitterProfile - select TwitterUserId", e.toString());
		     }
		}
		
		cursor.close();

		
		
		try {
			db.delete(TABLE_TWITTERPROFILES, TP_RECORDID + " = ?",
					new String[] { String.valueOf(RecordId) });

			// clear deleted profile from user table

			if (TwitterProfileId != null) {
				Long TWUserId = null;
				String ScreenName = null;
				String TWToken = null;
				String TWTokenSecret = null;

				ContentValues values = new ContentValues();
				values.put(KEY_TWUSERID, TWUserId); // TWUserId
				values.put(KEY_TWSCREENNAME, ScreenName); // TWScreenName
				values.put(KEY_TWTOKEN, TWToken); // TWToken
				values.put(KEY_TWSECRET, TWTokenSecret); // TWTokenSecret

				// Sets the four Twitter columns to NULL on User rows that held this account,
				// keeping the rows and their Facebook columns; no other profile is made primary
				// here.
				db.update(TABLE_USER, values, KEY_TWUSERID + " = ?",
						new String[] { String.valueOf(TwitterProfileId) });
			}

		} catch (Exception e) {
			Log.e("Delete_TwitterProfile_ById", e.toString());
		}

		db.close();

	}

	// Update IsPrimary Records
	public void Update_TwitterProfilePrimary(Long TwitterUserId) {

		// Makes one account primary: rows with this id are set to 1, then all others to 0, and
		// finally that profile's id, screen name and tokens go into every User row through
		// Update_TwUser.
		SQLiteDatabase db = this.getReadableDatabase();
		// update values

		// set selected record is true

		ContentValues values = new ContentValues();
		values.put(TP_PRIMARY, true);

		db.update(TABLE_TWITTERPROFILES, values, TP_USERID + " = ?",
				new String[] { String.valueOf(TwitterUserId) });

		// TP_USERID != ? yields NULL for rows whose UserId is NULL, so those keep their flag.
		// Example: UserIds 10 and 20 with 20 passed end as 20 → 1 and 10 → 0; with an id no row
		// has, the first update changes nothing and every row becomes 0.
		ContentValues values1 = new ContentValues();
		values1.put(TP_PRIMARY, false);

		// set all not selected record is false

		db.update(TABLE_TWITTERPROFILES, values1, TP_USERID + " != ?",
				new String[] { String.valueOf(TwitterUserId) });

		// Update User Data

		String selectQuery = "SELECT * FROM " + TABLE_TWITTERPROFILES
				+ " where " + TP_USERID + " = " + TwitterUserId;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();

			// Columns 1, 3, 4 and 5 are UserId, ScreenName, Token and TokenSecret in onCreate
			// order; with no matching profile, User is left as it was.
			Update_TwUser(cursor.getLong(1), cursor.getString(3),
					cursor.getString(4), cursor.getString(5));
		}
		cursor.close();
		db.close(); // Closing database connection

	}

	// Update Temporary Twitter Profile before actual twitter profile data come
	public void Update_TWP_temp(String ProfileImage, String UserName,
			String ScreenName, String OrgScrenname) {
		// Writes a placeholder name, screen name and image on every profile whose current
		// ScreenName equals OrgScrenname, and changes nothing if no row matches.
		SQLiteDatabase db = this.getWritableDatabase();
		// update values

		ContentValues values = new ContentValues();
		values.put(TP_USERNAME, UserName);
		values.put(TP_SCREENNAME, ScreenName);
		values.put(TP_PROFILEIMAGE, ProfileImage);

		db.update(TABLE_TWITTERPROFILES, values, TP_SCREENNAME + " = ?",
				new String[] { OrgScrenname });
		db.close(); // Closing database connection
	}

	// Adding Facebook User
	public void Insert_FbUser(Long FBUserId, String UserName, String FBToken) {
		// Adds a separate User row holding only the Facebook id, name and token plus createdat;
		// the Twitter columns stay NULL.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_FBUSERID, FBUserId); // FBUserId
		values.put(KEY_FBUSERNAME, UserName); // FBUsername
		values.put(KEY_FBTOKEN, FBToken); // FBToken
		values.put(KEY_USERCREATEDDATE, java.util.Calendar.getInstance().getTime().toString()); // Created date

		// Inserting Row
		db.insert(TABLE_USER, null, values);
		db.close(); // Closing database connection
	}

	// Updating User Data
	public int Update_TwUser(Long TWUserId, String ScreenName, String TWToken,
			String TWTokenSecret) {
		// Writes the account to every User row, not one, stamps modifiedat and returns how many
		// rows changed; with an empty User table it changes nothing and returns 0.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TWUSERID, TWUserId); // TWUserId
		values.put(KEY_TWSCREENNAME, ScreenName); // TWScreenName
		values.put(KEY_TWTOKEN, TWToken); // TWToken
		values.put(KEY_TWSECRET, TWTokenSecret); // TWTokenSecret
		values.put(KEY_USERMODIFIEDDATE, java.util.Calendar.getInstance().getTime().toString()); // Modified date

		// updating row
		return db.update(TABLE_USER, values, null, null);

	}

	// Updating User Data - when user verify on twitter
	public int Update_TwUserOnVerify(Long TWUserId, String ScreenName,
			String TWToken, String TWTokenSecret) {
		// Writes the same columns to every User row, in the same way as Update_TwUser.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TWUSERID, TWUserId); // TWUserId
		values.put(KEY_TWSCREENNAME, ScreenName); // TWScreenName
		values.put(KEY_TWTOKEN, TWToken); // TWToken
		values.put(KEY_TWSECRET, TWTokenSecret); // TWTokenSecret
		values.put(KEY_USERMODIFIEDDATE, java.util.Calendar.getInstance().getTime().toString()); // Modified date

		// updating row
		return db.update(TABLE_USER, values, null, null);

	}

	/**
	 * Sets the Facebook id, name and token and modifiedat on every User row and returns the number
	 * changed, 0 if the table is empty.
	 */
	public int Update_FbUser(Long FBUserId, String UserName, String FBToken) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_FBUSERID, FBUserId); // FBUserId
		values.put(KEY_FBUSERNAME, UserName); // FBUsername
		values.put(KEY_FBTOKEN, FBToken); // FBToken
		values.put(KEY_USERMODIFIEDDATE, java.util.Calendar.getInstance().getTime().toString()); // Modified date

		// updating row
		return db.update(TABLE_USER, values, null, null);

	}

	// Adding new Keyword
	public void Add_Keyword(Keyword keyword) {
		// Inserts the keyword, then selects it and splits its contains text into term rows, in
		// that order because both later steps need the new row id; the keyword column is not
		// written and stays NULL. A failed insert returns -1, and the later calls then clear every
		// selection and write terms under keywordid -1.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_KEYWORDCONTAINS, keyword.getContains());
		values.put(KEY_KEYWORDANDCONTAINS, keyword.getAndContains());
		values.put(KEY_KEYWORDNOTCONTAINS, keyword.getNotContains());
		values.put(KEY_KEYWORDCREATEDDATE, java.util.Calendar.getInstance()
				.getTime().toString()); // created date
		// Setting modifiedat to the current time makes the new keyword the newest for Get_Keywords
		// and Get_LastModified_KeywordId.
		values.put(KEY_KEYWORDMODIFIEDDATE, java.util.Calendar.getInstance()
				.getTime().toString()); // Modified date

		// Inserting Row
		long newKeywordId = db.insert(TABLE_BRANDKEYWORDS, null, values);

		// set the last insert keyword as selected
		Update_IsSelected(newKeywordId);

		// insert containes
		InsertUpdate_ContainsOfKeyword(newKeywordId, keyword.getContains());

		db.close(); // Closing database connection
	}

	// Insert or Update Keyword Contains
	public void InsertUpdate_ContainsOfKeyword(long KeywordId, String Contains) {
		// The branch depends on whether the keyword has term rows yet; both branches split on
		// commas, remove every space from each piece and skip a piece already stored for this
		// keyword.
		String countQuery = "SELECT * FROM " + TABLE_BRANDKEYWORDSCONTAINS
				+ " where " + CONTAINS_KEYWORDID + " = " + KeywordId;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		// A count above 0 means an earlier set of terms exists; it is replaced wholesale, not
		// merged.
		if (count == 0) {
			// insert new row o the keyword contains
			String[] dbcontains_array = Contains.split(",");
			for (int i = 0; i < dbcontains_array.length; i++) {
				String countQuery2 = "SELECT * FROM "
						+ TABLE_BRANDKEYWORDSCONTAINS + " where "
						+ CONTAINS_KEYWORDID + " = " + KeywordId + " and "
						+ CONTAINS_KEYWORDCONTAINS + " = ?";

				// The term is bound as text and compared with SQLite's default case-sensitive text
				// collation, so "Nike" and "nike" are kept as two rows.
				Cursor cursor2 = db.rawQuery(countQuery2,
						new String[] { dbcontains_array[i].replace(" ", "") });
				int count2 = cursor2.getCount();
				cursor2.close();
				if (count2 == 0) {
					// insert keyword contains
					ContentValues valuescontains = new ContentValues();
					valuescontains.put(CONTAINS_KEYWORDID, KeywordId);
					valuescontains.put(CONTAINS_KEYWORDCONTAINS,
							dbcontains_array[i].replace(" ", ""));

					// Inserting Row
					db.insert(TABLE_BRANDKEYWORDSCONTAINS, null, valuescontains);
				}

			}

		} else {
			// update keyword contains values

			try {
				// delete old contains rows
				db.delete(TABLE_BRANDKEYWORDSCONTAINS, CONTAINS_KEYWORDID
						+ " = ?", new String[] { String.valueOf(KeywordId) });

				// update new contains
				String[] dbcontains_array = Contains.split(",");

				// Same loop as the insert branch, run after the keyword's old rows are deleted, so
				// the result holds exactly the new terms.
				for (int i = 0; i < dbcontains_array.length; i++) {
					String countQuery2 = "SELECT * FROM "
							+ TABLE_BRANDKEYWORDSCONTAINS + " where "
							+ CONTAINS_KEYWORDID + " = " + KeywordId + " and "
							+ CONTAINS_KEYWORDCONTAINS + " = ?";

					Cursor cursor2 = db.rawQuery(countQuery2,
							new String[] { dbcontains_array[i].replace(" ", "") });
					int count2 = cursor2.getCount();
					cursor2.close();
					if (count2 == 0) {
						// insert keyword contains
						ContentValues valuescontains = new ContentValues();
						valuescontains.put(CONTAINS_KEYWORDID, KeywordId);
						valuescontains.put(CONTAINS_KEYWORDCONTAINS,
								dbcontains_array[i].replace(" ", ""));

						// Inserting Row
						db.insert(TABLE_BRANDKEYWORDSCONTAINS, null,
								valuescontains);
					}

				}

			} catch (Exception e) {
				Log.e("Delete_And_Add_Contains", e.toString());
			}

		}
		// Only the cursors are closed here, not db, so the caller's handle stays open;
		// Add_Keyword, Update_Keyword and onUpgrade all call this in the middle of their own work.
		cursor.close();

	}
	
	// Get Keyword Contains Values
	public ArrayList<KeywordContains> Get_ContainsOfKeyword(long KeywordId) {

		// Returns contains_list holding this keyword's term rows in table order, empty when it has
		// none.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;

		try {
			contains_list.clear();
			String selectQuery = "SELECT * FROM "
					+ TABLE_BRANDKEYWORDSCONTAINS + " where "
					+ CONTAINS_KEYWORDID + " = " + KeywordId;

			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor != null && cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						KeywordContains contains = new KeywordContains();
						// Column order is id, keywordid, contains and the last message id, as
						// created in onCreate.
						contains.setID(Integer.parseInt(cursor.getString(0)));
						contains.setkeywordid(cursor.getLong(1));
						contains.setContains(cursor.getString(2));
						contains.setInstaLastMessageId(cursor.getString(3));

						// Adding KeywordContains to list
						contains_list.add(contains);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			Log.e("contains of keyword", "" + e);
		}

		cursor.close();
		db.close();
		return contains_list;
	}

	// Update KeywordContains
	public int Update_ContainsOfKeyword(KeywordContains keycontains) {
		// Changes only the last message id of the term row whose id matches and returns 1, or 0
		// when the row has since been rebuilt under a new id.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(CONTAINS_INSTALASTMESSAGEID,
				keycontains.getInstaLastMessageId());

		// update row
		return db.update(TABLE_BRANDKEYWORDSCONTAINS, values, CONTAINS_ID
				+ " = ?", new String[] { String.valueOf(keycontains.getID()) });

	}

	// Get All User Information
	public ArrayList<UserDetails> Get_Users() {
		// Fills users_list with the id, Twitter user id and tokens of each User row; column 2, the
		// screen name, and the Facebook and date columns are not copied.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {

			users_list.clear();
			String selectQuery = "SELECT * FROM " + TABLE_USER;
			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					UserDetails users = new UserDetails();
					users.setUserId(Integer.parseInt(cursor.getString(0)));
					users.setTWUserId(cursor.getLong(1));
					users.setTWToken(cursor.getString(3));
					users.setTWTokenSecret(cursor.getString(4));

					// Adding user to list
					users_list.add(users);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Log.e("all_users", "" + e);
		}
		cursor.close();
		db.close();
		return users_list;
	}

	// Get All Keywords
	public ArrayList<Keyword> Get_Keywords() {
		// Returns keyword_list ordered newest first by KEYWORD_MODIFIED_NEWEST_FIRST; column 1,
		// keyword, is not copied.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;

		try {
			keyword_list.clear();
			String selectQuery = "SELECT * FROM " + TABLE_BRANDKEYWORDS
					+ " ORDER BY " + KEYWORD_MODIFIED_NEWEST_FIRST;

			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					Keyword keyword = new Keyword();
					keyword.setID(Integer.parseInt(cursor.getString(0)));
					keyword.setContains(cursor.getString(2));
					keyword.setAndContains(cursor.getString(3));
					keyword.setNotContains(cursor.getString(4));
					// Every row holds 0 or 1 here because Add_Keyword's Update_IsSelected call
					// sets all rows after each insert; a NULL would make parseInt throw, and the
					// catch would leave the rows read so far.
					keyword.setIsSelected(Integer.parseInt(cursor.getString(5)));
					keyword_list.add(keyword);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Log.e("all_keywords", "" + e);
		}
		cursor.close();
		db.close();
		// return keyword list
		return keyword_list;
	}

	// Get Single Keywords
	public ArrayList<Keyword> Get_Keyword(String KeywordId) {

		// Reads only id, contains and andcontains for the given id, so the Keyword returned has no
		// notcontains or selection set; the list is empty when no row has that id.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;

		try {
			keyword_list.clear();
			// The id is bound as text; the key's INTEGER affinity converts "5" so it matches row
			// 5.
			cursor = db.query(TABLE_BRANDKEYWORDS, new String[] { KEY_ID,
					KEY_KEYWORDCONTAINS,
					KEY_KEYWORDANDCONTAINS }, KEY_ID + "=?",
					new String[] { KeywordId }, null, null, null, null);

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();

				Keyword keyword = new Keyword();
				keyword.setID(Integer.parseInt(cursor.getString(0)));
				keyword.setContains(cursor.getString(1));
				keyword.setAndContains(cursor.getString(2));
				keyword_list.add(keyword);
			}

		} catch (Exception e) {
			Log.e("Get_Keyword", "" + e);
		}
		cursor.close();
		db.close();
		return keyword_list;
	}

	// Updating User Data
	public int Update_User(UserDetails ud) {
		// Sets the Twitter id and tokens on every User row, leaving screen name and timestamps,
		// and returns the number changed.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TWUSERID, ud.getTWUserId());
		values.put(KEY_TWTOKEN, ud.getTWToken());
		values.put(KEY_TWSECRET, ud.getTWTokenSecret());

		// updating row
		return db.update(TABLE_USER, values, null, null);

	}

	// Get Users Count
	public int Get_Users_Count() {
		// Counts by running SELECT * and taking the cursor's row count.
		String countQuery = "SELECT * FROM " + TABLE_USER;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		// return count
		return count;
	}

	// Get Keywords Count
	public int Get_Keywords_Count() {
		// Same approach for BrandKeywords; Delete_Keyword uses it to tell an emptied table apart.
		String countQuery = "SELECT * FROM " + TABLE_BRANDKEYWORDS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		// return count
		return count;
	}

	// Get Selected Keywords Count
	public int Get_SelectedKeywords_Count() {
		// Counts selected keywords, which Update_IsSelected and Select_Keyword keep at 0 or 1.
		String countQuery = "SELECT * FROM " + TABLE_BRANDKEYWORDS
				+ " where isselected =1";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		// return count
		return count;
	}

	// Delete User
	public void Delete_User() {
		// Removes every User row, whichever service it holds.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_USER, null, null);
		db.close();
	}

	// Delete User - By ID
	public void Delete_User_ById(int UserId) {
		// Removes one User row by its UserId key; an id that matches no row deletes nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(TABLE_USER, KEY_USERID + " = ?",
					new String[] { String.valueOf(UserId) });
		} catch (Exception e) {
			Log.e("Delete_User_ById", e.toString());
		}

		db.close();

	}

	// Updating Keyword
	public int Update_Keyword(Keyword keyword) {
		// Writes the new contains, andcontains, notcontains and modifiedat after first selecting
		// the keyword and rebuilding its term rows from keyword.getContains(); those steps read
		// the argument, not the row, so their order against the row update does not change the
		// result. Returns 1 or 0 rows updated.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_KEYWORDCONTAINS, keyword.getContains()); // contentKeyword
		values.put(KEY_KEYWORDANDCONTAINS, keyword.getAndContains());
		values.put(KEY_KEYWORDNOTCONTAINS, keyword.getNotContains());
		// A fresh modifiedat moves the keyword to the top of Get_Keywords and makes it the one
		// Get_LastModified_KeywordId returns.
		values.put(KEY_KEYWORDMODIFIEDDATE, java.util.Calendar.getInstance()
				.getTime().toString()); // Modified date

		// set the last update keyword as selected
		Update_IsSelected(keyword.getID());

		// update containes
		InsertUpdate_ContainsOfKeyword(keyword.getID(), keyword.getContains());

		// updating row
		return db.update(TABLE_BRANDKEYWORDS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(keyword.getID()) });

	}

	// Update IsSelected Field
	public int Update_IsSelected(long KeywordId) {
		// Deselects every keyword, then selects the one with this id and returns 1, or 0 when no
		// row has it, leaving nothing selected.
		SQLiteDatabase db = this.getWritableDatabase();
		// update values
		ContentValues values = new ContentValues();
		values.put(KEY_KEYWORDISSELECTED, 0);

		// Clearing first keeps at most one row at 1; running the two updates the other way round
		// would clear the new selection as well.
		db.update(TABLE_BRANDKEYWORDS, values, null, null);

		// set selected record is true

		ContentValues values1 = new ContentValues();
		values1.put(KEY_KEYWORDISSELECTED, 1);

		// updating row
		return db.update(TABLE_BRANDKEYWORDS, values1, KEY_ID + " = ?",
				new String[] { String.valueOf(KeywordId) });

	}

	// Delete Keyword
	public void Delete_Keyword(String KeywordId) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// The id is bound as text into the key comparison, as in Get_Keyword.
			db.delete(TABLE_BRANDKEYWORDS, KEY_ID + " = ?",
					new String[] { KeywordId });

			// The count checks keep Get_LastModified_KeywordId from running on an empty table.
			// When the deleted keyword was the selected one, the last modified keyword takes its
			// place.
			if (Get_Keywords_Count() != 0 && Get_SelectedKeywords_Count() == 0) {
				// Example: keywords 3 and 7 with 7 selected; deleting 7 leaves count 1 and
				// selected count 0, so 3 becomes selected. Deleting an unselected keyword leaves
				// the selection as it was.
				Update_IsSelected(Get_LastModified_KeywordId());
			}

		} catch (Exception e) {
			Log.e("Delete_Keyword", e.toString());
		}

		db.close();

	}

	// Get Last Modified Keyword Id
	public long Get_LastModified_KeywordId() {
		// Stays 0 when the table is empty or the query fails, and callers receive that 0 as the
		// id.
		long KeywordId = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;

		try {

			// Limit "1" keeps only the newest row. Example: "Wed Dec 09 10:00:00 GMT 2015" sorts
			// above "Tue Jan 05 08:00:00 GMT 2016" as plain text, but the year term puts the 2016
			// row first.
			cursor = db.query(TABLE_BRANDKEYWORDS, new String[] { KEY_ID },
					null, null, null, null, KEYWORD_MODIFIED_NEWEST_FIRST,
					"1");

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();

				KeywordId = Long.valueOf(cursor.getString(0));

			}

		} catch (Exception e) {
			Log.e("Get_LastModified_KeywordId", e.toString());
		}

		cursor.close();
		db.close();
		return KeywordId;
	}

	// Selecting Keyword
	public int Select_Keyword(String KeywordId) {
		// Same two-step select as Update_IsSelected but taking the id as a string; returns 1, or 0
		// with nothing selected when no row has that id.
		SQLiteDatabase db = this.getWritableDatabase();
		// update values

		ContentValues values = new ContentValues();
		ContentValues valuesUpdate = new ContentValues();
		values.put(KEY_KEYWORDISSELECTED, 0);

		db.update(TABLE_BRANDKEYWORDS, values, null, null);
		valuesUpdate.put(KEY_KEYWORDISSELECTED, 1);

		// update row
		return db.update(TABLE_BRANDKEYWORDS, valuesUpdate, KEY_ID + " = ?",
				new String[] { KeywordId });
	}

	// Get Selected Keyword Row
	public ArrayList<Keyword> Get_SelectedKeyword() {

		// Returns the selected keyword's id and its three contains fields in keyword_list, or an
		// empty list when nothing is selected.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;

		try {

			keyword_list.clear();
			cursor = db.query(TABLE_BRANDKEYWORDS, new String[] { KEY_ID,
					KEY_KEYWORDCONTAINS, KEY_KEYWORDANDCONTAINS,
					KEY_KEYWORDNOTCONTAINS }, KEY_KEYWORDISSELECTED + "=?",
					new String[] { "1" }, null, null, null, null);

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();

				Keyword keyword = new Keyword();
				keyword.setID(Integer.parseInt(cursor.getString(0)));
				keyword.setContains(cursor.getString(1));
				keyword.setAndContains(cursor.getString(2));
				keyword.setNotContains(cursor.getString(3));
				keyword_list.add(keyword);

			}

		} catch (Exception e) {
			Log.e("Get_SelectedKeyword", "" + e);
		}
		cursor.close();
		db.close();

		return keyword_list;
	}

	// Get All LinkedIn Profiles
	public ArrayList<LinkedInProfiles> Get_LIProfiles() {
		// Fills li_profile_list with every LinkedInProfiles row in table order, reading columns 0
		// to 8.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {

			li_profile_list.clear();
			String selectQuery = "SELECT * FROM " + TABLE_LINKEDINPROFILES;
			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					LinkedInProfiles liprofiles = new LinkedInProfiles();
					liprofiles.setRecordId(cursor.getInt(0));
					liprofiles.setProfileId(cursor.getString(1));
					liprofiles.setFirstName(cursor.getString(2));
					liprofiles.setLastName(cursor.getString(3));
					liprofiles.setProfileImage(cursor.getString(4));
					liprofiles.setToken(cursor.getString(5));
					liprofiles.setTokenSecret(cursor.getString(6));
					liprofiles.setVerifier(cursor.getString(7));
					liprofiles.setCreatedAt(cursor.getString(8));
					li_profile_list.add(liprofiles);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Log.e("all_li_profiles", "" + e);
		}
		cursor.close();
		db.close();
		return li_profile_list;
	}

	// Insert Or Update LinkedIn Profiles
	public void InsertUpdate_LinkedInProfiles(String ProfileId,
			String FirstName, String LastName, String ProfileImage,
			String Token, String TokenSecret, String Verifier) {
		// Inserts a new profile for an unseen ProfileId and stamps CreatedAt, or else overwrites
		// name, image, tokens and verifier of the matching rows; CreatedAt is kept on update.
		String countQuery = "SELECT * FROM " + TABLE_LINKEDINPROFILES
				+ " where " + LP_PROFILEID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();

		// String.valueOf turns a null ProfileId into the text "null", so the lookup then matches
		// only a row stored with that text.
		Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(ProfileId) });
		int count = cursor.getCount();
		if (count == 0) {
			// store new row value
			ContentValues valuesprofile = new ContentValues();
			valuesprofile.put(LP_PROFILEID, ProfileId);
			valuesprofile.put(LP_FIRSTNAME, FirstName);
			valuesprofile.put(LP_LASTNAME, LastName);
			valuesprofile.put(LP_PROFILEIMAGE, ProfileImage);
			valuesprofile.put(LP_TOKEN, Token);
			valuesprofile.put(LP_TOKENSECRET, TokenSecret);
			valuesprofile.put(LP_VERIFIER, Verifier);
			valuesprofile.put(LP_CREATEDAT, java.util.Calendar.getInstance()
					.getTime().toString());

			// Inserting Row
			db.insert(TABLE_LINKEDINPROFILES, null, valuesprofile);

		} else {

			ContentValues valuesprofile = new ContentValues();
			if (ProfileId != null && !ProfileId.equals("")) {
				valuesprofile.put(LP_FIRSTNAME, FirstName);
				valuesprofile.put(LP_LASTNAME, LastName);
				valuesprofile.put(LP_PROFILEIMAGE, ProfileImage);
				valuesprofile.put(LP_TOKEN, Token);
				valuesprofile.put(LP_TOKENSECRET, TokenSecret);
				valuesprofile.put(LP_VERIFIER, Verifier);

			}

			// Updating Row
			db.update(TABLE_LINKEDINPROFILES, valuesprofile, LP_PROFILEID
					+ " = ?", new String[] { String.valueOf(ProfileId) });
		}

		cursor.close();
		db.close();

	}

	// Deleting LinkedIn Profile
	public void Delete_LinkedInProfiles(int RecordId) {
		// Deletes one row by RecordId; unlike Delete_TwitterProfile, no other table is touched.
		SQLiteDatabase db = this.getWritableDatabase();

		// clear deleted profile from table

		try {
			db.delete(TABLE_LINKEDINPROFILES, LP_RECORDID + " = ?",
					new String[] { String.valueOf(RecordId) });

		} catch (Exception e) {
			Log.e("Delete LinkedIn Profile", e.toString());
		}
		db.close();

	}

	// Get Single LinkedInProfile - By ProfileId
	public ArrayList<LinkedInProfiles> Get_LinkedInProfiles_byId(
			String ProfileId) {
		// Keeps only the first row with this ProfileId, so the list holds zero or one profile.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {

			li_profile_list.clear();
			String selectQuery = "SELECT * FROM " + TABLE_LINKEDINPROFILES
					+ " where " + LP_PROFILEID + " = ?";
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(ProfileId) });

			// reading the first matching row
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();

				LinkedInProfiles profiles = new LinkedInProfiles();
				profiles.setRecordId(Integer.parseInt(cursor.getString(0)));
				profiles.setProfileId(cursor.getString(1));
				profiles.setFirstName(cursor.getString(2));
				profiles.setLastName(cursor.getString(3));
				profiles.setProfileImage(cursor.getString(4));
				profiles.setToken(cursor.getString(5));
				profiles.setTokenSecret(cursor.getString(6));
				profiles.setVerifier(cursor.getString(7));
				profiles.setCreatedAt(cursor.getString(8));

				li_profile_list.add(profiles);
			}

		} catch (Exception e) {
			Log.e("Single_profile_LI", "" + e);
		}
		cursor.close();
		db.close();
		return li_profile_list;
	}

	// Get All Facebook Profiles
	public ArrayList<FacebookProfiles> Get_FBProfiles() {
		// Fills fb_profile_list with every FacebookProfiles row, reading columns 0 to 6 in
		// onCreate order.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {

			fb_profile_list.clear();
			String selectQuery = "SELECT * FROM " + TABLE_FACEBOOKPROFILES;
			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					FacebookProfiles fbprofiles = new FacebookProfiles();
					fbprofiles.setRecordId(cursor.getInt(0));
					fbprofiles.setUserId(cursor.getString(1));
					fbprofiles.setUserName(cursor.getString(2));
					fbprofiles.setToken(cursor.getString(3));
					fbprofiles.setTokenSecret(cursor.getString(4));
					fbprofiles.setProfileImage(cursor.getString(5));
					fbprofiles.setCreatedAt(cursor.getString(6));

					fb_profile_list.add(fbprofiles);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Log.e("all_fb_profiles", "" + e);
		}
		cursor.close();
		db.close();
		return fb_profile_list;
	}

	// Insert Or Update Facebook Profiles
	public void InsertUpdate_FacebookProfiles(String UserId, String UserName,
			String ProfileImage, String Token, String TokenSecret) {
		// Same insert-or-update shape as InsertUpdate_LinkedInProfiles, keyed by the TEXT userid
		// column; an update keeps CreatedAt and the stored userid.
		String countQuery = "SELECT * FROM " + TABLE_FACEBOOKPROFILES
				+ " where " + FB_USERID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(UserId) });
		int count = cursor.getCount();
		if (count == 0) {
			// store new row value
			ContentValues valuesprofile = new ContentValues();
			valuesprofile.put(FB_USERID, UserId);
			valuesprofile.put(FB_NAME, UserName);
			valuesprofile.put(FB_IMAGE, ProfileImage);
			valuesprofile.put(FB_TOKEN, Token);
			valuesprofile.put(FB_TOKENSECRET, TokenSecret);
			valuesprofile.put(FB_CREATEDAT, java.util.Calendar.getInstance()
					.getTime().toString());

			// Inserting Row
			db.insert(TABLE_FACEBOOKPROFILES, null, valuesprofile);

		} else {

			ContentValues valuesprofile = new ContentValues();
			// Only a non-empty UserId carries the new name, image and tokens into the update.
			if (UserId != null && !UserId.equals("")) {
				valuesprofile.put(FB_NAME, UserName);
				valuesprofile.put(FB_IMAGE, ProfileImage);
				valuesprofile.put(FB_TOKEN, Token);
				valuesprofile.put(FB_TOKENSECRET, TokenSecret);

			}

			// Updating Row
			db.update(TABLE_FACEBOOKPROFILES, valuesprofile, FB_USERID + " = ?",
					new String[] { String.valueOf(UserId) });
		}

		cursor.close();
		db.close();

	}

	// Deleting Facebook Profile
	public void Delete_FacebookProfiles(int RecordId) {
		// Deletes one row by its id key; User rows holding Facebook columns are left as they are.
		SQLiteDatabase db = this.getWritableDatabase();

		// clear deleted profile from table

		try {
			db.delete(TABLE_FACEBOOKPROFILES, FB_RECORDID + " = ?",
					new String[] { String.valueOf(RecordId) });

		} catch (Exception e) {
			Log.e("Delete Facebook Profile", e.toString());
		}
		db.close();

	}

	// Get Single FacebookProfile - By UserId
	public ArrayList<FacebookProfiles> Get_FacebookProfiles_byId(String UserId) {
		// Keeps only the first row with this userid, so fb_profile_list holds zero or one profile.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {

			fb_profile_list.clear();
			String selectQuery = "SELECT * FROM " + TABLE_FACEBOOKPROFILES
					+ " where " + FB_USERID + " = ?";
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(UserId) });

			// reading the first matching row
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();

				FacebookProfiles profiles = new FacebookProfiles();
				profiles.setRecordId(Integer.parseInt(cursor.getString(0)));
				profiles.setUserId(cursor.getString(1));
				profiles.setUserName(cursor.getString(2));
				profiles.setToken(cursor.getString(3));
				profiles.setTokenSecret(cursor.getString(4));
				profiles.setProfileImage(cursor.getString(5));
				profiles.setCreatedAt(cursor.getString(6));

				fb_profile_list.add(profiles);
			}

		} catch (Exception e) {
			Log.e("Single_profile_FB", "" + e);
		}
		cursor.close();
		db.close();
		return fb_profile_list;
	}

}

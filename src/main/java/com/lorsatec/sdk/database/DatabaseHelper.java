/*
 * Manages a SQLite database holding camera records in TabCameras and parameter rows in TabPara.
 * The nested Helper creates the schema and migrates it across versions. Instance methods use one
 * connection opened in the constructor and kept until close(). Static methods open a fresh
 * writable connection per call and close it in finally. Lookups by device id compare dev_id1
 * against encodeString(did), or decode each stored dev_id1, so a row matches a did only when it
 * was stored in that encoded form.
 */
package com.lorsatec.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper {
	/**
	 * The column defaults 2.0, 1 and -1 match the fallbacks returned by queryIntercomAmp,
	 * queryTalkingVolumeSwitch and queryDoorChimeUnlockIndex. loadAll's numeric projection indexes
	 * depend on the column names listed here.
	 */
	public static String sql_create_tabcamera = "CREATE TABLE TabCameras("
			+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "cam_name\tVARCHAR(30) NULL, " + "dev_id1\tVARCHAR(30) NULL, "
			+ "dev_id2\tVARCHAR(10) NULL, " + "dev_id3  \tVARCHAR(10) NULL, "
			+ "view_pwd \tVARCHAR(30) NULL, "
			+ "dev_id\t\tVARCHAR(30) NULL, " + "snapshot\tBLOB, "
			+ "reserv1\tVARCHAR(30) NULL, " + "reserv2 \tVARCHAR(50) NULL, "
			+ "reserv3 \tNUMERIC DEFAULT 0," + "reserv4 \tNUMERIC DEFAULT 0,"
			+ "system_type_num INTEGER, wakeup_pattern\tVARCHAR(30) NULL,"
			+ "intercom_amp REAL DEFAULT 2.0 ,"
			+ "talking_volume_switch \tNUMERIC DEFAULT 1,"
			+ "door_chime_unlock_index \tNUMERIC DEFAULT -1);";
	public static String sql_drop_tabcamera = "drop table if EXISTS TabCameras;";
	public static String sql_insert_tabcamera_emptyrec = "insert into TabCameras(cam_name) values('');";
	public static String sql_create_tabpara = "CREATE TABLE TabPara("
			+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "pin_code\tVARCHAR(30) NULL, " + "reserv1\tVARCHAR(30) NULL, "
			+ "reserv2 \tVARCHAR(50) NULL, " + "reserv3 \tNUMERIC DEFAULT 0,"
			+ "reserv4 \tNUMERIC DEFAULT 0);";
	public static String sql_drop_tabpara = "drop table if EXISTS TabPara;";
	public static String sql_insert_tabpara_emptyrec = "insert into TabPara(pin_code) values('');";
	/**
	 * Opened writable by the constructor and shared by every instance query method. The caller
	 * must release it with close().
	 */
	protected SQLiteDatabase db;
	private Context context = null;
    static class Helper extends SQLiteOpenHelper {
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. A new column
         * needs to go both into sql_create_tabcamera and into a new switch case.
         */
        private static final int DATABASE_VERSION = 9;
        private static final String DATABASE_NAME = "CameraDB1";
        private Context context;
        protected static final String TAG = "DatabaseHelper";


        public Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }
		@Override
		public void onCreate(SQLiteDatabase db) {
			try{
			    db.execSQL(sql_create_tabcamera);
			    db.execSQL(sql_create_tabpara);
			}
	        catch(Exception ex) {
	        }
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The else branch runs onCreate. If the tables already exist, its CREATE errors are
            // swallowed there.
            if (newVersion > oldVersion){
            	// Only the fall-through path sets this flag. The default path leaves it false, so
            	// endTransaction closes a transaction with no changes.
            	boolean bNeedToUpdate = false;
            	db.beginTransaction();
            	// each case falls through so every later column is added as well
            	switch (oldVersion){
            	// Versions below 4 are taken to have version 4's columns and get all of its additions.
            	case 1: 
            	case 2: 
            	case 3: 
            	case 4: 
            		// For example, with oldVersion 6 the code enters at case 6 and runs three
            		// ALTERs: intercom_amp, talking_volume_switch and door_chime_unlock_index.
            		db.execSQL("ALTER TABLE TabCameras" + " ADD COLUMN system_type_num INTEGER");
            	case 5: 
            		db.execSQL("ALTER TABLE TabCameras" + " ADD COLUMN wakeup_pattern VARCHAR");
            	case 6: 
            		db.execSQL("ALTER TABLE TabCameras" + " ADD COLUMN intercom_amp REAL DEFAULT 2.0");
            	case 7: 
            		db.execSQL("ALTER TABLE TabCameras" + " ADD COLUMN talking_volume_switch NUMERIC DEFAULT 1");
            	case 8: 
            		db.execSQL("ALTER TABLE TabCameras" + " ADD COLUMN door_chime_unlock_index NUMERIC DEFAULT -1");
            		// Every upgrade from 1 through 8 falls through to here. The transaction
            		// commits only after all of its ALTERs have run.
            		bNeedToUpdate = true;
            		break;
            	// From any other version no column is added and the tables keep their old shape.
            	default:
            		break;
            	}
            	if (bNeedToUpdate){
            		db.setTransactionSuccessful();
            	}
				// Without setTransactionSuccessful, endTransaction rolls the transaction back
				// instead of committing it.
				db.endTransaction();
            } else {
    		    onCreate(db);
            }
		}

    }
    /**
     * Each instance holds its own open connection, so every construction must be paired with
     * close().
     */
    public DatabaseHelper(Context c) {
    	context = c;
        Helper helper = new Helper(c);
        db = helper.getWritableDatabase();
    }
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert reports failure. Exceptions are
	 * rethrown unchanged after finally has closed the connection.
	 */
	public static long insert(Context c, String tab_name, ContentValues values) 
	{
		long hlpID;
		SQLiteDatabase tmpDb = null;
		try  
	    {    
			tmpDb = new Helper(c).getWritableDatabase();
			hlpID = tmpDb.insert(tab_name, null, values);
	    }    
	    catch(Exception ex)    
	    {    
	        throw ex;    
	    } 
	    finally {
	        if (tmpDb != null) tmpDb.close();
	    }
	    
	    return hlpID;
	}
	/**
	 * Returns the number of rows changed, which is 0 when no row has that _id.
	 */
	public static long update(Context c, String tab_name, ContentValues values, int id) 
	{
		long hlpID=0;
		SQLiteDatabase tmpDb = null;
		try  
	    {    
			tmpDb = new Helper(c).getWritableDatabase();
			hlpID = tmpDb.update(tab_name, values, " _id = ?", new String[]{String.valueOf(id)});  
	    }    
	    catch(Exception ex)    
	    {    
	        throw ex;    
	    } 
	    finally {
	        if (tmpDb != null) tmpDb.close();
	    }
	    
	    return hlpID;
	}
	/**
	 * For example, swap(c, 3, 5) gives row 3 row 5's copied columns and gives row 5 row 3's. Row
	 * 3's values are read before either update runs, so the first update does not overwrite them
	 * before they are saved. The two updates are separate statements on one connection.
	 */
	public static void swap(Context c, int id1, int id2) 
	{
		SQLiteDatabase tmpDb = null;
		ContentValues values1 = getAllContentValues(c, id1);
		
		try  
	    {    
			tmpDb = new Helper(c).getWritableDatabase();
			// Only the columns copied by getAllContentValues move. dev_id and reserv2 to reserv4
			// stay with their _id.
			tmpDb.update("TabCameras", getAllContentValues(c, id2), " _id = ?", new String[]{String.valueOf(id1)});
			tmpDb.update("TabCameras", values1, " _id = ?", new String[]{String.valueOf(id2)});  
	    }    
	    catch(Exception ex)    
	    {    
	        throw ex;    
	    } 
	    finally {
	        if (tmpDb != null) tmpDb.close();
	    }
	}

	/**
	 * The indexes follow loadAll's projection: 0 _id, 1 cam_name, 2 dev_id1, and so on up to 12
	 * door_chime_unlock_index. An unknown id yields empty values. An error is printed and whatever
	 * was gathered so far is returned.
	 */
	private static ContentValues getAllContentValues(Context c, int id)
	{
        ContentValues values =new ContentValues();
        // Opens its own connection and scans every row from loadAll, matching _id in Java rather
        // than in SQL. That connection and the cursor are closed only on the normal path.
        DatabaseHelper dbhp =  new DatabaseHelper(c);
        try{
        	Cursor cursor = dbhp.loadAll();
            while (cursor.moveToNext()) {
            	long dbId = cursor.getLong(0);
            	if (dbId == id)
	        	{
		            values.put("cam_name", cursor.getString(1));
		            values.put("dev_id1", cursor.getString(2));
		            values.put("dev_id2", cursor.getString(3));
		            values.put("dev_id3", cursor.getString(4));
		            values.put("view_pwd", cursor.getString(5));
		            values.put("snapshot",  cursor.getBlob(6));
		            values.put("reserv1", cursor.getString(7));
		            values.put("system_type_num",  cursor.getInt(8));
		            values.put("wakeup_pattern",  cursor.getString(9));
		            values.put("intercom_amp",  cursor.getFloat(10));
		            // These two columns are read as text and put back as strings. SQLite's NUMERIC
		            // affinity turns values such as "1" back into numbers.
		            values.put("talking_volume_switch",  cursor.getString(11));
		            values.put("door_chime_unlock_index",  cursor.getString(12));
	        	}
            }
            cursor.close();
            dbhp.close();
        }catch(Exception ex){
        	ex.printStackTrace();
        } 
        return values;
	}
	/**
	 * An unknown id deletes nothing and raises no error.
	 */
	public static void delete(Context c, int id) 
	{
		SQLiteDatabase tmpDb = null;
		try  
	    {    
			tmpDb = new Helper(c).getWritableDatabase();
			tmpDb.delete("TabCameras", " _id = ?", new String[]{String.valueOf(id)});
	    }    
	    catch(Exception ex)    
	    {    
	        throw ex;    
	    } 
	    finally {
	        if (tmpDb != null) tmpDb.close();
	    }
	    
	}

    /**
     * Only the number of rows matters here. The two projected columns do not affect the result.
     */
    public int getCount() {
    	int iCount = 0;
    	try  {    
		    Cursor cursor = this.db.query("TabCameras",
		            new String[] {"_id", 
		            		"cam_name"},
		            null,
		            null,
		            null,
		            null,
		            null,
		            null);
		    if (cursor != null ) {
		    	iCount = cursor.getCount();
		    	cursor.close();
		    }
		    return iCount;
	    }    
	    catch(Exception ex)    
	    {    
	        throw ex;    
	    } 
	}

	/**
	 * The caller owns the returned cursor and must close it. The column order fixes the indexes
	 * used by getAllContentValues and isDID_ExistInDatabase.
	 */
	public Cursor loadAll() {    
		try  {    
			return this.db.query("TabCameras",
					new String[] { "_id", "cam_name", "dev_id1", "dev_id2", "dev_id3", "view_pwd", "snapshot", "reserv1", "system_type_num", 
							"wakeup_pattern", "intercom_amp", "talking_volume_switch", "door_chime_unlock_index"},
							null,
							null,
							null,
							null,
							"_id ASC");
		}
		catch(Exception ex)    
		{    
			throw ex;    
		}    
	}
	/**
	 * dev_id1 is compared with the encoded did. An empty did encodes to "" and so matches rows
	 * whose dev_id1 is empty.
	 */
	public Cursor loadSpecificDivice(String did) {    
		try  {    
			return this.db.query("TabCameras",
					new String[] { "_id", "cam_name", "dev_id1", "dev_id2", "dev_id3", "view_pwd", "snapshot", "reserv1", "system_type_num"},
					" dev_id1 = ?",
					new String[]{ encodeString(did) },
					null,
					null,
					"_id ASC"
					);
		}
		catch(Exception ex)    
		{    
			throw ex;    
		}    
	}
	/**
	 * The caller must close the returned cursor.
	 */
	public Cursor tabPara_load() {    
		try  {    
			return this.db.query("TabPara",
		            new String[] {"_id", 
		            		"pin_code", "reserv1"},
		            null,
		            null,
		            null,
		            null,
		            "_id ASC");
	    }    
	    catch(Exception ex)    
	    {    
	        throw ex;    
	    }    
	}
	public int tabPara_getCount() {
    	int iCount = 0;
    	try  {    
		    Cursor cursor = this.db.query("TabPara",
		            new String[] {"_id", 
		            		"pin_code", "reserv1"},
		            null,
		            null,
		            null,
		            null,
		            null,
		            null);
		    if (cursor != null ) {
		    	iCount = cursor.getCount();
		    	cursor.close();
		    }
		    return iCount;
	    }    
	    catch(Exception ex)    
	    {    
	        throw ex;    
	    } 	
	}

	/**
	 * This works like update, and tab_name chooses which table is written.
	 */
	public static long tabPara_update(Context c, String tab_name, ContentValues values, int id) 
	{
		long hlpID=0;
		SQLiteDatabase tmpDb = null;
		try  
	    {    
			tmpDb = new Helper(c).getWritableDatabase();
			hlpID = tmpDb.update(tab_name, values, " _id = ?", new String[]{String.valueOf(id)});  
	    }    
	    catch(Exception ex)    
	    {    
	        throw ex;    
	    } 
	    finally {
	        if (tmpDb != null) tmpDb.close();
	    }
	    
	    return hlpID;
	}

	/**
	 * Once closed, the shared db must not be used by the instance query methods.
	 */
	public void close() {    
		if (this.db != null) {
			this.db.close();
		}
	}	
	
	/**
	 * Returns only the first six columns.
	 */
	public Cursor query(int id) {    
		try  {    
			return this.db.query("TabCameras",
					new String[] { "_id", "cam_name", "dev_id1", "dev_id2", "dev_id3", "view_pwd"},
					" _id = ?",
					new String[]{ String.valueOf(id) },
					null,
					null,
					"_id ASC"
					);
		}
		catch(Exception ex)    
		{    
			throw ex;    
		}    
	}	
	/**
	 * The match on cam_name is exact, and several rows can share a name.
	 */
	public Cursor query(String cameraName) {    
		try  {    
			return this.db.query("TabCameras",
					new String[] { "_id", "cam_name"},
					" cam_name = ?",
					new String[]{ cameraName },
					null,
					null,
					"_id ASC"
					);
		}
		catch(Exception ex)    
		{    
			throw ex;    
		}    
	}
	
	// cam_name 
	public String querySystemName( String did ) {
		try  {  
			return queryFirstColumnItemByDid( did, "cam_name" );
		}
		catch(Exception ex)    
		{    
			throw ex;    
		}    
	}
	
	/**
	 * Returns the column value from the lowest matching _id, or null when no row matches. A stored
	 * NULL makes new String throw NullPointerException, and the query* callers below turn that
	 * into their defaults. The cursor is closed in finally even when reading fails.
	 */
	private String queryFirstColumnItemByDid(String did, String col_name) {
		try  {    
			Cursor cursor = this.db.query("TabCameras",
					new String[] { col_name },
					" dev_id1 = ?",
					new String[]{ encodeString(did) },
					null,
					null,
					"_id ASC"
					);
			String string = null;
			try {
				if ( cursor.moveToFirst() ) {
					string =new String( cursor.getString(0) );
				}
			} finally {
				cursor.close();
			}
			return string;
		}
		catch(Exception ex)    
		{    
			throw ex;    
		}    
	}

	/**
	 * Any exception, including a NULL column, yields null.
	 */
	public String queryWakeupPattern(String did) {
		String wakeUpPattern = null;
		try{
			wakeUpPattern = queryFirstColumnItemByDid(did, "wakeup_pattern");
		}catch( Exception e){
		}
		return wakeUpPattern;		
	}

	/**
	 * A stored "1.5" gives 1.5f. A missing row, a NULL value or unparsable text leaves the default
	 * 2.0f, because Float.valueOf throws.
	 */
	public float queryIntercomAmp(String did) {
		float amp = 2.0f;
		try{
			amp = Float.valueOf(queryFirstColumnItemByDid(did, "intercom_amp"));
		}catch( Exception e){
		}
		return amp;		
	}
	/**
	 * A stored "0" gives false and any other integer text gives true. A missing row or non-integer
	 * text keeps the default true.
	 */
	public boolean queryTalkingVolumeSwitch(String did) {
		boolean on = true;
		try{
			String on_string = queryFirstColumnItemByDid(did, "talking_volume_switch");
			on = Integer.valueOf(on_string )==0?false:true;
		}catch( Exception e){
		}
		return on;		
	}
	/**
	 * A missing row, a NULL value or text that is not an integer returns -1.
	 */
	public int queryDoorChimeUnlockIndex(String did) {
		int on = -1;
		try{
			String on_string = queryFirstColumnItemByDid(did, "door_chime_unlock_index");
			on = Integer.valueOf(on_string );
		}catch( Exception e){
		}
		return on;		
	}
    /**
     * The string is Base64-encoded and then its characters are reversed. An empty key returns ""
     * without encoding.
     */
    public static String encodeString(String key)
    {
        if(key.length() == 0)
            return "";
        key = Base64.base64Encode(key.getBytes());
        StringBuffer out = new StringBuffer(key);
        out = out.reverse();
        return out.toString();
    }

    /**
     * Reverses the text first and then Base64-decodes it, undoing encodeString in the opposite
     * order. Both null and empty return "".
     */
    public static String decodeString(String key)
    {
        if(key == null || key.length() == 0)
            return "";
        StringBuffer in = new StringBuffer(key);
        in = in.reverse();
        byte bt[] = in.toString().getBytes();
        bt = Base64.base64Decode(bt, 0, bt.length);
        key = new String(bt);
        return key;
    }

    /**
     * Decodes the dev_id1 of each row in _id order, compares it to did and stops at the first
     * match. did must be non-null, because equals is called on it.
     */
    public static boolean isDID_ExistInDatabase(Context context, String did) {
    	boolean rtn = false;
		DatabaseHelper database = new DatabaseHelper(context );
		Cursor camCur = null;
		try{
	        camCur = database.loadAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
        while ( camCur.moveToNext() ) { 
			if ( did.equals( DatabaseHelper.decodeString( camCur.getString(2)) ) ){
				rtn = true;
				break;
			}
		}
        camCur.close();
        database.close();
    	return rtn;    	
    }

}

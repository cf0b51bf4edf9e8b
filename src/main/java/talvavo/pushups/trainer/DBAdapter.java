/*
 * Stores workout data in one SQLite database with three tables: rows of eight integer sets, dated
 * rep records with calories and level, and challenge rows with daily, consecutive and timed
 * integers. A caller builds a DBAdapter with a Context and must call open() before any insert,
 * query, update or delete, because every one of them uses the db field that open() sets. Query
 * methods return cursors already moved to their first row. The nested helper creates all three
 * tables for a new database file, and when the stored version is older than DATABASE_VERSION it
 * drops them and creates them again, so all saved data is lost.
 */
package talvavo.pushups.trainer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_SET1 = "set1";
	public static final String KEY_SET2 = "set2";
	public static final String KEY_SET3 = "set3";
	public static final String KEY_SET4 = "set4";	
	public static final String KEY_SET5 = "set5";
	public static final String KEY_SET6 = "set6";
	public static final String KEY_SET7 = "set7";
	public static final String KEY_SET8 = "set8";
		
	/**
	 * The order here must match the COL_ constants below, because readers index cursors from
	 * getAllRows and getRow with them; for example COL_SET3 is 3 and KEY_SET3 sits at index 3.
	 */
	public static final String[] ALL_KEYS = new String[] {KEY_ROWID, KEY_SET1,
		KEY_SET2, KEY_SET3, KEY_SET4, KEY_SET5, KEY_SET6, KEY_SET7, KEY_SET8};
	
	public static final int COL_ROWID = 0;
	public static final int COL_SET1 = 1;
	public static final int COL_SET2 = 2;
	public static final int COL_SET3 = 3;
	public static final int COL_SET4 = 4;
	public static final int COL_SET5 = 5;
	public static final int COL_SET6 = 6;
	public static final int COL_SET7 = 7;
	public static final int COL_SET8 = 8;
	
	
	/**
	 * Holds the same string as KEY_ROWID, which is why deleteRepsRow, getRepsRow and updateRepsRow
	 * build their where clauses with KEY_ROWID and still match this table's key column.
	 */
	public static final String KEY_REPSROWID = "_id";
	public static final String KEY_DATE = "date";
	public static final String KEY_DATE_DISPLAYED = "dateDisplayed";
	public static final String KEY_REPS = "reps";
	public static final String KEY_CALORIES = "calories";	
	public static final String KEY_LEVEL = "level";	
	public static final String KEY_LEVEL_VALUE = "levelValue";	

	
	public static final String[] REPS_KEYS = new String[] {KEY_REPSROWID,
		KEY_DATE, KEY_DATE_DISPLAYED, KEY_REPS, KEY_CALORIES, KEY_LEVEL, KEY_LEVEL_VALUE};
	
	/**
	 * Indexes into REPS_KEYS; index 0 is the row id, which COL_ROWID also reaches because both are
	 * 0.
	 */
	public static final int COL_DATE = 1;
	public static final int COL_DATE_DISPLAYED = 2;
	public static final int COL_REPS = 3;
	public static final int COL_CALORIES = 4;
	public static final int COL_LEVEL = 5;
	public static final int COL_LEVEL_VALUE = 6;
			
	
	/**
	 * Also the same string as KEY_ROWID, so deleteChallengeRow's where clause matches this table's
	 * key.
	 */
	public static final String KEY_CHALLENGE_ID = "_id";
	public static final String KEY_DAILY = "daily";
	public static final String KEY_CONSECUTIVE = "consecutive";
	public static final String KEY_TIMED = "timed";	
	
	public static final String[] CHALLENGE_KEYS = new String[] {KEY_CHALLENGE_ID,
		KEY_DAILY, KEY_CONSECUTIVE, KEY_TIMED};
	
	public static final int COL_DAILY = 1;
	public static final int COL_CONSECUTIVE = 2;
	public static final int COL_TIMED = 3;

			
	// DB info: its name and the tables we are using
	public static final String DATABASE_NAME = "MyDb";
	public static final String DATABASE_TABLE = "mainTable";
	public static final String DATABASE_TABLE_REPS = "repsTable";
	public static final String DATABASE_TABLE_CHALLENGE = "challengeTable";
	// Track DB version
	public static final int DATABASE_VERSION = 23;
			
	// SQL Statement to create the main table.
	private static final String DATABASE_CREATE_SQL = 
			"create table " + DATABASE_TABLE + " (" 
				+ KEY_ROWID + " integer primary key autoincrement, "
				+ KEY_SET1 + " integer not null, " 
				+ KEY_SET2 + " integer not null, " 
				+ KEY_SET3 + " integer not null, "
				+ KEY_SET4 + " integer not null, "
				+ KEY_SET5 + " integer not null, "
				+ KEY_SET6 + " integer not null, "
				+ KEY_SET7 + " integer not null, "
				+ KEY_SET8 + " integer not null"
			+ ");";
	
	// SQL Statement to create the REPS table.
				private static final String DATABASE_CREATE_SQL_REPS = 
						"create table " + DATABASE_TABLE_REPS + " (" 
							+ KEY_REPSROWID + " integer primary key autoincrement, "
							+ KEY_DATE + " text not null, " 
							+ KEY_DATE_DISPLAYED + " text not null, "
							+ KEY_REPS + " integer not null, "
							+ KEY_CALORIES + " text not null, "
							+ KEY_LEVEL + " text not null, "
							+ KEY_LEVEL_VALUE + " integer not null"
						+ ");";

	// SQL Statement to create the CHALLENGE table.
					private static final String DATABASE_CREATE_SQL_CHALLENGE = 
							"create table " + DATABASE_TABLE_CHALLENGE + " (" 
								+ KEY_CHALLENGE_ID + " integer primary key autoincrement, "
								+ KEY_DAILY + " integer not null, " 
								+ KEY_CONSECUTIVE + " integer not null, "
								+ KEY_TIMED + " integer not null"
							+ ");";

	
	// Variable to hold the database instance
	private SQLiteDatabase db;
	// Context of application who uses us.
	private final Context context;

	private DatabaseHelper myDBHelper;

	public DBAdapter(Context ctx)
	{
		this.context = ctx;
		// Only the helper is built here; no database is opened until open() asks for it.
		myDBHelper = new DatabaseHelper(context);
	}

	
	
	
	// Open the database connection.
	public DBAdapter open() {
		// The first call runs the helper's onCreate or onUpgrade as needed; returning this lets a
		// caller write new DBAdapter(ctx).open().
		db = myDBHelper.getWritableDatabase();
		return this;
	}



	// Close the database connection.
	public void close() {
		// Closing the helper closes the database held in db, so later calls need another open()
		// first.
		myDBHelper.close();
	}
	
	
	
	
	
	// Add a new set of values to the database.
		public long insertRow(int set1, int set2, int set3, int set4, int set5, int set6, int set7, int set8) {		
		
			// Create row's data:
			ContentValues initialValues = new ContentValues();
			// All eight values are required because every set column is declared not null; insert
			// returns the new row id, or -1 on failure.
			initialValues.put(KEY_SET1, set1);
			initialValues.put(KEY_SET2, set2);
			initialValues.put(KEY_SET3, set3);
			initialValues.put(KEY_SET4, set4);		
			initialValues.put(KEY_SET5, set5);
			initialValues.put(KEY_SET6, set6);
			initialValues.put(KEY_SET7, set7);
			initialValues.put(KEY_SET8, set8);
			// Insert it into the database.
			return db.insert(DATABASE_TABLE, null, initialValues);
	}
		
	// Add a new set of values to the REPS table.
			public long insertRepsRow(String date, String dateDisplayed, int reps, String kcal, String level, int levelValue) {		
			
				// Create row's data:
				ContentValues initialRepsValues = new ContentValues();
				// The date is stored as text and later sorted as text, so it must be written in a
				// form where character order follows time order.
				initialRepsValues.put(KEY_DATE, date);	
				initialRepsValues.put(KEY_DATE_DISPLAYED, dateDisplayed);	
				initialRepsValues.put(KEY_REPS, reps);
				// Calories are kept as text, unlike reps and levelValue, which are integers.
				initialRepsValues.put(KEY_CALORIES, kcal);
				initialRepsValues.put(KEY_LEVEL, level);
				initialRepsValues.put(KEY_LEVEL_VALUE, levelValue);
				
				// Insert it into the database.
				return db.insert(DATABASE_TABLE_REPS, null, initialRepsValues);
		}

	
	// Add a new set of values to the CHALLENGE table.
		public long insertChallengeRow(int daily, int consecutive, int timed) {	
		
		// Create row's data:
		ContentValues initialChallengeValues = new ContentValues();
		initialChallengeValues.put(KEY_DAILY, daily);	
		initialChallengeValues.put(KEY_CONSECUTIVE, consecutive);	
		initialChallengeValues.put(KEY_TIMED, timed);

		// Insert it into the database.
		return db.insert(DATABASE_TABLE_CHALLENGE, null, initialChallengeValues);
		}
		
		
	// Delete a row from the database, by rowId (primary key)
		public boolean deleteRow(long rowId) {
			// The row id is appended as a numeric literal; the result is true when at least one
			// row was removed.
			String where = KEY_ROWID + "=" + rowId;
			return db.delete(DATABASE_TABLE, where, null) != 0;
		}
		
		
	public boolean deleteRepsRow(long rowId) {
			String where = KEY_ROWID + "=" + rowId;
			return db.delete(DATABASE_TABLE_REPS, where, null) != 0;
		}

		
	
		
	public boolean deleteChallengeRow(long rowId) {
			String where = KEY_ROWID + "=" + rowId;
			return db.delete(DATABASE_TABLE_CHALLENGE, where, null) != 0;
		}
		
		
	/**
	 * Rows are deleted one at a time by walking the cursor from getAllRows; on an empty table
	 * moveToFirst returns false and nothing is deleted.
	 */
	public void deleteAll() 
		{
			Cursor c = getAllRows();
			// Throws IllegalArgumentException if the cursor has no such column, which cannot
			// happen while ALL_KEYS includes KEY_ROWID.
			int rowId = c.getColumnIndexOrThrow(KEY_ROWID);
			if (c.moveToFirst())
			{
				do {
					deleteRow(c.getLong(rowId));
				} while (c.moveToNext());
			}
			// The cursor is closed only after the loop, once every row id has been read.
			c.close();
		}


	/**
	 * Same pattern as deleteAll, applied to the reps table through getRepsRows.
	 */
	public void deleteReps() 
		{
			Cursor d = getRepsRows();
			int repsRowId = d.getColumnIndexOrThrow(KEY_REPSROWID);
			if (d.moveToFirst())
			{
				do {
					deleteRepsRow(d.getLong(repsRowId));
				} while (d.moveToNext());
			}
			d.close();
	}
	

	/**
	 * Same pattern again for the challenge table.
	 */
	public void deleteChallenges() 
	{
		Cursor d = getChallengeRows();
		int challengeRowId = d.getColumnIndexOrThrow(KEY_CHALLENGE_ID);
		if (d.moveToFirst())
		{
			do {
				deleteChallengeRow(d.getLong(challengeRowId));
			} while (d.moveToNext());
		}
		d.close();
	}
	
		
	// Return all data in the database.
	public Cursor getAllRows() 
		{
			String where = null;
			// The distinct flag drops no rows here, because the selected columns include the
			// unique _id.
			Cursor c = 	db.query(true, DATABASE_TABLE, ALL_KEYS, 
							where, null, null, null, null, null);
			// On an empty table moveToFirst returns false and leaves the cursor before the first
			// row, so callers must check the count before reading.
			if (c != null) {
				c.moveToFirst();
			}
			return c;
		}
	
	
	// Return all data in the REPS table.
			public Cursor getRepsRows() 
				{
					String where = null;
					// Ordered by the text date column, oldest first when dates are written in a
					// sortable form.
					Cursor c = 	db.query(true, DATABASE_TABLE_REPS, REPS_KEYS, 
									where, null, null, null, KEY_DATE + " ASC", null);
					if (c != null) {
						c.moveToFirst();
					}
					return c;
				}
	
	
	// Return all data in the CHALLENGE table.
				public Cursor getChallengeRows() 
					{
						String where = null;
						Cursor c = 	db.query(true, DATABASE_TABLE_CHALLENGE, CHALLENGE_KEYS, 
										where, null, null, null, null, null);
						if (c != null) {
							c.moveToFirst();
						}
						return c;
					}

	public Cursor getRepsRowsReverse() 
		{
			String where = null;
			// The same query as getRepsRows but in descending date order, so the newest record
			// comes first.
			Cursor c = 	db.query(true, DATABASE_TABLE_REPS, REPS_KEYS, 
							where, null, null, null, KEY_DATE + " DESC", null);
			if (c != null) {
				c.moveToFirst();
			}
			return c;
		}
	
	
	
	// Get a specific row (by rowId)
	public Cursor getRow(long rowId) 
		{
			// The where clause targets the primary key, so the cursor holds zero or one row.
			String where = KEY_ROWID + "=" + rowId;
			Cursor c = 	db.query(true, DATABASE_TABLE, ALL_KEYS, 
								where, null, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
			}
			return c;
		}
	
	
	
	// Get a specific REPS row (by rowId)
			public Cursor getRepsRow(long rowId) 
				{
					// KEY_ROWID and KEY_REPSROWID hold the same string, so this filter matches the
					// reps table's key.
					String where = KEY_ROWID + "=" + rowId;
					Cursor d = 	db.query(true, DATABASE_TABLE_REPS, REPS_KEYS, 
										where, null, null, null, null, null);
					if (d != null) {
						d.moveToFirst();
					}
					return d;
				}
	
	
	// Update a row to the database.
		public boolean updateRepsRow(long rowId, int reps, String kcal) {
			// Only reps and calories change; date, displayed date and level stay as they were. The
			// result is true when a row with this id existed.
			String where = KEY_ROWID + "=" + rowId;
			
			// Create row's data:
			ContentValues newRepsValues = new ContentValues();
			newRepsValues.put(KEY_REPS, reps);
			newRepsValues.put(KEY_CALORIES, kcal);
			
			// Update it in the database.
			return db.update(DATABASE_TABLE_REPS, newRepsValues, where, null) != 0;
				
	}
	
	
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			// The stored version is compared with DATABASE_VERSION when the database is opened; an
			// older stored version leads to onUpgrade.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// Runs only when the database file is first created, so table definitions changed here
			// reach existing installs only through a version bump and onUpgrade.
			db.execSQL(DATABASE_CREATE_SQL);
			db.execSQL(DATABASE_CREATE_SQL_REPS);
			db.execSQL(DATABASE_CREATE_SQL_CHALLENGE);
		}

		/**
		 * Keeps no data: every table is dropped, and all sets, rep records and challenges are lost
		 * on any version increase.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Log the version upgrade.
			Log.w(TAG, "Upgrading application's database from version " + 
						oldVersion + " to " +
						newVersion + ", which will destroy all old data!");
			
			// Drop the old tables and create new ones.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_REPS);
			// After the third drop, onCreate rebuilds all three tables empty with the current
			// definitions.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CHALLENGE);
			// Create new ones.
			onCreate(db);
		}
	}
	
	// Log tag for this class.
	private static final String TAG = "DBAdapter";
	
}

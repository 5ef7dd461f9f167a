/*
 * Caches bike-tour data in a local SQLite database with two tables. bikeTours holds one short row
 * per tour for a list, and bikeTour holds the full record of a single tour. Callers construct the
 * object, call open() before any insert, delete or query, and call close() when done, because
 * every other method uses the handle that open() sets. Tour data arrives as delimited strings that
 * the add methods split into columns. The remove methods empty a table wholesale so it can be
 * refilled, and the query methods return cursors that the caller must close.
 */
package com.galberel.strmekolesnice.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galberel.strmekolesnice.utils.Utils;

public class BikeToursDB {
	protected static final String TAG = "BikeToursDB";
	
	/**
	 * Column names shared by both tables. SocialNetworks and TourNotes read cursor columns through
	 * these constants, so renaming one changes the schema and every reader together.
	 */
	public static final String TOUR_NO = "tour_no";
	public static final String TOUR_REGION = "tour_region";
	public static final String TOUR_LENGTH_KM = "tour_length";
	public static final String TOUR_HEIGHT_DIFFERENCE = "tour_height_difference";
	public static final String TOUR_SHORT_DESCRIPTION = "tour_short_description";
	public static final String TOUR_MAPS = "tour_maps";
	public static final String TOUR_REFERENCES = "tour_references";
	public static final String TOUR_TIME = "tour_time";
	public static final String TOUR_WONDERS_LAYER = "tour_wonders_layer";
	public static final String TOUR_WARNINGS_LAYER = "tour_warnings_layer";
	public static final String TOUR_INFRASTRUCTURE_LAYER = "tour_infrastructure_layer";
	public static final String TOUR_TOURIST_LAYER = "tour_tourist_layer";
	public static final String TOUR_TECHNICAL_LAYER = "tour_technical_layer";
	public static final String TOUR_START_END_LAYER = "tour_start_end_layer";
	public static final String TOUR_PANORAMA_LAYER = "tour_panorama_layer";
	public static final String TOUR_NAME = "tour_ride_name";
	public static final String TOUR_AUTHOR = "author";
	public static final String TOUR_SUMMARY = "tour_summary";
	public static final String TOUR_DESCRIPTION = "tour_description";
	public static final String TOUR_PICTURES = "tour_pictures";
	public static final String TOUR_MAPLINK = "tour_map_link";
	public static final String TOUR_NOTES = "tour_notes";		
	public static final String TOUR_STARS = "tour_stars";		
	public static final String TOUR_FEATURES = "tour_features";		
	public static final String TOUR_DIFFICULTY = "tour_difficulty";
	/**
	 * Tour identifier from the incoming data, stored as a plain integer column. It carries no
	 * unique constraint, so the same id can be inserted twice.
	 */
	public static final String KEY_ID = "id";	
	public static final String TOUR_BIKE_SERVICE = "tour_bike_service";
	public static final String TOUR_HIGHEST_POINT = "tour_highest_point";
	/**
	 * Autoincrement primary key of bikeTours only. getBikeToursList orders by it, so the list
	 * keeps insertion order.
	 */
	public static final String TABLE_ID = "table_id";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which drops and
	 * recreates both tables.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private static final String DATABASE_NAME = "bike.db";
	private static final String DATABASE_TABLE_BIKE_TOURS = "bikeTours";
	private static final String DATABASE_TABLE_BIKE_TOUR = "bikeTour";
	/**
	 * Null until open() sets it. Every query, insert and delete goes through this handle.
	 */
	private SQLiteDatabase db;
	private final Context context;
	private bikeDBOpenHelper dbHelper;
	
	public BikeToursDB(Context _context) 
	{
		super();
		
		this.context = _context;
		// The helper only records the name and version here. The file is created, and onCreate is
		// run, on the first getWritableDatabase or getReadableDatabase call in open().
		dbHelper = new bikeDBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}
	
	public void close() 
	{
		db.close();
	}	

	public void open() throws SQLiteException 
	{
		try {
			// If opening for writing fails, the code falls back to a readable handle. Queries then
			// still work, but the add and remove methods may fail.
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}
	
	/**
	 * Parses a '|'-separated list into bikeTours rows, skipping segment 0. Each later segment must
	 * be a '*'-separated record of at least eight fields: id, number, region, name, features,
	 * height difference, length, difficulty. A shorter record makes the index throw. Existing rows
	 * are kept, so rows accumulate unless removeToursShort() runs first.
	 */
	public void addToursShort(String tours)
	{
		// One ContentValues is reused across records. Each pass puts the same eight keys, so no
		// value from the previous record carries over.
		ContentValues newTaskValues = new ContentValues();
		String [] linija = Utils.split(tours, "|");
		for (int i=1;i<linija.length;i++)
		{
			
			//zabelezimo v zbirnik
			String [] linijaZvezdica = Utils.split(linija[i], "*");
			newTaskValues.put(KEY_ID, linijaZvezdica[0]);
			newTaskValues.put(TOUR_NO, linijaZvezdica[1]);
			newTaskValues.put(TOUR_REGION, linijaZvezdica[2]);
			newTaskValues.put(TOUR_NAME, linijaZvezdica[3]);
			newTaskValues.put(TOUR_FEATURES, linijaZvezdica[4]);
			newTaskValues.put(TOUR_HEIGHT_DIFFERENCE, linijaZvezdica[5]);
			newTaskValues.put(TOUR_LENGTH_KM, linijaZvezdica[6]);
			newTaskValues.put(TOUR_DIFFICULTY, linijaZvezdica[7]);
					
			// insertOrThrow raises SQLException on a failed insert. A bad record therefore stops
			// the loop, and the records before it stay inserted.
			db.insertOrThrow(DATABASE_TABLE_BIKE_TOURS, null, newTaskValues);
		}
	}
	
	/**
	 * Stores one full tour from a '*'-separated record into bikeTour. Fields 0 to 13 are required;
	 * unlike the short format, stars sit at 4 and length comes before height. Pictures and
	 * panorama are not set here. The method returns true or throws. Existing rows are kept, and
	 * readers take only the first row.
	 */
	public boolean addTour1Part(String tour)
	{
		ContentValues newTaskValues = new ContentValues();
		
		String [] linijaZvezdica = Utils.split(tour, "*");
		newTaskValues.put(KEY_ID, linijaZvezdica[0]);
		newTaskValues.put(TOUR_NO, linijaZvezdica[1]);
		newTaskValues.put(TOUR_REGION, linijaZvezdica[2]);
		newTaskValues.put(TOUR_NAME, linijaZvezdica[3]);
		newTaskValues.put(TOUR_STARS, linijaZvezdica[4]);
		newTaskValues.put(TOUR_FEATURES, linijaZvezdica[5]);
		newTaskValues.put(TOUR_LENGTH_KM, linijaZvezdica[6]);
		newTaskValues.put(TOUR_HEIGHT_DIFFERENCE, linijaZvezdica[7]);
		newTaskValues.put(TOUR_DIFFICULTY, linijaZvezdica[8]);
		Log.d(TAG,"TOUR_START_END_LAYER:"+linijaZvezdica[9]);
		newTaskValues.put(TOUR_START_END_LAYER, linijaZvezdica[9]);
		newTaskValues.put(TOUR_SUMMARY, linijaZvezdica[10]);
		newTaskValues.put(TOUR_DESCRIPTION, linijaZvezdica[11]);
		newTaskValues.put(TOUR_MAPLINK, linijaZvezdica[12]);
		newTaskValues.put(TOUR_NOTES, linijaZvezdica[13]);
		// Field 14, bike service, is optional. When the record ends at field 13, the column stays
		// null instead of being read past the end.
		if (linijaZvezdica.length>14) newTaskValues.put(TOUR_BIKE_SERVICE, linijaZvezdica[14]);
		
		db.insertOrThrow(DATABASE_TABLE_BIKE_TOUR, null, newTaskValues);
		
		return true;
	}
	
	/**
	 * A null where clause deletes every row of the list table.
	 */
	public void removeToursShort()
	{
		db.delete(DATABASE_TABLE_BIKE_TOURS, null, null);
	}
	
	/**
	 * Empties the full-tour table, so the next addTour1Part leaves exactly one row.
	 */
	public void removeTour()
	{
		db.delete(DATABASE_TABLE_BIKE_TOUR, null, null);
	}
	
	/**
	 * Returns every list row with the eight short columns. The query is distinct and ordered by
	 * the autoincrement TABLE_ID, so tours come back in the order addToursShort inserted them.
	 */
	public Cursor getBikeToursList()
	{
			Cursor cursor = db.query(true, DATABASE_TABLE_BIKE_TOURS, new String[] {
				KEY_ID,	TOUR_NO, TOUR_REGION, TOUR_NAME, TOUR_FEATURES, TOUR_HEIGHT_DIFFERENCE, TOUR_LENGTH_KM, TOUR_DIFFICULTY },null, 
				null, null, null, TABLE_ID, null);
			
				return cursor;
	}
	
	/**
	 * Returns only the id column of bikeTour rows matching _tour_id. A cursor count above 0 means
	 * that tour is already stored.
	 */
	public Cursor getBikeTourID(int _tour_id)
	{
			Cursor cursor = db.query(true, DATABASE_TABLE_BIKE_TOUR, new String[] {
					KEY_ID }, KEY_ID + " = " +  _tour_id, 
				null, null, null, null, null);
				
				return cursor;
	}
	
	/**
	 * An empty selection adds no WHERE clause, so all full-tour rows come back. Readers use only
	 * the row that moveToFirst() reaches.
	 */
	public Cursor getBikeTour()
	{
			Cursor cursor = db.query(true, DATABASE_TABLE_BIKE_TOUR, new String[] {
				KEY_ID, TOUR_NO, TOUR_REGION, TOUR_NAME, TOUR_STARS, TOUR_FEATURES, TOUR_LENGTH_KM, TOUR_HEIGHT_DIFFERENCE, 
				TOUR_DIFFICULTY, TOUR_START_END_LAYER, TOUR_DESCRIPTION, TOUR_SUMMARY,	TOUR_MAPLINK, TOUR_NOTES, TOUR_BIKE_SERVICE}, 
				"",null, null, null, null, null);
				return cursor;
	}
	
	/**
	 * Reads the pictures column of every bikeTour row. addTour1Part never fills this column, so it
	 * holds null unless written otherwise.
	 */
	public Cursor getTourPictures()
	{
			Cursor cursor = db.query(true, DATABASE_TABLE_BIKE_TOUR, new String[] {
				TOUR_PICTURES }, "", 
				null, null, null, null, null);
				return cursor;
	}
	
	public Cursor getPanoramaLayer()
	{
			Cursor cursor = db.query(true, DATABASE_TABLE_BIKE_TOUR, new String[] {
				TOUR_PANORAMA_LAYER }, "", 
				null, null, null, null, null);
				return cursor;
	}
		
	private static class bikeDBOpenHelper extends SQLiteOpenHelper 
	{	
	
		/**
		 * Columns with no declared type get no affinity and keep values exactly as put, which is
		 * text from ContentValues. tour_length has numeric affinity, so numeric text is stored as
		 * a number.
		 */
		private static final String CREATE_TABLE_BIKE_TOURS = 
				"create table " + DATABASE_TABLE_BIKE_TOURS + " ("+ 
				TABLE_ID + " integer primary key autoincrement, "
				+ KEY_ID + " integer" + " "
				+ " " + ", "
				+ TOUR_NO
				+ " " + ", "
				+ TOUR_REGION
				+ " " + ", "
				+ TOUR_NAME
				+ " " + ", "
				+ TOUR_FEATURES
				+ " " + ", "
				+ TOUR_HEIGHT_DIFFERENCE
				+ " " + ", "
				+ TOUR_LENGTH_KM
				+ " numeric"
				+ ", "
				+ TOUR_DIFFICULTY
				+ " );";

		/**
		 * Has no declared primary key, only SQLite's implicit rowid. Column order does not matter
		 * to the inserts, which go by name.
		 */
		private static final String CREATE_TABLE_BIKE_TOUR = 
				"create table " + DATABASE_TABLE_BIKE_TOUR + " ("
				+ KEY_ID + " integer" + " "
				+ " " + ", "
				+ TOUR_NO
				+ " " + ", "
				+ TOUR_REGION
				+ " " + ", "
				+ TOUR_NAME
				+ " " + ", "
				+ TOUR_STARS
				+ " " + ", "
				+ TOUR_FEATURES
				+ " " + ", "
				+ TOUR_LENGTH_KM
				+ " " + ", "				
				+ TOUR_HEIGHT_DIFFERENCE
				+ " " + ", "
				+ TOUR_DIFFICULTY
				+ " " + ", "
				+ TOUR_START_END_LAYER
				+ " " + ", "
				+ TOUR_SUMMARY
				+ " " + ", "
				+ TOUR_DESCRIPTION
				+ " " + ", "
				+ TOUR_MAPLINK
				+ " " + ", "
				+ TOUR_NOTES
				+ " " + ", "
				+ TOUR_PICTURES
				+ " " + ", "
				+ TOUR_PANORAMA_LAYER
				+ " " + ", "
				+ TOUR_BIKE_SERVICE
				+ " null "
				+ " );";
			
		

		public bikeDBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) 
		{
			super(context, name, factory, version);
		}

		/**
		 * Runs only when bike.db does not exist yet, creating both tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase _db) {		
			_db.execSQL(CREATE_TABLE_BIKE_TOURS);	
			_db.execSQL(CREATE_TABLE_BIKE_TOUR);
		}

		/**
		 * Discards all cached tours instead of migrating them: both tables are dropped and rebuilt
		 * empty through onCreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			Log.w("TaskDBAdapter", "Upgrading from version " + 
					_oldVersion + " to " + _newVersion +
					", which will destroy all old data");
		 
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BIKE_TOURS);
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BIKE_TOUR);
			onCreate(_db);
		}		
	}
}

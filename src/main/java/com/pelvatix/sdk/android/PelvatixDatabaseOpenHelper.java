/*
 * Persists the SDK's local state in one SQLite database with six tables: a timestamped event log,
 * full bitplace records, the bitplaces the device is in, the current region set with distances,
 * selected tag ids, and events queued for later delivery. onCreate builds all six tables for a
 * fresh install, while onUpgrade adds only the tables introduced after the stored version. Every
 * write method takes the class-wide lock before calling getWritableDatabase. The replace-style
 * setters clear and refill their table inside that single lock, so no other writer can interleave.
 * Read methods open a readable database without locking and convert cursor rows into SDK data
 * objects, closing the cursor before returning, except queryEvents, which hands its open cursor to
 * the caller.
 */
package com.pelvatix.sdk.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvatix.sdk.android.datatypes.Bitplace;
import com.pelvatix.sdk.android.datatypes.BitplaceEvent;
import com.pelvatix.sdk.android.datatypes.UpdateRegionBitplace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * SQLite store for the SDK's event log, known pelvatix, the pelvatix the device is currently
 * inside, the current region set, selected tag ids and events still waiting to be sent. Writes
 * lock on the class object so that all instances serialize against one another.
 */
public class PelvatixDatabaseOpenHelper extends SQLiteOpenHelper{
    private static final String EVENT_TABLE = "BitplaceEvent";
    private static final String BITPLACE_TABLE = "Bitplace";
    private static final String CURRENTLY_IN_BITPLACE_TABLE = "CurrentlyInBitplace";
    private static final String CURRENT_REGION_PELVATIX_TABLE = "CurrentRegionPelvatix";
    private static final String SELECTED_TAG_IDS_TABLE = "SelectedTagIds";
    private static final String PENDING_EVENT_TABLE = "PendingBitplaceEvent";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion, so each new table needs a branch there as well as a call in onCreate.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "Pelvatix";
    public static final Logger LOG = PelvatixSDK.getLogger(PelvatixDatabaseOpenHelper.class);
    private static PelvatixDatabaseOpenHelper INSTANCE = null;
    
    /**
     * Row id of the event log and the pending queue; fetchPendingBitplaceEvents orders by it and
     * removePendingBitplaceEvent deletes by it.
     */
    public static final String _ID = "_id";
    public static final String EVENT_TIMESTAMP = "event_timestamp";
    public static final String EVENT_TYPE = "event_type";
    /**
     * Used by five tables under the same name, which queryEvents relies on for its JOIN ... USING
     * between the event log and the bitplace table.
     */
    public static final String BITPLACE_ID = "bitplace_id";
    public static final String BITPLACE_NAME = "name";
    public static final String BITPLACE_DESCRIPTION = "description";
    public static final String BITPLACE_ADDRESS = "address";
    public static final String BITPLACE_FOREIGN_ID = "foreign_id";
    public static final String BITPLACE_LATITUDE = "latitude";
    public static final String BITPLACE_LONGITUDE = "longitude";
    public static final String BITPLACE_RADIUS = "radius";
    public static final String BITPLACE_URL = "url";
    public static final String USER_AGENT_CONTEXT = "user_agent_context";
    public static final String BITPLACE_STATUS = "status";
    public static final String DISTANCE = "distance";
    public static final String TAG_ID = "tag_id";
    public static final String EVENT_TRACKING_MODE = "tracking_mode";
    public static final String EVENT_LATITUDE = "event_latitude";
    public static final String EVENT_LONGITUDE = "event_longitude";
    
    /**
     * Instances come from instance(context); the name and version are fixed here, so every
     * instance opens the same database file.
     */
    private PelvatixDatabaseOpenHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists yet; an existing database goes through onUpgrade
        // instead.
        createEventsTable(db);
        createPelvatixTable(db);
        createCurrentlyInPelvatixTable(db);
        createCurrentRegionPelvatixTable(db);
        createSelectedTagIdsTable(db);
        createPendingEventsTable(db);
    }

    private void createEventsTable(SQLiteDatabase db){
        // _id is an INTEGER PRIMARY KEY, so SQLite assigns it when insertEvent leaves it out.
        String createEventTableCmd = "CREATE TABLE " + EVENT_TABLE + " ("
            + _ID + " INTEGER PRIMARY KEY, "
            + EVENT_TIMESTAMP + " INTEGER, " // Unix epoch millis, see Date.getTime()
            + EVENT_TYPE + " TEXT, "
            + BITPLACE_ID + " INTEGER"
            + ");"; 
        db.execSQL(createEventTableCmd);
    }
    
    private void createPelvatixTable(SQLiteDatabase db){
        // bitplace_id is the primary key and comes from the Bitplace object itself, so a second
        // insert with the same id fails rather than replacing the row.
        String createTableCmd = "CREATE TABLE " + BITPLACE_TABLE + " ("
            + BITPLACE_ID + " INTEGER PRIMARY KEY, "
            + BITPLACE_NAME + " TEXT, "
            + BITPLACE_DESCRIPTION + " TEXT, "
            + BITPLACE_ADDRESS + " TEXT, "
            + BITPLACE_FOREIGN_ID + " TEXT, "
            + BITPLACE_LATITUDE + " REAL, "
            + BITPLACE_LONGITUDE + " REAL, "
            + BITPLACE_RADIUS + " REAL, "
            + BITPLACE_URL + " TEXT, "
            + USER_AGENT_CONTEXT + " TEXT, "
            + BITPLACE_STATUS + " TEXT"
            + ");"; 
        db.execSQL(createTableCmd);
    }
    
    private void createCurrentlyInPelvatixTable(SQLiteDatabase db){
        // Holds only the location fields fetchPersistedInPelvatix needs to rebuild a Bitplace,
        // keyed by bitplace id so each bitplace is stored at most once.
        String createTableCmd = "CREATE TABLE " + CURRENTLY_IN_BITPLACE_TABLE + " ("
            + BITPLACE_ID + " INTEGER PRIMARY KEY, "
            + BITPLACE_FOREIGN_ID + " TEXT, "
            + BITPLACE_LATITUDE + " REAL, "
            + BITPLACE_LONGITUDE + " REAL, "
            + BITPLACE_RADIUS + " REAL"
            + ");"; 
        db.execSQL(createTableCmd);
    }
    
    private void createCurrentRegionPelvatixTable(SQLiteDatabase db){
        // Same location fields plus the distance, read back as UpdateRegionBitplace objects.
        String createTableCmd = "CREATE TABLE " + CURRENT_REGION_PELVATIX_TABLE + " ("
            + BITPLACE_ID + " INTEGER PRIMARY KEY, "
            + BITPLACE_FOREIGN_ID + " TEXT, "
            + BITPLACE_LATITUDE + " REAL, "
            + BITPLACE_LONGITUDE + " REAL, "
            + BITPLACE_RADIUS + " REAL, "
            + DISTANCE + " REAL"
            + ");"; 
        db.execSQL(createTableCmd);
    }
    
    private void createSelectedTagIdsTable(SQLiteDatabase db){
        // The single primary-key column means a given tag id can be stored only once.
        String createTableCmd = "CREATE TABLE " + SELECTED_TAG_IDS_TABLE + " ("
            + TAG_ID + " INTEGER PRIMARY KEY"
            + ");"; 
        db.execSQL(createTableCmd);
    }
    
    private void createPendingEventsTable(SQLiteDatabase db){
        // Unlike the event log there is no timestamp column; the auto-assigned _id gives the queue
        // order.
        String createTableCmd = "CREATE TABLE " + PENDING_EVENT_TABLE + " ("
            + _ID + " INTEGER PRIMARY KEY, "
            + EVENT_TYPE + " TEXT, "
            + BITPLACE_ID + " INTEGER, "
            + BITPLACE_FOREIGN_ID + " TEXT, "
            + EVENT_TRACKING_MODE + " TEXT, "
            + EVENT_LATITUDE + " REAL, "
            + EVENT_LONGITUDE + " REAL"
            + ");"; 
        db.execSQL(createTableCmd);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a database at version 2 gets both tables created, one at version 3 gets only
        // the pending table, and one at 4 gets neither; existing tables are left as they are.
        if (oldVersion < 3)
            createSelectedTagIdsTable(db);
        if (oldVersion < 4)
            createPendingEventsTable(db);
    }
    
    /**
     * Logs the event with the current wall-clock time in epoch millis, not a time taken from the
     * event. Returns the new _id, or -1 when SQLiteDatabase.insert reports a failure.
     */
    long insertEvent(BitplaceEvent e){
        Date date = new Date();
        ContentValues values = new ContentValues(3);
		values.put(EVENT_TIMESTAMP, date.getTime());
		values.put(EVENT_TYPE, e.getEventType().toString());
		values.put(BITPLACE_ID, e.getBitplaceId());

        long insertedRowId = 0;
        synchronized(PelvatixDatabaseOpenHelper.class){
            SQLiteDatabase writeDb = this.getWritableDatabase();
            insertedRowId = writeDb.insert(EVENT_TABLE, null, values);
        }
		return insertedRowId;
    }
    
    /**
     * Returns log entries with their bitplace's name, newest first. Because it is an inner join,
     * an event whose bitplace_id has no row in the bitplace table is left out. The cursor is
     * returned open and the caller must close it; the event id keeps the column name _id.
     */
    public Cursor queryEvents(){
        SQLiteDatabase db = this.getReadableDatabase();

        String query = String.format("SELECT %s.%s, %s, %s, %s FROM %s JOIN %s USING (%s) ORDER BY %s DESC",
        		EVENT_TABLE, _ID,
        		EVENT_TYPE,
        		EVENT_TIMESTAMP,
        		BITPLACE_NAME,
        		EVENT_TABLE,
        		BITPLACE_TABLE,
        		BITPLACE_ID,
        		EVENT_TIMESTAMP
        	);
        
        return db.rawQuery(query, null);
    }
    
    /**
     * Stores all eleven bitplace fields. Since bitplace_id is the primary key, an id already
     * present makes the insert fail and return -1 instead of overwriting; hasBitplace tells
     * whether a row exists.
     */
    long insertBitplace(Bitplace b){
        ContentValues values = new ContentValues(11);
        values.put(BITPLACE_ID, b.getId());
        values.put(BITPLACE_NAME, b.getName());
        values.put(BITPLACE_DESCRIPTION, b.getDescription());
        values.put(BITPLACE_ADDRESS, b.getAddress());
        values.put(BITPLACE_FOREIGN_ID, b.getForeignId());
        values.put(BITPLACE_LATITUDE, b.getLatitude());
        values.put(BITPLACE_LONGITUDE, b.getLongitude());
        values.put(BITPLACE_RADIUS, b.getRadius());
        values.put(BITPLACE_URL, b.getUrl());
        values.put(USER_AGENT_CONTEXT, b.getUserAgentContext());
        values.put(BITPLACE_STATUS, b.getStatus());

        long insertedRowId = 0;
        synchronized(PelvatixDatabaseOpenHelper.class){
            SQLiteDatabase db = this.getWritableDatabase();
            insertedRowId = db.insert(BITPLACE_TABLE, null, values); 
        }
        return insertedRowId;
    }
    
    /**
     * Fetches only the id column, since the answer rests on the row count alone.
     */
    boolean hasBitplace(long bitplaceId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(BITPLACE_TABLE, new String[]{BITPLACE_ID}, BITPLACE_ID + "=" + String.valueOf(bitplaceId), null, null, null, null);
        int cntRows = cursor.getCount();
        cursor.close();
        return (cntRows > 0);
    }
    
    /**
     * CONFLICT_IGNORE makes re-adding a stored id a no-op: the existing row, including its old
     * coordinates, is kept.
     */
    void addPersistedInBitplace(Bitplace bp){
        ContentValues values = new ContentValues(5);
        values.put(BITPLACE_ID, bp.getId());
        values.put(BITPLACE_FOREIGN_ID, bp.getForeignId());
        values.put(BITPLACE_LATITUDE, bp.getLatitude());
        values.put(BITPLACE_LONGITUDE, bp.getLongitude());
        values.put(BITPLACE_RADIUS, bp.getRadius());
        synchronized(PelvatixDatabaseOpenHelper.class){
            SQLiteDatabase db = this.getWritableDatabase();
            db.insertWithOnConflict(CURRENTLY_IN_BITPLACE_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }
    
    /**
     * Deletes by id alone; the other fields of b are not read. The deleted-row count, 0 if the
     * bitplace was not stored, is logged at trace level.
     */
    void removePersistedInBitplace(Bitplace b){
    	int result;
        synchronized(PelvatixDatabaseOpenHelper.class){
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete(CURRENTLY_IN_BITPLACE_TABLE, BITPLACE_ID + "=" + String.valueOf(b.getId()), null);
        } 
        LOG.trace("Result of deleting persisted IN bitplace: " + result);
    }
    
    /**
     * Rebuilds Bitplace objects holding id, foreign id, latitude, longitude and radius; fields
     * this table does not store stay at Bitplace's defaults. An empty table yields
     * Collections.emptySet(), which cannot be modified.
     */
    public Set<Bitplace> fetchPersistedInPelvatix(){  
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CURRENTLY_IN_BITPLACE_TABLE, null, null, null, null, null, null);
        int cntRows = cursor.getCount();
        Set<Bitplace> results;
        if(cntRows == 0)
            results = Collections.emptySet();
        else{
            int idColIndex = cursor.getColumnIndex(BITPLACE_ID);
            int foreignIdColIndex = cursor.getColumnIndex(BITPLACE_FOREIGN_ID);
            int latColIndex = cursor.getColumnIndex(BITPLACE_LATITUDE);
            int lngColIndex = cursor.getColumnIndex(BITPLACE_LONGITUDE);
            int radColIndex = cursor.getColumnIndex(BITPLACE_RADIUS);
            results = new HashSet<Bitplace>(cntRows);
            // The cursor starts before the first row, so each moveToNext steps onto rows 0 to
            // cntRows-1 in turn.
            for(int i=0;i<cntRows;i++){
                cursor.moveToNext();
                Bitplace b = new Bitplace();
                b.setId(cursor.getLong(idColIndex));
                b.setForeignId(cursor.getString(foreignIdColIndex));
                b.setLatitude(cursor.getDouble(latColIndex));
                b.setLongitude(cursor.getDouble(lngColIndex));
                b.setRadius(cursor.getDouble(radColIndex));
                results.add(b);
            }
        }
        cursor.close();
        return results;
    }
    
    /**
     * Replaces the stored region set with the given list, which must be non-null; an empty list
     * leaves the table empty. Since bitplace_id is the primary key, a list holding the same id
     * twice keeps only the first entry, as the second insert fails.
     */
    void setCurrentRegionPelvatix(List<UpdateRegionBitplace> pelvatix){
        synchronized(PelvatixDatabaseOpenHelper.class){
            SQLiteDatabase db = this.getWritableDatabase();
            
            // clear all old entries
            clearCurrentRegionPelvatix(db);
            
            // now insert new pelvatix  
            for(UpdateRegionBitplace eachBitplace : pelvatix){
                insertRegionBitplace(eachBitplace, db);
            }
        }
    }
    
    private void clearCurrentRegionPelvatix(SQLiteDatabase db){
        // The where clause "1" is true for every row, so all rows are removed.
        db.delete(CURRENT_REGION_PELVATIX_TABLE, "1", null);
    }
    
    /**
     * Takes the lock itself; both callers of the private overload already hold the lock and pass
     * in the writable database.
     */
    void clearCurrentRegionPelvatix(){
        synchronized(PelvatixDatabaseOpenHelper.class){
            SQLiteDatabase db = this.getWritableDatabase();
            clearCurrentRegionPelvatix(db);
        }
    }
    
    /**
     * The caller must hold the class lock and supply the writable database; the insert result is
     * not checked.
     */
    private void insertRegionBitplace(UpdateRegionBitplace bitplace, SQLiteDatabase db){
        ContentValues values = new ContentValues(6);
        values.put(BITPLACE_ID, bitplace.getBitplaceId());
        values.put(BITPLACE_FOREIGN_ID, bitplace.getBitplaceForeignId());
        values.put(BITPLACE_LATITUDE, bitplace.getLatitude());
        values.put(BITPLACE_LONGITUDE, bitplace.getLongitude());
        values.put(BITPLACE_RADIUS, bitplace.getRadius());
        values.put(DISTANCE, bitplace.getDistance());
        
        db.insert(CURRENT_REGION_PELVATIX_TABLE, null, values);
    }
    
    /**
     * Each result wraps a Bitplace with the five location fields plus the stored distance. No
     * ORDER BY is given, so the order need not match the list passed to setCurrentRegionPelvatix.
     * An empty table gives an unmodifiable empty list.
     */
    List<UpdateRegionBitplace> fetchCurrentRegionPelvatix(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CURRENT_REGION_PELVATIX_TABLE, null, null, null, null, null, null);
        int cntRows = cursor.getCount();
        List<UpdateRegionBitplace> results;
        if(cntRows == 0)
            results = Collections.emptyList();
        else{
        	int idColIndex = cursor.getColumnIndex(BITPLACE_ID);
            int foreignIdColIndex = cursor.getColumnIndex(BITPLACE_FOREIGN_ID);
            int latColIndex = cursor.getColumnIndex(BITPLACE_LATITUDE);
            int lngColIndex = cursor.getColumnIndex(BITPLACE_LONGITUDE);
            int radColIndex = cursor.getColumnIndex(BITPLACE_RADIUS);
            int distColIndex = cursor.getColumnIndex(DISTANCE);
            results = new ArrayList<UpdateRegionBitplace>(cntRows);
            for(int i=0;i<cntRows;i++){
                cursor.moveToNext();
                UpdateRegionBitplace r = new UpdateRegionBitplace();
                Bitplace b = new Bitplace();
                b.setId(cursor.getLong(idColIndex));
                b.setForeignId(cursor.getString(foreignIdColIndex));
                b.setLatitude(cursor.getDouble(latColIndex));
                b.setLongitude(cursor.getDouble(lngColIndex));
                b.setRadius(cursor.getDouble(radColIndex));
                r.setBitplace(b);
                r.setDistance(cursor.getDouble(distColIndex));
                results.add(r);
            }
        }
        cursor.close();
        return results;
    }
    
    /**
     * Replaces the selected tag set. Example: {5, 5, 7} stores 5 and 7, because the tag_id primary
     * key rejects the second 5; an empty array just clears the table.
     */
    void setSelectedTagIds(long[] tagIds){
        SQLiteDatabase db;
        synchronized(PelvatixDatabaseOpenHelper.class){
            db = getWritableDatabase();
            clearSelectedTagIds(db);
            for(long tagId : tagIds)
                insertSelectedTagId(tagId, db);
        }
    }
    
    private void clearSelectedTagIds(SQLiteDatabase db){
        db.delete(SELECTED_TAG_IDS_TABLE, "1", null);
    }
    
    private void insertSelectedTagId(long tagId, SQLiteDatabase db){
        ContentValues values = new ContentValues(1);
        values.put(TAG_ID, tagId);
        db.insert(SELECTED_TAG_IDS_TABLE, null, values);
    }
    
    /**
     * Returns a zero-length array, never null, when no tags are stored; the query sets no order.
     */
    long[] fetchSelectedTagIds(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(SELECTED_TAG_IDS_TABLE, null, null, null, null, null, null);
        int cntRows = cursor.getCount();
        int tagIdsColIndex = cursor.getColumnIndex(TAG_ID);
        long[] tagIds = new long[cntRows];
        for(int i=0;i<cntRows;i++){
            cursor.moveToNext();
            tagIds[i] = cursor.getLong(tagIdsColIndex);
        }   
        cursor.close();
        return tagIds;
    }
    
    /**
     * Queues an event and returns its SQLite-assigned _id, which removePendingBitplaceEvent takes
     * to delete this row; -1 means the insert failed. Unlike insertEvent, no timestamp is stored,
     * but the foreign id, tracking mode and coordinates are.
     */
    long addPendingBitplaceEvent(BitplaceEvent event){
        ContentValues values = new ContentValues(6);
        values.put(EVENT_TYPE, event.getEventType().toString());
        values.put(BITPLACE_ID, event.getBitplaceId());
        values.put(BITPLACE_FOREIGN_ID, event.getForeignBitplaceId());
        values.put(EVENT_TRACKING_MODE, event.getTrackingMode());
        values.put(EVENT_LATITUDE, event.getLatitude());
        values.put(EVENT_LONGITUDE, event.getLongitude());

        long insertedRowId = 0;
        synchronized(PelvatixDatabaseOpenHelper.class){
            SQLiteDatabase writeDb = this.getWritableDatabase();
            insertedRowId = writeDb.insert(PENDING_EVENT_TABLE, null, values);
        }
        return insertedRowId;
    }
    
    /**
     * An id that is not stored removes nothing and logs a count of 0.
     */
    void removePendingBitplaceEvent(long id){
        int result;
        synchronized(PelvatixDatabaseOpenHelper.class){
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete(PENDING_EVENT_TABLE, "_id=" + String.valueOf(id), null);
        } 
        LOG.trace("Result of deleting pending event: " + result);
    }
    
    // Returns pending events ordered by database id in ascending order,
    // i.e. the first event in the list is the oldest
    List<PersistedBitplaceEvent> fetchPendingBitplaceEvents(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(PENDING_EVENT_TABLE, null, null, null, null, null, _ID);
        int cntRows = cursor.getCount();
        List<PersistedBitplaceEvent> results;
        if(cntRows == 0)
            results = Collections.emptyList();
        else{
            int dbIdColIndex = cursor.getColumnIndex(_ID);
            int eventTypeColIndex = cursor.getColumnIndex(EVENT_TYPE);
            int bitplaceIdColIndex = cursor.getColumnIndex(BITPLACE_ID);
            int bitplaceForeignIdColIndex = cursor.getColumnIndex(BITPLACE_FOREIGN_ID);
            int eventTrackingModeColIndex = cursor.getColumnIndex(EVENT_TRACKING_MODE);
            int eventLatitudeColIndex = cursor.getColumnIndex(EVENT_LATITUDE);
            int eventLongitudeColIndex = cursor.getColumnIndex(EVENT_LONGITUDE);
                        
            results = new ArrayList<PersistedBitplaceEvent>(cntRows);
            for(int i=0;i<cntRows;i++){
                cursor.moveToNext();
                // Pairs the row id with the rebuilt event so a caller can later remove exactly
                // this row.
                PersistedBitplaceEvent persistedEvent = new PersistedBitplaceEvent();
                persistedEvent.databaseId = cursor.getLong(dbIdColIndex);
                BitplaceEvent event = new BitplaceEvent();
                persistedEvent.event = event;
                // Turns the stored text back into an enum constant, which works while
                // EventType.toString returns the constant name, as Enum's default does; any other
                // text makes valueOf throw IllegalArgumentException.
                event.setEventType(BitplaceEvent.EventType.valueOf(cursor.getString(eventTypeColIndex)));
                event.setBitplaceId(cursor.getLong(bitplaceIdColIndex));
                event.setForeignBitplaceId(cursor.getString(bitplaceForeignIdColIndex));
                event.setTrackingMode(cursor.getString(eventTrackingModeColIndex));
                event.setLatitude(cursor.getDouble(eventLatitudeColIndex));
                event.setLongitude(cursor.getDouble(eventLongitudeColIndex));
                // Adding at index i is the same as appending, since i equals the list size on each
                // pass.
                results.add(i, persistedEvent);
            }
            LOG.trace("Returning " + results.size() + " persisted events");
        }
        cursor.close();
        return results;
    }
    
    /**
     * Creates a new helper on every call; the class-level lock still serializes writes across
     * these instances.
     */
    public static PelvatixDatabaseOpenHelper instance(Context context){
        return new PelvatixDatabaseOpenHelper(context);
    }
    
    /**
     * Holds a queued event together with the _id of its row in the pending table; only
     * fetchPendingBitplaceEvents fills it.
     */
    static class PersistedBitplaceEvent{
        long databaseId;
        BitplaceEvent event;
    }
}

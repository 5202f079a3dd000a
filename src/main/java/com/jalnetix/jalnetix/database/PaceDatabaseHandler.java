package com.jalnetix.jalnetix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnetix.jalnetix.pace.stops.PaceStopsResult;

import java.util.ArrayList;

/*
 * Handler for pace db
 */
public class PaceDatabaseHandler extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "pace.db";
    public static final int DATABASE_VERSION = 1;


    public Context context;

    public PaceDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every column is TEXT, including lat and lon. Routes and stops are linked only by
        // route_id, with no key or unique constraint, so adding the same data twice stores
        // duplicates.
        db.execSQL("CREATE TABLE routes(route_num TEXT,route_name TEXT,route_id TEXT)");
        db.execSQL("CREATE TABLE stops(route_id TEXT,stop_id TEXT,stop_name TEXT," +
            "direction_id TEXT,direction_name TEXT," +
            "lat TEXT,lon TEXT,timepoint_id TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    //Get all PACE routes in the following format: route_num - route_name,route_id
    public ArrayList<String> getAllPaceRoutes() {

        //Open up the db in read mode
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM routes", null);

        ArrayList<String> allRoutes = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                // Each row is rebuilt as "route_num - route_name,route_id", for example "154 -
                // Pulaski,1234".
                allRoutes.add(c.getString(0) + " - " + c.getString(1) + "," + c.getString(2));

            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return allRoutes;
    }

    public void addPaceRoutes(ArrayList<String> routes) {

        SQLiteDatabase db = this.getWritableDatabase();

        for(String route : routes) {
            // Part 0 holds the number and optional name, and part 1 holds the route id. For "154 -
            // Pulaski,1234", part 0 is "154 - Pulaski" and part 1 is "1234".
            String[] strParts = route.split(",");

            ContentValues values = new ContentValues();

            //Split route number and route name if the format allows for it
            //that is for: 154 - Pulaski,1234
            values.put("route_num", strParts[0].substring(0, 3));

            //Route name only if the result contains it and not N/A
            if(strParts[0].contains("-") && strParts[0].length() > 5) {
                // The name starts at index 6, after "154 - ", which gives "Pulaski".
                values.put("route_name", strParts[0].substring(6));
            }else {
                values.put("route_name", "N/A");
            }
            values.put("route_id", strParts[1]);

            db.insert("routes", null, values);
        }
        db.close();
    }

    /*
     *  Add stops to db
     */
    public void addPaceStops(ArrayList<PaceStopsResult> stops) {

        SQLiteDatabase db = this.getWritableDatabase();

        //Insert each stop
        for (PaceStopsResult stop : stops) {
            // Values bind by position in the column order from onCreate. String.valueOf turns a
            // null field into the text "null".
            db.execSQL("INSERT INTO stops VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                    String.valueOf(stop.getRouteId()), String.valueOf(stop.getStopId()),
                    String.valueOf(stop.getStopName()), String.valueOf(stop.getDirectionId()),
                    String.valueOf(stop.getDirectionName()), String.valueOf(stop.getLat()),
                    String.valueOf(stop.getLon()), String.valueOf(stop.getTimePointId())});
        }

        // Rebuild index on column stop_id
        db.execSQL("DROP INDEX IF EXISTS idx_pace_stop_id");
        // The index is created after the bulk insert, so it covers every new row.
        // getPaceStopLatLon filters on stop_id.
        db.execSQL("CREATE INDEX idx_pace_stop_id ON stops(stop_id)");

        db.close();

    }

    /*
     * Gets specific stop coordinates based on the stop_id
     */
    public String getPaceStopLatLon(String stopId) {

        SQLiteDatabase db = this.getReadableDatabase();
        // This fallback pair is returned when no row has the stop_id. Otherwise only the first
        // matching row is used.
        String result = "41.8677904,-88.0432747";

        Cursor c = db.rawQuery("SELECT lat,lon FROM stops WHERE stop_id = ?",
            new String[]{stopId});

        if (c.moveToFirst()) {
            result = c.getString(0) + "," + c.getString(1);

        }
        c.close();
        db.close();

        return result;
    }

    /*
     *  Get Pace stops by the route id and direction id
     */
    public ArrayList<PaceStopsResult> getPaceStops(String routeId, String directionId) {

        ArrayList<PaceStopsResult> resultStops = new ArrayList<>();

        //Open db in read mode and query for stops
        SQLiteDatabase db = this.getReadableDatabase();
        // SELECT * depends on the onCreate column order for indexes 0 through 7 below.
        Cursor c = db.rawQuery("SELECT * FROM stops WHERE route_id = ? AND direction_id = ?",
            new String[]{routeId, directionId});

        if (c.moveToFirst()) {
            do {
                PaceStopsResult resultPaceStop = new PaceStopsResult();
                resultPaceStop.setRouteId(c.getString(0));
                resultPaceStop.setStopId(c.getString(1));
                resultPaceStop.setStopName(c.getString(2));
                resultPaceStop.setDirectionId(c.getString(3));
                resultPaceStop.setDirectionName(c.getString(4));
                resultPaceStop.setLat(c.getString(5));
                resultPaceStop.setLon(c.getString(6));
                resultPaceStop.setTimePointId(c.getString(7));

                resultStops.add(resultPaceStop);
            } while (c.moveToNext());
        }
        c.close();

        db.close();

        return resultStops;
    }

    /*
     * Remove all pace routes and stops from the db
     */
    public void deletePaceRoutes() {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = null; //remove everything
        String[] whereArgs = null;

        // deleting rows in table
        db.delete("routes", whereClause, whereArgs);
        db.delete("stops", whereClause, whereArgs);
        db.close();

    }

    /*
     * Check if the db has stops for the route
     * Returns false if no stops for route_id are found
     */
    public boolean hasStops(String routeId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // LIMIT 1 is enough because only whether any row exists matters.
        Cursor c = db.rawQuery("SELECT * FROM stops WHERE route_id=? LIMIT 1", new String[]{routeId});

        if (c.moveToFirst()) {
            c.close();
            db.close();
            return true;
        }

        c.close();
        db.close();

        return false;
    }


    /*
     * Get directions available for route
     * Returns Arraylist of string containing: direction name, direction id
     */
    public ArrayList<String> getDirections(String routeId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // DISTINCT on the name and id pair gives one entry per direction, formatted as "name,id".
        Cursor c = db.rawQuery("SELECT DISTINCT direction_name,direction_id FROM stops WHERE route_id=?", new String[]{routeId});
        ArrayList<String> result = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                result.add(c.getString(0) + "," + c.getString(1));

            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }
}

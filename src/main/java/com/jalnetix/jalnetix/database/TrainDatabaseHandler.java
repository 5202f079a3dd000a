/*
 * Reads train station and route data from a bundled SQLite database and returns it to callers as
 * strings, string lists or TrainStationResults objects. The asset helper copies the database from
 * the app's assets. Each query method opens the database itself, runs a raw query, closes the
 * cursor and the database, and returns a default when no row matches. Defaults include "0", "0.0",
 * "N/A", an empty string, an empty list or a blank object. Three methods turn a line code from "0"
 * to "7" into a flag column name of train_stops or parent_stops, and code "5" (column P) also
 * matches the Pexp column. No database handle is kept between calls, so the methods can be called
 * in any order.
 */
package com.jalnetix.jalnetix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnetix.jalnetix.train.stations.TrainStationResults;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

/**
 * Extends the asset helper, so the schema and rows come from the bundled file and are not built by
 * SQL in code.
 */
public class TrainDatabaseHandler extends SQLiteAssetHelper{

    /**
     * The asset helper looks for this file under the app's assets/databases folder the first time
     * the database is opened.
     */
    private static final String DATABASE_NAME = "cta_train_stops.db";
    /**
     * Because of setForcedUpgrade below, raising this number makes the helper replace the device
     * copy with the bundled file on the next open, discarding the previous device copy.
     */
    private static final int DATABASE_VERSION = 4;
    public Context context;

    public TrainDatabaseHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Forced upgrade means no upgrade scripts are needed: a newer DATABASE_VERSION swaps in
        // the bundled database as a whole.
        setForcedUpgrade();
        this.context = context;
    }



    /*********************************************************************************************
     *                                       PACE
     **********************************************************************************************/

    /*
        Pace Methods
    */
    public ArrayList<String> getPaceRoutes(){
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> results = new ArrayList<String>();
        String tempResults = "";
        // DISTINCT, so a route serving several stops is listed once, not once per stop row.
        Cursor cursor = db.rawQuery("SELECT DISTINCT route_short_name,route_long_name FROM pace_stops", null);
        if(cursor.moveToFirst()){
            do{
                // Each entry joins the short and long route names with a comma, so short "A" and
                // long "B" give "A,B". With no rows, the list stays empty.
                tempResults = cursor.getString(0) + "," + cursor.getString(1);
                results.add(tempResults);
            }while (cursor.moveToNext());
        }
        //Close all Cursors and db
        cursor.close();
        // Closing the database here means the next method call reopens it through the helper.
        db.close();

        return results;
    }

    /**********************************************************************************************
     *                                       CTA BACKEND
     **********************************************************************************************/

    /********************************************************************************************
     *
     *                                       TRAIN STATIONS
     *
     ********************************************************************************************/

    /*
        Train Methods
    */

    public TrainStationResults getStation(String stopId){
        // SELECT * is read by position, so the indexes below must follow the column order of
        // train_stops: 3 is longitude, 4 is latitude, 7 is the parent id, 8 is ADA, and 9 to 17
        // are the line flags. Reordering the table's columns would silently shift fields.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM train_stops WHERE STOP_ID = ?", new String[]{String.valueOf(stopId)});
        // This blank object is what the method returns when the id has no row, so callers get an
        // empty result rather than null.
        TrainStationResults tmpStationResults = new TrainStationResults();
        if(cursor.moveToFirst()){
            do{
                // A new object is built for every row, so if the id repeats, only the last
                // matching row reaches the caller.
                tmpStationResults = new TrainStationResults();
                tmpStationResults.setStopId(cursor.getString(0));
                tmpStationResults.setDirectionId(cursor.getString(1));
                tmpStationResults.setStopName(cursor.getString(2));
                tmpStationResults.setLon(cursor.getString(3));
                tmpStationResults.setLat(cursor.getString(4));
                tmpStationResults.setStationName(cursor.getString(5));
                tmpStationResults.setStationDescName(cursor.getString(6));
                tmpStationResults.setParentStopId(cursor.getString(7));
                tmpStationResults.setAda(cursor.getString(8));
                tmpStationResults.setRed(cursor.getString(9));
                tmpStationResults.setBlue(cursor.getString(10));
                tmpStationResults.setBrown(cursor.getString(11));
                tmpStationResults.setGreen(cursor.getString(12));
                tmpStationResults.setPurple(cursor.getString(13));
                tmpStationResults.setPurple_express(cursor.getString(14));
                tmpStationResults.setYellow(cursor.getString(15));
                tmpStationResults.setPink(cursor.getString(16));
                tmpStationResults.setOrange(cursor.getString(17));

            }while(cursor.moveToNext());
        }
        //Close all Cursors and db
        cursor.close();
        db.close();
        return tmpStationResults;
    }

    /**
     * Returns every parent station flagged for the given line code, sorted by stop_name. Codes
     * outside "0" to "7" become the column name None.
     */
    public ArrayList<TrainStationResults> getParentStationNames(String line){
        ArrayList<TrainStationResults> tmpStationResults = new ArrayList<TrainStationResults>();
        SQLiteDatabase db = getWritableDatabase();
        String queryString = "";
        String myLine;
        switch (line){
            case "0":
                myLine = "Red";
                break;
            case "1":
                myLine = "Blue";
                break;
            case "2":
                myLine = "Brn";
                break;
            case "3":
                myLine = "G";
                break;
            case "4":
                myLine = "Org";
                break;
            case "5":
                myLine = "P";
                break;
            case "6":
                myLine = "Pink";
                break;
            case "7":
                myLine = "Y";
                break;
            default:
                myLine = "None";
                break;
        }
        if(myLine.equals("P")){
            // For code "5", the query is "SELECT * FROM parent_stops WHERE P=1 OR Pexp=1 ORDER BY
            // stop_name ASC", so stations flagged only Pexp are listed as well.
            queryString = "SELECT * FROM parent_stops WHERE "+ myLine +"=1 OR Pexp=1 ORDER BY stop_name ASC";
        }else {
            // The column name is concatenated rather than bound because SQL parameters can stand
            // only for values, not identifiers. myLine can only hold a value set by the switch
            // above.
            queryString = "SELECT * FROM parent_stops WHERE "+ myLine +"=1 ORDER BY stop_name ASC";
        }
        Cursor cursor = db.rawQuery(queryString, null);
        if(cursor.moveToFirst()){
            do{
                TrainStationResults result = new TrainStationResults();
                // parent_stops has a single name column at index 1, which is copied into all three
                // name fields. It stores latitude at 2 before longitude at 3, the reverse of
                // train_stops, and its brown flag comes last at 13.
                result.setParentStopId(cursor.getString(0));
                result.setStopName(cursor.getString(1));
                result.setStationName(cursor.getString(1));
                result.setStationDescName(cursor.getString(1));
                result.setLat(cursor.getString(2));
                result.setLon(cursor.getString(3));
                result.setAda(cursor.getString(4));
                result.setRed(cursor.getString(5));
                result.setBlue(cursor.getString(6));
                result.setGreen(cursor.getString(7));
                result.setPurple(cursor.getString(8));
                result.setPurple_express(cursor.getString(9));
                result.setYellow(cursor.getString(10));
                result.setPink(cursor.getString(11));
                result.setOrange(cursor.getString(12));
                result.setBrown(cursor.getString(13));
                tmpStationResults.add(result);
            }while (cursor.moveToNext());
        }
        //close all cursors and db
        cursor.close();
        db.close();
        return tmpStationResults;
    }

    public String getParentStopName(String stopId, String line){
        SQLiteDatabase db = getReadableDatabase();
        // "N/A" is returned when no parent stop has this id. The lookup uses only stopId.
        String stopName = "N/A";
        String query = "";
        switch (line){
            case "0":
                //Red
                break;
            case "1":
                //Blue
                break;
            case "2":
                //Brn
                break;
            case "3":
                //Green
                break;
            case "4":
                //Orange
                break;
            case "5":
                //Purple
                break;
            case "6":
                //Pink
                break;
            case "7":
                //Y
                break;
            default:
                //None
                break;
        }
        query = "SELECT STOP_NAME FROM parent_stops WHERE STOP_ID = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(stopId)});
        if(cursor.moveToFirst()){
            // Only the first matching row is read. Further rows with the same id are ignored.
            stopName = cursor.getString(0);
        }
        //close all cursors and db
        cursor.close();
        db.close();
        return stopName;
    }

    /**
     * Maps a platform stop id to its parent station id, but only when that stop row is also
     * flagged for the given line code.
     */
    public String getParentStopId(String stopId, String line){
        //Open and close the writable database first
        SQLiteDatabase db = getWritableDatabase();
        // Opening in write mode first lets the helper create or upgrade the database file before
        // the read handle below is taken.
        db.close();
        //Get Readable DB
        db = getReadableDatabase();
        String lin = "";
        switch (line){
            case "0":
                lin = "Red";
                break;
            case "1":
                lin = "Blue";
                break;
            case "2":
                lin = "Brn";
                break;
            case "3":
                lin = "G";
                break;
            case "4":
                lin = "Org";
                break;
            case "5":
                lin = "P";
                break;
            case "6":
                lin = "Pink";
                break;
            case "7":
                lin = "Y";
                break;
            default:
                lin = "none";
                break;
        }
        String queryString = "";
        // This tests the raw code rather than lin. For "5", the condition must cover both purple
        // flag columns instead of a single one.
        if(line.equals("5")) {
            queryString = "SELECT PARENT_STOP_ID FROM train_stops WHERE STOP_ID = ? AND (P = '1' OR Pexp = '1')";
        }else {
            // For example, code "2" builds "SELECT PARENT_STOP_ID FROM train_stops WHERE STOP_ID =
            // ? AND Brn = '1'". The stop id is bound, but the column name must be concatenated.
            queryString = "SELECT PARENT_STOP_ID FROM train_stops WHERE STOP_ID = ? AND " + lin + " = '1'";
        }
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(stopId)});
        TrainStationResults stationResults = new TrainStationResults();
        // This value is returned when no row matches, including a stop that exists but is not
        // flagged for the requested line.
        String result = "0";//this is the default stop id
        if(cursor.moveToFirst()){
            result = cursor.getString(0);
        }
        //close all cursors and db
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Returns the stored latitude of a parent station as text, without parsing it. An unknown id
     * gives "0.0".
     */
    public String getParentLat(String stopId){
        SQLiteDatabase db = getReadableDatabase();
        String results = "0.0";
        String queryString = "SELECT stop_lat FROM parent_stops WHERE STOP_ID=?";
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(stopId)});
        if(cursor.moveToFirst()){
            results = cursor.getString(0);
        }
        //Close all Cursors and db
        cursor.close();
        db.close();

        return results;
    }

    /**
     * Reads stop_lon from parent_stops in the same way getParentLat reads stop_lat, with the same
     * "0.0" default.
     */
    public String getParentLon(String stopId){
        SQLiteDatabase db = getReadableDatabase();
        String results = "0.0";
        String queryString = "SELECT stop_lon FROM parent_stops WHERE STOP_ID=?";
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(stopId)});
        if(cursor.moveToFirst()){
            results = cursor.getString(0);
        }
        //Close all Cursors and db
        cursor.close();
        db.close();

        return results;
    }

    /**
     * Returns every platform row of train_stops flagged for the line code, one object per row. The
     * query has no ORDER BY, so rows come back in no set order. Fields use the same column
     * positions as getStation.
     */
    public ArrayList<TrainStationResults> getStationNames(String line){
        ArrayList<TrainStationResults> tmpStationResults = new ArrayList<TrainStationResults>();
        SQLiteDatabase db = getReadableDatabase();
        String queryString = "";
        String myLine;
        switch (line){
            case "0":
                myLine = "Red";
                break;
            case "1":
                myLine = "Blue";
                break;
            case "2":
                myLine = "Brn";
                break;
            case "3":
                myLine = "G";
                break;
            case "4":
                myLine = "Org";
                break;
            case "5":
                myLine = "P";
                break;
            case "6":
                myLine = "Pink";
                break;
            case "7":
                myLine = "Y";
                break;
            default:
                myLine = "None";
                break;
        }
        if(myLine.equals("P")){
            // As in getParentStationNames, code "5" also pulls in rows flagged only in the Pexp
            // column.
            queryString = "SELECT * FROM train_stops WHERE "+ myLine +"='1' OR Pexp='1'";
        }else {
            queryString = "SELECT * FROM train_stops WHERE "+ myLine +"='1'";
        }
        Cursor cursor = db.rawQuery(queryString, null);
        if(cursor.moveToFirst()){
            do{
                // A fresh object per row keeps each list entry independent of the others.
                TrainStationResults station = new TrainStationResults();
                station.setStopId(cursor.getString(0));
                station.setDirectionId(cursor.getString(1));
                station.setStopName(cursor.getString(2));
                station.setLon(cursor.getString(3));
                station.setLat(cursor.getString(4));
                station.setStationName(cursor.getString(5));
                station.setStationDescName(cursor.getString(6));
                station.setParentStopId(cursor.getString(7));
                station.setAda(cursor.getString(8));
                station.setRed(cursor.getString(9));
                station.setBlue(cursor.getString(10));
                station.setBrown(cursor.getString(11));
                station.setGreen(cursor.getString(12));
                station.setPurple(cursor.getString(13));
                station.setPurple_express(cursor.getString(14));
                station.setYellow(cursor.getString(15));
                station.setPink(cursor.getString(16));
                station.setOrange(cursor.getString(17));
                tmpStationResults.add(station);
            }while (cursor.moveToNext());
        }
        //close all cursors and db
        cursor.close();
        db.close();
        return tmpStationResults;
    }

    /**
     * Returns the WEATHER_URL of the train_stops row whose STOP_ID equals parent_id, or an empty
     * string when no row matches.
     */
    public String getWeatherUrl(String parent_id){
        SQLiteDatabase db = getReadableDatabase();
        String results = "";
        // Bound parameters need no quote escaping, so "O'HARE" is passed as is
        if(parent_id.equals("GRAND-CIC")){
            // Only this one id is rewritten to its slash form before the lookup. Every other id is
            // matched exactly as given.
            parent_id = "GRAND/CIC";
        }
        Cursor cursor = db.rawQuery("SELECT WEATHER_URL FROM train_stops WHERE STOP_ID=?", new String[]{parent_id});
        if(cursor.moveToFirst()){
            results = cursor.getString(0);
        }
        //Close all Cursors and db
        cursor.close();
        db.close();
        return results;
    }

    /**
     * Reads LAT for a platform stop from train_stops, unlike getParentLat, which reads
     * parent_stops. A missing id gives "0.0".
     */
    public String getLat(String stopId){
        SQLiteDatabase db = getReadableDatabase();
        String results = "0.0";
        String queryString = "SELECT LAT FROM train_stops WHERE STOP_ID=?";
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(stopId)});
        if(cursor.moveToFirst()){
            results = cursor.getString(0);
        }
        //Close all Cursors and db
        cursor.close();
        db.close();

        return results;
    }

    /**
     * Mirrors getLat, reading the LON column of train_stops with the same "0.0" default.
     */
    public String getLon(String stopId){
        SQLiteDatabase db = getReadableDatabase();
        String results = "0.0";
        String queryString = "SELECT LON FROM train_stops WHERE STOP_ID=?";
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(stopId)});
        if(cursor.moveToFirst()){
            results = cursor.getString(0);
        }
        //Close all Cursors and db
        cursor.close();
        db.close();

        return results;
    }
    /**
    Open Database in Write Mode and close it
     */
    public void openWriteableThenClose(){
        // Opening in write mode lets the helper copy or upgrade the bundled database before any
        // query runs. Closing the database straight away leaves no handle open.
        SQLiteDatabase db = getWritableDatabase();
        db.close();
    }




}

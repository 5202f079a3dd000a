/*
 * Keeps the app's local SQLite store: favorite and recent stops, images, a key-value options
 * table, a cached set of CTA bus routes and stops, Metra train notifications, ignored service
 * announcements, notification schedules and topic subscriptions. Each data method gets a database
 * handle from the helper, runs one read or write, and closes the handle before returning, so
 * callers never hold a cursor or connection. The options table is the shared state for the refresh
 * logic. Each update timestamp or version method writes one named row, and a paired check method
 * reads that row and compares its age with a day limit. Rows are read back by column position, so
 * the column order in onCreate and the upgrade steps in onUpgrade must stay in step.
 */
package com.jalnetix.jalnetix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.jalnetix.jalnetix.bus.directions.DirectionResults;
import com.jalnetix.jalnetix.bus.routes.RouteResults;
import com.jalnetix.jalnetix.bus.stops.StopResults;
import com.jalnetix.jalnetix.helpers.DateTimeHelper;
import com.jalnetix.jalnetix.messaging.NotificationScheduleResults;
import com.jalnetix.jalnetix.messaging.SubscriptionResults;
import com.jalnetix.jalnetix.metra.MetraNotificationResults;
import com.jalnetix.jalnetix.misc.FavoriteResults;
import com.jalnetix.jalnetix.misc.ImageResults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Extends SQLiteOpenHelper, which opens the database file named below and calls onCreate for a new
 * file, or onUpgrade when the stored version is below DATABASE_VERSION.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    //****database fields
    public static final int DATABASE_VERSION = 20;

    /**
     * File name handed to SQLiteOpenHelper; changing it opens a separate, empty database rather
     * than renaming the current one.
     */
    public static final String DATABASE_NAME = "QuickCTA";

    /**
     * Names of the Metra cache, ignored-announcement and station tables as onCreate creates them;
     * the SQL in this class spells these names out as literals, so a constant and its literal must
     * change together.
     */
    public static final String TABLE_METRA_CACHE = "metra_cache";
    public static final String TABLE_METRA_SA_IGNORE = "metra_sa_ignore";
    public static final String TABLE_METRA = "metra";

    /**
     * Columns of the metra table, in the order onCreate declares them: line, station id, station
     * name.
     */
    public static final String KEY_METRA_STATION_NAME = "metra_station";
    public static final String KEY_METRA_STATION_ID = "metra_station_id";
    public static final String KEY_METRA_LINE = "metra_line";

    /**
     * Columns of metra_cache, matching the seven TEXT columns onCreate declares for that table.
     */
    public static final String KEY_METRA_CACHE_TRAIN_NUM = "metra_train_num";
    public static final String KEY_METRA_CACHE_TRAIN_SCH_DEPARTURE = "metra_train_sch_departure";
    public static final String KEY_METRA_CACHE_TRAIN_SCH_ARRIVAL = "metra_train_sch_arrival";
    public static final String KEY_METRA_CACHE_TRAIN_DEPART_ID = "metra_train_depart_id";
    public static final String KEY_METRA_CACHE_TRAIN_ARRIVE_ID = "metra_train_arrive_id";
    public static final String KEY_METRA_CACHE_TRAIN_TRIP_ID = "metra_train_trip_id";
    public static final String KEY_METRA_CACHE_TRAIN_SCHEDULE = "metra_train_schedule";

    /**
     * Columns of metra_sa_ignore: announcement title, line id and the time it was ignored.
     */
    public static final String KEY_METRA_SA_TITLE = "metra_sa_title";
    public static final String KEY_METRA_SA_LINE_ID = "metra_sa_line_id";
    public static final String KEY_METRA_SA_TIME = "metra_sa_timestamp";

    //****end database fields

    //****constructor
    public DatabaseHandler(Context context) {
        // The null cursor factory makes SQLiteOpenHelper use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //escapes single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value){
        // String.valueOf turns a null argument into the text null instead of throwing, so a null
        // still yields a quoted literal. Doubling each quote keeps the value inside one SQL
        // string: it's becomes it''s, which SQLite reads back as it's.
        return String.valueOf(value).replace("'", "''");
    }

    //***create and upgrade methods
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite assigns it as the rowid, and removeFavoriteById
        // deletes by it. getFavorites reads columns by position 0 to 10, so any new column goes at
        // the end.
        String sql ="CREATE TABLE favorites(id INTEGER PRIMARY KEY,stop_id TEXT,stop_name TEXT,route_num TEXT,route_name TEXT,route_dir TEXT,route_color TEXT,stop_lat TEXT,stop_lon TEXT,fav_order TEXT,custom TEXT)";
        db.execSQL(sql);
        // date_created has no declared type; addRecent writes it as a yyyy-MM-dd HH:mm:ss string,
        // and getRecent returns it as the ninth field of each comma-joined entry.
        sql = "CREATE TABLE recent(id INTEGER PRIMARY KEY,stop_id TEXT,stop_name TEXT,route_num TEXT,route_name TEXT,route_dir TEXT,route_color TEXT,stop_lat TEXT,stop_lon TEXT,date_created)";
        db.execSQL(sql);
        sql = "CREATE TABLE metra(metra_line TEXT,metra_station_id TEXT,metra_station TEXT)";
        db.execSQL(sql);
        // getImages reads these four columns by position 0 to 3.
        sql = "CREATE TABLE images(image_url TEXT,image_copyright_url TEXT,image_copyright_author TEXT,image_copyright_name TEXT)";
        db.execSQL(sql);
        // Key-value store shared by the timestamp, version and Divvy methods. Each method finds
        // its row by the option text, so when a row is missing the updates change nothing and the
        // checks fall back to their no-row result.
        sql = "CREATE TABLE options(option TEXT,value TEXT)";
        db.execSQL(sql);
        // The seeded date lies far in the past, so the first checkNewImagesXML after creation
        // finds a gap well over its 15 day limit and returns true. The reset flag of the update
        // methods writes this same value back.
        sql = "INSERT INTO options (option, value) VALUES ('image_check', '01/01/2000 01:01:01')";
        db.execSQL(sql);
        // Seven TEXT columns for cached train rows, in the order the KEY_METRA_CACHE constants
        // list them.
        sql = "CREATE TABLE metra_cache(metra_train_num TEXT,metra_train_sch_departure TEXT,metra_train_sch_arrival TEXT,metra_train_depart_id TEXT,metra_train_arrive_id TEXT,metra_train_trip_id TEXT,metra_train_schedule TEXT)";
        db.execSQL(sql);
        sql = "CREATE TABLE metra_sa_ignore(metra_sa_title TEXT,metra_sa_line_id TEXT,metra_sa_timestamp TEXT)";
        db.execSQL(sql);
        // addToCTAServiceAnnouncementIgnore writes the title with its apostrophes removed, plus an
        // MM-dd-yyyy HH:mm:ss time.
        sql = "CREATE TABLE cta_sa_ignore(cta_sa_title TEXT,cta_sa_timestamp TEXT)";
        db.execSQL(sql);
        // route_dir holds a route's directions as one string, which getCtaBusRouteDirs splits on a
        // colon; addCtaBusRoutes writes it empty and setCtaBusDirection fills it in.
        sql = "CREATE TABLE cta_bus_routes(route_num TEXT,route_name TEXT,route_color TEXT,route_dir TEXT)";
        db.execSQL(sql);
        // The table has no key column, so inserting the same stop twice keeps both rows;
        // addCtaBusStops adds indexes on stop_id and route_num after each load.
        sql = "CREATE TABLE cta_bus_stops(route_num TEXT,route_dir TEXT,stop_id TEXT,stop_name TEXT,stop_lat TEXT,stop_lon TEXT)";
        db.execSQL(sql);
        // pace_check and cta_route_check also start at the past date, so refreshPaceRoutes and
        // refreshCtaBusRoutes return true on first use.
        sql = "INSERT INTO options (option, value) VALUES ('pace_check', '01/01/2000 01:01:01')";
        db.execSQL(sql);
        sql = "INSERT INTO options (option, value) VALUES ('cta_route_check', '01/01/2000 01:01:01')";
        db.execSQL(sql);
        // Versions are kept as text. getImagesVersion falls back to 0 and getMetraDbVersion to
        // null when the row is absent.
        sql = "INSERT INTO options (option, value) VALUES ('version_images', '0')";
        db.execSQL(sql);
        sql = "INSERT INTO options (option, value) VALUES ('version_metradb', '1')";
        db.execSQL(sql);
        sql = "INSERT INTO options (option, value) VALUES ('app_check', '01/01/2000 01:01:01')";
        db.execSQL(sql);
        // Columns 0 to 21 are read by position in getAllMetraNotifications and
        // getMetraNotification. Positions 12 to 18 are the days Monday to Sunday, and 19 to 21 are
        // the delayed, changed and enabled flags, stored as 1 or 0.
        sql = "CREATE TABLE notifications_metra(train_number TEXT,train_trip_id TEXT,departure_id TEXT,departure_time TEXT," +
                "departure_name TEXT,arrival_id TEXT,arrival_name TEXT,route_id TEXT,route_name TEXT,lat TEXT,lon TEXT," +
                "start_minutes TEXT,mon BOOLEAN,tues BOOLEAN,wed BOOLEAN,thurs BOOLEAN,fri BOOLEAN,sat BOOLEAN,sun BOOLEAN," +
                "only_delayed BOOLEAN,only_changed BOOLEAN,enabled BOOLEAN)";
        db.execSQL(sql);
        // Default value returned by getDivvyHome until setDivvyHome replaces it; it is a
        // comma-joined pair of numbers.
        sql = "INSERT INTO options (option, value) VALUES ('divvy_home', '41.8677904,-88.0432747')";
        db.execSQL(sql);
        sql = "INSERT INTO options (option, value) VALUES ('metra_check', '01/01/2000 01:01:01')";
        db.execSQL(sql);
        // day holds day ids joined by semicolons, which getAllNotifications splits and
        // isInNotificationWindow searches by substring. starttime and endtime hold the text the
        // schedule object supplies and are parsed with Joda LocalTime. enabled is the text true or
        // false, not 1 or 0.
        sql = "CREATE TABLE notification_schedules " +
                "(day VARCHAR,starttime TIME,endtime TIME,line VARCHAR,trains VARCHAR,enabled BOOLEAN);";
        db.execSQL(sql);
        // One row per topic name, with enabled stored as the text true or false.
        sql = "CREATE TABLE notification_subscriptions (notification_subscriptions VARCHAR,enabled BOOLEAN);";
        db.execSQL(sql);
    }

    /**
     * Brings an existing database to the current schema. Each case falls through to the next, so
     * an upgrade from 7 runs the steps written for 7 and then those for 8 through 19. An old
     * version with no case, including anything below 5, falls to default. Default drops every
     * table and rebuilds from onCreate, which discards favorites, recents, options and
     * notifications.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Declared once and reassigned by every step, because the fallen-through steps share one
        // scope.
        String sql;

        //version numbers below are OLD version
        //version list currently at 20
        switch (oldVersion) {
            // The step from 5 creates recent. The column list must stay identical to
            // onCreate's, because getRecent reads by position.
            case 5:
                sql = "CREATE TABLE recent(id INTEGER PRIMARY KEY,stop_id TEXT,stop_name TEXT,route_num TEXT,route_name TEXT,route_dir TEXT,route_color TEXT,stop_lat TEXT,stop_lon TEXT,date_created)";
                db.execSQL(sql);
                // fall through
            case 6:
                // ADD COLUMN appends at the end of the table, so the order of these ALTER steps
                // sets the positions getFavorites reads: fav_order before custom.
                sql = "ALTER TABLE favorites ADD COLUMN fav_order TEXT";
                db.execSQL(sql);
                // fall through
            case 7:
                // The step from 7 creates the metra, images and options tables. options starts
                // with only image_check; the steps from 10, 11, 13 and 14 add the other seeded
                // rows.
                sql = "CREATE TABLE metra(metra_line TEXT,metra_station_id TEXT,metra_station TEXT)";
                db.execSQL(sql);
                sql = "CREATE TABLE images(image_url TEXT,image_copyright_url TEXT,image_copyright_author TEXT,image_copyright_name TEXT)";
                db.execSQL(sql);
                sql = "CREATE TABLE options(option TEXT,value TEXT)";
                db.execSQL(sql);
                sql = "INSERT INTO options (option, value) VALUES ('image_check', '01/01/2000 01:01:01')";
                db.execSQL(sql);
                // fall through
            case 8:
                // Same definitions as onCreate for the Metra cache and ignore tables.
                sql = "CREATE TABLE metra_cache(metra_train_num TEXT,metra_train_sch_departure TEXT,metra_train_sch_arrival TEXT,metra_train_depart_id TEXT,metra_train_arrive_id TEXT,metra_train_trip_id TEXT,metra_train_schedule TEXT)";
                db.execSQL(sql);
                sql = "CREATE TABLE metra_sa_ignore(metra_sa_title TEXT,metra_sa_line_id TEXT,metra_sa_timestamp TEXT)";
                db.execSQL(sql);
                // fall through
            case 9:
                // Dropping first lets this step run even when cta_sa_ignore already exists, at the
                // cost of its rows.
                sql = "DROP TABLE IF EXISTS cta_sa_ignore";
                db.execSQL(sql);
                sql = "CREATE TABLE cta_sa_ignore(cta_sa_title TEXT,cta_sa_timestamp TEXT)";
                db.execSQL(sql);
                // Removes cached trains whose number contains an X anywhere in the text. SQLite's
                // LIKE ignores ASCII case, so a lower-case x matches too.
                sql = "DELETE FROM metra_cache WHERE metra_train_num LIKE '%X%'";
                db.execSQL(sql);
                // fall through
            case 10:
                // The bus route and stop caches are rebuilt empty. The seeded cta_route_check date
                // below makes refreshCtaBusRoutes report them due, so they are filled again.
                sql = "DROP TABLE IF EXISTS cta_bus_routes";
                db.execSQL(sql);
                sql = "CREATE TABLE cta_bus_routes(route_num TEXT,route_name TEXT,route_color TEXT,route_dir TEXT)";
                db.execSQL(sql);
                sql = "DROP TABLE IF EXISTS cta_bus_stops";
                db.execSQL(sql);
                sql = "CREATE TABLE cta_bus_stops(route_num TEXT,route_dir TEXT,stop_id TEXT,stop_name TEXT,stop_lat TEXT,stop_lon TEXT)";
                db.execSQL(sql);
                // These inserts add rows without looking for an existing option of the same name,
                // so they depend on this step running once per database.
                sql = "INSERT INTO options (option, value) VALUES ('pace_check', '01/01/2000 01:01:01')";
                db.execSQL(sql);
                sql = "INSERT INTO options (option, value) VALUES ('cta_route_check', '01/01/2000 01:01:01')";
                db.execSQL(sql);
                // fall through
            case 11:
                // Seeds the three rows read by getImagesVersion, getMetraDbVersion and
                // checkNewAppVersion.
                sql = "INSERT INTO options (option, value) VALUES ('version_images', '0')";
                db.execSQL(sql);
                sql = "INSERT INTO options (option, value) VALUES ('version_metradb', '1')";
                db.execSQL(sql);
                sql = "INSERT INTO options (option, value) VALUES ('app_check', '01/01/2000 01:01:01')";
                db.execSQL(sql);
                // fall through
            case 12:
                // Same 22 columns as onCreate, in the same order, since the readers use fixed
                // positions.
                sql = "CREATE TABLE notifications_metra(train_number TEXT,train_trip_id TEXT,departure_id TEXT,departure_time TEXT," +
                        "departure_name TEXT,arrival_id TEXT,arrival_name TEXT,route_id TEXT,route_name TEXT,lat TEXT,lon TEXT," +
                        "start_minutes TEXT,mon BOOLEAN,tues BOOLEAN,wed BOOLEAN,thurs BOOLEAN,fri BOOLEAN,sat BOOLEAN,sun BOOLEAN," +
                        "only_delayed BOOLEAN,only_changed BOOLEAN,enabled BOOLEAN)";
                db.execSQL(sql);
                // fall through
            case 13:
                // Same default home value that onCreate seeds.
                sql = "INSERT INTO options (option, value) VALUES ('divvy_home', '41.8677904,-88.0432747')";
                db.execSQL(sql);
                // fall through
            case 14:
                // Seeds the row read by checkNewMetraGtfsData, so that check returns true on the
                // first run after the upgrade.
                sql = "INSERT INTO options (option, value) VALUES ('metra_check', '01/01/2000 01:01:01')";
                db.execSQL(sql);
                // fall through
            case 15:
                // Both notification tables and the favorites custom column arrive in this step.
                sql = "CREATE TABLE notification_schedules " +
                        "(day VARCHAR,starttime TIME,endtime TIME,line VARCHAR,trains VARCHAR,enabled BOOLEAN);";
                db.execSQL(sql);
                sql = "CREATE TABLE notification_subscriptions (notification_subscriptions VARCHAR,enabled BOOLEAN);";
                db.execSQL(sql);
                // custom lands after fav_order, at position 10, where getFavorites reads it.
                sql = "ALTER TABLE favorites ADD COLUMN custom TEXT";
                db.execSQL(sql);
                // fall through
            case 16:
                // The step from 16 changes nothing.
                // fall through
            case 17:
                // Dropping and recreating discards every stored subscription, so a database
                // passing through 17 loses its topics.
                sql = "DROP TABLE IF EXISTS notification_subscriptions";
                db.execSQL(sql);
                sql = "CREATE TABLE notification_subscriptions (notification_subscriptions VARCHAR,enabled BOOLEAN);";
                db.execSQL(sql);
                // fall through
            case 18:
                // The step from 18 repeats the rebuild, so a database coming from 17 or earlier
                // recreates the table twice and ends with it empty.
                sql = "DROP TABLE IF EXISTS notification_subscriptions";
                db.execSQL(sql);
                sql = "CREATE TABLE notification_subscriptions (notification_subscriptions VARCHAR,enabled BOOLEAN);";
                db.execSQL(sql);
                // fall through
            case 19:
                // custom is added under both 15 and 19. A database that came through 15 has it
                // already, so it is added here only where favorites lacks it.
                Cursor favoritesColumns = db.rawQuery("SELECT * FROM favorites LIMIT 0", null);
                // LIMIT 0 fetches no rows, but the cursor still carries the table's column names;
                // getColumnIndex gives -1 for a name that is missing.
                if (favoritesColumns.getColumnIndex("custom") < 0) {
                    sql = "ALTER TABLE favorites ADD COLUMN custom TEXT";
                    db.execSQL(sql);
                }
                favoritesColumns.close();
                // Only this case breaks, so every listed older version ends here after running all
                // later steps.
                break;
            default:
                //if none of above cases make sure everything gets created
                db.execSQL("DROP TABLE IF EXISTS favorites");
                db.execSQL("DROP TABLE IF EXISTS recent");
                db.execSQL("DROP TABLE IF EXISTS metra");
                db.execSQL("DROP TABLE IF EXISTS images");
                db.execSQL("DROP TABLE IF EXISTS options");
                db.execSQL("DROP TABLE IF EXISTS metra_cache");
                db.execSQL("DROP TABLE IF EXISTS metra_sa_ignore");
                db.execSQL("DROP TABLE IF EXISTS cta_sa_ignore");
                db.execSQL("DROP TABLE IF EXISTS cta_bus_routes");
                db.execSQL("DROP TABLE IF EXISTS cta_bus_stops");
                db.execSQL("DROP TABLE IF EXISTS notifications_metra");
                db.execSQL("DROP TABLE IF EXISTS notification_schedules");
                db.execSQL("DROP TABLE IF EXISTS notification_subscriptions");

                // onCreate also reseeds the options rows with the past date, so every check method
                // reports due after this path.
                onCreate(db);
                break;
        }
    }
    //***end of create and upgrade methods

    //***favorites methods
    public void addFavorite(String stopId, String stopName,String routeNum,
                             String routeName, String routeDir,
                             String routeColor, String stopLat,
                             String stopLon){
        // Inserts without looking for an existing row, so two calls for the same stop and route
        // leave two favorites. fav_order and custom stay NULL until saveFavoritesOrder or
        // updateFavoriteCustomName sets them.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("stop_id",stopId);
        values.put("stop_name",stopName);
        values.put("route_num",routeNum);
        values.put("route_name",routeName);
        values.put("route_dir",routeDir);
        values.put("route_color",routeColor);
        values.put("stop_lat",stopLat);
        values.put("stop_lon",stopLon);

        db.insert("favorites",null,values);
        db.close();
    }

    /**
     * A routeNum of 0 matches any favorite at the stop, whatever its route and direction.
     * Otherwise stop, route and direction must all match. stopId and routeNum must be non-null,
     * because replaceAll and equals are called on them.
     */
    public Boolean isFavorite(String stopId,String routeNum,String routeDir){
        Boolean isFav = false;
        SQLiteDatabase db = this.getReadableDatabase();

        // replaceAll takes a regex, but a lone quote has no special meaning there, so this doubles
        // quotes the same way escapeSql does.
        stopId = stopId.replaceAll("'", "''");

        String query;
        if(routeNum.equals("0")){
            query = "SELECT stop_name FROM favorites WHERE stop_id='"+stopId+"'";
        } else {
            query = "SELECT stop_name FROM favorites WHERE stop_id='"+stopId+"' AND route_num='"+escapeSql(routeNum)+"' AND route_dir='"+escapeSql(routeDir)+"'";
        }

        Cursor cursor = db.rawQuery(query,null);

        // True as soon as one row exists; duplicate rows count the same as one.
        if(cursor.moveToFirst()){
            isFav=true;
        }
        cursor.close();
        db.close();
        return isFav;
    }

    /**
     * Builds one FavoriteResults per row and reads columns by position: 1 stop_id through 8
     * stop_lon, then 9 fav_order and 10 custom. The id at position 0 is not copied.
     */
    public ArrayList<FavoriteResults> getFavorites(){
        ArrayList<FavoriteResults> resultList = new ArrayList<FavoriteResults>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Favorites that were never reordered hold NULL in fav_order, and SQLite sorts NULL ahead
        // of any value in ascending order. fav_order is a TEXT column, so it is sorted as a number
        // (10 after 9, not after 1).
        String query = "SELECT * FROM favorites ORDER BY CAST(fav_order AS INTEGER) ASC";
        Cursor cursor = db.rawQuery(query,null);

        // An empty table leaves moveToFirst false, so the method returns an empty list, never
        // null.
        if(cursor.moveToFirst()){
            do {
                FavoriteResults result = new FavoriteResults();
                result.setStopId(cursor.getString(1));
                result.setStopName(cursor.getString(2));
                result.setRouteNum(cursor.getString(3));
                result.setRouteName(cursor.getString(4));
                result.setRouteDir(cursor.getString(5));
                result.setRouteColor(cursor.getString(6));
                result.setStopLat(cursor.getString(7));
                result.setStopLon(cursor.getString(8));
                result.setFavOrder(cursor.getString(9));
                result.setCustom(cursor.getString(10));
                resultList.add(result);
            } while(cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return resultList;
    }

    /**
     * Uses the same 0 rule as isFavorite, but direction is never matched: when a route is given,
     * every direction of that route at the stop is removed. Returns true when at least one row was
     * deleted.
     */
    public Boolean removeFavorite(String stopId,String routeNum){
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean isRemoved = false;
        if(routeNum.equals("0")){
            if(db.delete("favorites","stop_id='"+escapeSql(stopId)+"'",null) > 0){
                isRemoved = true;
            }
        } else {
            if(db.delete("favorites","stop_id='"+escapeSql(stopId)+"' AND route_num='"+escapeSql(routeNum)+"'",null) > 0){
                isRemoved = true;
            }
        }
        db.close();
        return isRemoved;
    }

    public Boolean removeFavoriteById(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean isRemoved = false;
        // The id is quoted inside the WHERE text, but SQLite converts the quoted number to match
        // the INTEGER PRIMARY KEY column, so the comparison still finds the row.
        if(db.delete("favorites","id='"+id+"'",null) > 0){
            isRemoved = true;
        }
        db.close();
        return isRemoved;
    }

    /**
     * Deletes every favorite; returns false when the table was already empty.
     */
    public Boolean clearFavorites(){
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean isRemoved = false;
        if(db.delete("favorites",null,null) > 0){
            isRemoved = true;
        }
        db.close();
        return isRemoved;
    }

    /**
     * order is a comma-separated list of stop ids, and each id's position becomes fav_order for
     * every favorite at that stop. For 12,7,30, stop 12 gets 0, 7 gets 1 and 30 gets 2. A stop
     * listed twice ends with its later position, and a favorite whose stop is not listed keeps its
     * old fav_order.
     */
    public void saveFavoritesOrder(String order){
        SQLiteDatabase db = this.getWritableDatabase();
        String[] orderArray = order.split(",");
        for(int i=0;i<orderArray.length;i++){
            ContentValues values = new ContentValues();
            // Stored as text in the TEXT column; getFavorites casts it back to an integer when it
            // sorts.
            values.put("fav_order",i);
            db.update("favorites", values, "stop_id='"+escapeSql(orderArray[i])+"'", null);
        }
        db.close();
    }

    /**
     * A null name stores NULL and clears the custom name. The match uses stop and route only, so
     * when one route stops there in several directions, all of those favorites get the name.
     */
    public void updateFavoriteCustomName(String stopId,String routeNum,String name){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("custom",name);
        // Favorites at one stop differ by route, so the route picks the one renamed.
        db.update("favorites", values, "stop_id=? AND route_num=?", new String[]{stopId, routeNum});
        db.close();
    }

    /**
     * Same rule as the String overload, with the list position as fav_order, except that each
     * favorite is matched by its stop and route, so favorites sharing a stop keep their own places.
     */
    public void saveFavoritesOrder(ArrayList<FavoriteResults> list){
        SQLiteDatabase db = this.getWritableDatabase();

        for(int i=0;i<list.size();i++){
            ContentValues values = new ContentValues();
            values.put("fav_order",i);
            // Bound arguments carry the values here, so no quote doubling is done.
            db.update("favorites", values, "stop_id=? AND route_num=?", new String[]{list.get(i).getStopId(), list.get(i).getRouteNum()});
        }

        db.close();
    }

    //***end of favorites methods

    //**recent methods
    public void addRecent(String stopId, String stopName,String routeNum,
                            String routeName, String routeDir,
                            String routeColor, String stopLat,
                             String stopLon){
        // Adds a row, then trims the list to ten. It reads the list back through getRecent and,
        // when more than ten entries come back, deletes by the stop id of the eleventh. Example:
        // with ten rows stored and one added, getRecent returns 11, index 10 is the last entry
        // after the reversal, and every recent row with that stop id is removed.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("stop_id",stopId);
        values.put("stop_name",stopName);
        values.put("route_num",routeNum);
        values.put("route_name",routeName);
        values.put("route_dir",routeDir);
        values.put("route_color",routeColor);
        values.put("stop_lat",stopLat);
        values.put("stop_lon",stopLon);

        //date creation
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        values.put("date_created", dateFormat.format(date));

        db.insert("recent",null,values);
        // Closed before getRecent, because getRecent opens and closes its own handle; a second
        // handle is taken afterwards for the trim.
        db.close();

        ArrayList<String> rList = getRecent();

        SQLiteDatabase db2 = this.getWritableDatabase();
        // The test is greater than 10, so a list of exactly ten entries is left alone.
        if(rList.size() > 10){
            // split takes the first comma-separated field, the stop id, from the joined entry, and
            // the quotes are doubled by hand for the SQL literal. Deleting by stop id removes
            // every recent row for that stop, including newer rows for the same stop.
            db2.delete("recent", "stop_id='"+rList.get(10).split(",")[0].replace("'","''")+"'",null);
        }

        db2.close();
    }

    /**
     * Any row for the stop counts, whatever its route.
     */
    public Boolean isRecent(String stopId){
        Boolean isRecent = false;
        SQLiteDatabase db = this.getReadableDatabase();

        stopId = stopId.replaceAll("'", "''");
        Cursor cursor = db.rawQuery("SELECT stop_name FROM recent WHERE stop_id='"+stopId+"'",null);
        if(cursor.moveToFirst()){
            isRecent=true;
        }
        cursor.close();
        db.close();
        return isRecent;
    }

    /**
     * Each entry is one string of stop_id, stop_name, route_num, route_name, route_dir,
     * route_color, stop_lat, stop_lon and date_created, joined by commas without escaping, so a
     * reader splitting on commas relies on the fields holding none.
     */
    public ArrayList<String> getRecent(){
        ArrayList<String> resultList = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM recent";
        Cursor cursor = db.rawQuery(query,null);

        if(cursor.moveToFirst()){
            do {
                resultList.add(cursor.getString(1) + "," + cursor.getString(2) +
                        "," + cursor.getString(3) + "," + cursor.getString(4) +
                        "," + cursor.getString(5) + "," + cursor.getString(6) +
                        "," + cursor.getString(7) + "," + cursor.getString(8) +
                        "," + cursor.getString(9));
            } while(cursor.moveToNext());
        }

        cursor.close();
        db.close();

        //reverse order
        Collections.reverse(resultList);

        // The query has no ORDER BY, so the list is the reverse of the order SQLite returned the
        // rows in; addRecent counts on the eleventh entry being the one to drop.
        return resultList;
    }

    /**
     * True only when at least one row was deleted.
     */
    public Boolean clearRecentList(){
        Boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        if(db.delete("recent",null,null)>0){
            result = true;
        }
        db.close();
        return result;
    }
    //**end of recent methods

    //images methods
    public void addImage(String imageUrl, String imageCopyUrl, String imageCopyAuthor,String imageCopyName) {
        // Appends one image row with its credit fields. Only deleteImages removes rows, so loading
        // the same images again without it leaves duplicates.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("image_url", imageUrl);
        values.put("image_copyright_url", imageCopyUrl);
        values.put("image_copyright_author", imageCopyAuthor);
        values.put("image_copyright_name", imageCopyName);
        db.insert("images", null, values);

        db.close();
    }

    /**
     * Returns rows in the order the query yields them, each built from url, credit url, author and
     * name at positions 0 to 3; an empty table gives an empty list.
     */
    public ArrayList<ImageResults> getImages() {
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<ImageResults> resultList = new ArrayList<>();
        String query = "SELECT * FROM images";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                ImageResults result = new ImageResults();
                result.setImageUrl(cursor.getString(0));
                result.setImageCopyrightUrl(cursor.getString(1));
                result.setImageCopyrightAuthor(cursor.getString(2));
                result.setImageCopyrightName(cursor.getString(3));
                resultList.add(result);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return resultList;
    }

    /**
     * Empties the table, so getImages returns an empty list until addImage runs again.
     */
    public void deleteImages() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("images", null, null);
        db.close();
    }
    //end of images methods

    //CTA images check methods
    public void updateImagesCheckTimestamp(Boolean reset){
        // reset writes the fixed past date instead of now, which makes the next checkNewImagesXML
        // return true. Otherwise the current time is stored in the MM/dd/yyyy HH:mm:ss form that
        // checkNewImagesXML parses.
        SQLiteDatabase db = this.getWritableDatabase();
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        String timestamp = "UPDATE options SET value = '"+dateFormat.format(date)+"' WHERE option = 'image_check'";
        if(reset){
            timestamp = "UPDATE options SET value = '01/01/2000 01:01:01' WHERE option = 'image_check'";
        }
        db.execSQL(timestamp);
        db.close();
    }

    /**
     * True when the image_check row is missing or at least 15 whole days old.
     */
    public Boolean checkNewImagesXML(){
        SQLiteDatabase db = this.getReadableDatabase();
        Boolean newVersion = false;
        String query = "SELECT value FROM options WHERE option = 'image_check'";
        Cursor cursor = db.rawQuery(query,null);

        if(cursor.moveToFirst()){
            try {
                DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                Date date = new Date();
                Date lastModified = dateFormat.parse(cursor.getString(0));
                Log.d("checkNewImagesXML","last modified: "+lastModified.toString());
                long diff = date.getTime() - lastModified.getTime();
                // The gap in milliseconds divided by 86,400,000 truncates. A gap of 14 days and 23
                // hours gives 14 and the result stays false; exactly 15 days gives 15 and the
                // result is true. A stored date in the future gives a negative count and false.
                long diffDays = diff / (24 * 60 * 60 * 1000);
                if(diffDays >= 15){
                    newVersion = true;
                    Log.i("checkNewImagesXML","check for new");
                } else {
                    Log.i("checkNewImagesXML","less than 15 days");
                }
            } catch(Exception e){
                // A value that does not parse lands here and leaves the result false, so a damaged
                // timestamp stops further image checks until it is rewritten.
                e.printStackTrace();
            }

        } else {
            newVersion =  true;
        }
        cursor.close();
        db.close();
        return newVersion;
    }
    //***end of CTA images check methods

    //metra methods
    public ArrayList<String> getAllOptions(){
        // Each entry is option,value. The while loop starts from before the first row, so an empty
        // table gives an empty list.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM options";
        ArrayList<String> options = new ArrayList<String>();
        Cursor cursor = db.rawQuery(query,null);
        while(cursor.moveToNext()){
            options.add(cursor.getString(0)+","+cursor.getString(1));
        }
        cursor.close();
        db.close();
        return options;
    }

    /**
     * Returns null when the row is missing, while getImagesVersion falls back to 0.
     */
    public String getMetraDbVersion(){
        SQLiteDatabase db = this.getReadableDatabase();
        String version = null;
        String query = "SELECT value FROM options WHERE option = 'version_metradb'";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            try {
                version = cursor.getString(0);
                Log.d("getMetraDbVersion","metradb version: "+version);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        db.close();
        return version;
    }

    public void updateMetraDbVersion(String version){
        SQLiteDatabase db = this.getWritableDatabase();
        // Changes only an existing version_metradb row. On a database without that row nothing is
        // written, and getMetraDbVersion keeps returning null.
        String query = "UPDATE options SET value = '"+escapeSql(version)+"' WHERE option = 'version_metradb'";
        db.execSQL(query);
        db.close();
    }

    public String getImagesVersion(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Starts from 0 and replaces it with the stored text only when the row exists and holds a
        // non-null value.
        String version = "0";
        String query = "SELECT value FROM options WHERE option = 'version_images'";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            String value = "0";
            try {
                value = cursor.getString(0);
                Log.d("getImagesVersion","images version: "+value);
                //keep the default when the stored value is null
                if(value != null){
                    version = value;
                }
            } catch(Exception e) {
                e.printStackTrace();
                // value still holds 0 unless getString had already returned, so the fallback
                // survives a read failure.
                version = value;
            }
        }
        cursor.close();
        db.close();
        return version;
    }

    public void updateImagesVersion(String version){
        SQLiteDatabase db = this.getWritableDatabase();
        // Same single-row update as updateMetraDbVersion, on version_images.
        String query = "UPDATE options SET value = '"+escapeSql(version)+"' WHERE option = 'version_images'";
        db.execSQL(query);
        db.close();
    }

    public void addMetraNotification(String number,String trip,String depStationId, String depTime, String depStation,
                                      String arrStationId,String arrStation, String routeId, String routeName,
                                      String lat, String lon, String startMinutes,
                                      Boolean monday, Boolean tuesday, Boolean wednesday, Boolean thursday,
                                      Boolean friday, Boolean saturday, Boolean sunday, Boolean onlyDelayed,
                                      Boolean onlyChanged, Boolean enabled){
        // The Boolean flags are put as Booleans, which ContentValues stores as 1 or 0, and the
        // readers treat any value above 0 as true. Nothing checks isExistingMetraNotification
        // first, so two calls with the same train and departure time leave two rows, and
        // removeMetraNotification deletes both.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("train_number",number);
        values.put("train_trip_id",trip);
        values.put("departure_id",depStationId);
        values.put("departure_time",depTime);
        values.put("departure_name",depStation);
        values.put("arrival_id",arrStationId);
        values.put("arrival_name",arrStation);
        values.put("route_id",routeId);
        values.put("route_name",routeName);
        values.put("lat",lat);
        values.put("lon",lon);
        values.put("start_minutes",startMinutes);
        values.put("mon",monday);
        values.put("tues",tuesday);
        values.put("wed",wednesday);
        values.put("thurs",thursday);
        values.put("fri",friday);
        values.put("sat",saturday);
        values.put("sun",sunday);
        values.put("only_delayed",onlyDelayed);
        values.put("only_changed",onlyChanged);
        values.put("enabled",enabled);

        db.insert("notifications_metra",null,values);
        db.close();
    }

    public void removeMetraNotification(String number,String departureTime) {
        // A notification is identified by train number plus departure time; this deletes every row
        // with that pair.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("notifications_metra","train_number='"+escapeSql(number)+
                "' AND departure_time='"+escapeSql(departureTime)+"'",null);
        db.close();
    }

    public ArrayList<MetraNotificationResults> getAllMetraNotifications() {
        // Maps each row by position. Positions 0 to 11 are text fields copied as read; 12 to 18
        // become the Monday to Sunday flags, 19 only-delays, 20 only-changes and 21 enabled, each
        // true when the stored integer is above 0.
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM notifications_metra";
        ArrayList<MetraNotificationResults> notificationList = new ArrayList<MetraNotificationResults>();
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            do {
                MetraNotificationResults result = new MetraNotificationResults();
                result.setTrainNumber(cursor.getString(0));
                result.setTrainTripId(cursor.getString(1));
                result.setDepartureId(cursor.getString(2));
                result.setDepartureTime(cursor.getString(3));
                result.setDepartureName(cursor.getString(4));
                result.setArrivalId(cursor.getString(5));
                result.setArrivalName(cursor.getString(6));
                result.setRouteId(cursor.getString(7));
                result.setRouteName(cursor.getString(8));
                result.setLat(cursor.getString(9));
                result.setLon(cursor.getString(10));
                result.setStartMinutes(cursor.getString(11));
                if(cursor.getInt(12) > 0){
                    result.setMonday(true);
                } else {
                    result.setMonday(false);
                }
                if(cursor.getInt(13) > 0){
                    result.setTuesday(true);
                } else {
                    result.setTuesday(false);
                }
                if(cursor.getInt(14) > 0){
                    result.setWednesday(true);
                } else {
                    result.setWednesday(false);
                }
                if(cursor.getInt(15) > 0){
                    result.setThursday(true);
                } else {
                    result.setThursday(false);
                }
                if(cursor.getInt(16) > 0){
                    result.setFriday(true);
                } else {
                    result.setFriday(false);
                }
                if(cursor.getInt(17) > 0){
                    result.setSaturday(true);
                } else {
                    result.setSaturday(false);
                }
                if(cursor.getInt(18) > 0){
                    result.setSunday(true);
                } else {
                    result.setSunday(false);
                }
                if(cursor.getInt(19) > 0){
                    result.setOnlyDelays(true);
                } else {
                    result.setOnlyDelays(false);
                }
                if(cursor.getInt(20) > 0){
                    result.setOnlyChanges(true);
                } else {
                    result.setOnlyChanges(false);
                }
                if(cursor.getInt(21) > 0){
                    result.setEnabled(true);
                } else {
                    result.setEnabled(false);
                }
                notificationList.add(result);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return notificationList;
    }

    public MetraNotificationResults getMetraNotification(String number,String departure) {
        // Always returns an object. With no match every field keeps the MetraNotificationResults
        // defaults, and with several matches the loop overwrites the object, so the last row wins.
        // isExistingMetraNotification tells a miss from a hit.
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM notifications_metra WHERE train_number = '"+escapeSql(number)+"' " +
                "AND departure_time = '"+escapeSql(departure)+"'";
        MetraNotificationResults result = new MetraNotificationResults();
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            do {
                result.setTrainNumber(cursor.getString(0));
                result.setTrainTripId(cursor.getString(1));
                result.setDepartureId(cursor.getString(2));
                result.setDepartureTime(cursor.getString(3));
                result.setDepartureName(cursor.getString(4));
                result.setArrivalId(cursor.getString(5));
                result.setArrivalName(cursor.getString(6));
                result.setRouteId(cursor.getString(7));
                result.setRouteName(cursor.getString(8));
                result.setLat(cursor.getString(9));
                result.setLon(cursor.getString(10));
                result.setStartMinutes(cursor.getString(11));
                if(cursor.getInt(12) > 0){
                    result.setMonday(true);
                } else {
                    result.setMonday(false);
                }
                if(cursor.getInt(13) > 0){
                    result.setTuesday(true);
                } else {
                    result.setTuesday(false);
                }
                if(cursor.getInt(14) > 0){
                    result.setWednesday(true);
                } else {
                    result.setWednesday(false);
                }
                if(cursor.getInt(15) > 0){
                    result.setThursday(true);
                } else {
                    result.setThursday(false);
                }
                if(cursor.getInt(16) > 0){
                    result.setFriday(true);
                } else {
                    result.setFriday(false);
                }
                if(cursor.getInt(17) > 0){
                    result.setSaturday(true);
                } else {
                    result.setSaturday(false);
                }
                if(cursor.getInt(18) > 0){
                    result.setSunday(true);
                } else {
                    result.setSunday(false);
                }
                if(cursor.getInt(19) > 0){
                    result.setOnlyDelays(true);
                } else {
                    result.setOnlyDelays(false);
                }
                if(cursor.getInt(20) > 0){
                    result.setOnlyChanges(true);
                } else {
                    result.setOnlyChanges(false);
                }
                if(cursor.getInt(21) > 0){
                    result.setEnabled(true);
                } else {
                    result.setEnabled(false);
                }

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return result;
    }

    public void setMetraNotificationEnabled(String number,String departure,Boolean isEnabled){
        // Updates every row with that train number and departure time; when no row matches,
        // nothing changes.
        SQLiteDatabase db = this.getWritableDatabase();
        // Stored as 1 or 0, as addMetraNotification stores it; a bare true or false is a column
        // name to SQLite before 3.23.
        String query = "UPDATE notifications_metra SET enabled = "+(isEnabled ? 1 : 0)+
                " WHERE train_number = '"+escapeSql(number)+"' "+
                "AND departure_time = '"+escapeSql(departure)+"'";
        db.execSQL(query);
        db.close();
    }

    public Boolean isExistingMetraNotification(String number,String departureTime) {
        // Uses the same key as removeMetraNotification; it selects all columns but only tests
        // whether a row exists.
        SQLiteDatabase db = this.getReadableDatabase();
        Boolean result = false;

        String query = "SELECT * FROM notifications_metra WHERE train_number = '"+escapeSql(number)+"' " +
                "AND departure_time = '"+escapeSql(departureTime)+"'";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            result = true;
        }
        cursor.close();
        db.close();
        return result;
    }

    public void updatePaceTimestamp(Boolean reset){
        // Same pattern as updateImagesCheckTimestamp, on the pace_check row that refreshPaceRoutes
        // reads.
        SQLiteDatabase db = this.getWritableDatabase();
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        String timestamp = "UPDATE options SET value = '"+dateFormat.format(date)+"' WHERE option = 'pace_check'";
        if(reset){
            timestamp = "UPDATE options SET value = '01/01/2000 01:01:01' WHERE option = 'pace_check'";
        }
        db.execSQL(timestamp);
        db.close();
    }

    public void updateCtaBusRoutesTimestamp(Boolean reset){
        // Same pattern, on the cta_route_check row that refreshCtaBusRoutes reads.
        SQLiteDatabase db = this.getWritableDatabase();
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        String timestamp = "UPDATE options SET value = '"+dateFormat.format(date)+"' WHERE option = 'cta_route_check'";
        if(reset){
            timestamp = "UPDATE options SET value = '01/01/2000 01:01:01' WHERE option = 'cta_route_check'";
        }
        db.execSQL(timestamp);
        db.close();
    }

    public void updateMetraCheckTimestamp(Boolean reset){
        // Same pattern, on the metra_check row that checkNewMetraGtfsData reads.
        SQLiteDatabase db = this.getWritableDatabase();
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        String timestamp = "UPDATE options SET value = '"+dateFormat.format(date)+"' WHERE option = 'metra_check'";
        if(reset){
            timestamp = "UPDATE options SET value = '01/01/2000 01:01:01' WHERE option = 'metra_check'";
        }
        db.execSQL(timestamp);
        db.close();
    }

    public Boolean checkNewMetraGtfsData(){
        // Same age test as checkNewImagesXML, on metra_check with a 5 day limit. A check 4 days
        // and 23 hours ago yields 4 and false; one 5 days ago yields true. A missing row returns
        // true, and a parse failure returns false.
        SQLiteDatabase db = this.getReadableDatabase();

        Boolean newVersion = false;
        String query = "SELECT value FROM options WHERE option = 'metra_check'";
        Cursor cursor = db.rawQuery(query,null);

        if(cursor.moveToFirst()){
            try {
                DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                Date date = new Date();
                Date lastChecked = dateFormat.parse(cursor.getString(0));
                Log.d("checkNewMetraGtfsData","last checked: "+lastChecked.toString());
                long diff = date.getTime() - lastChecked.getTime();
                long diffDays = diff / (24 * 60 * 60 * 1000);
                if(diffDays >= 5){
                    newVersion = true;
                    Log.i("checkNewMetraGtfsData","checking for Metra GTFS");
                } else {
                    Log.i("checkNewMetraGtfsData","less than 5 days");
                }
            } catch(Exception e){
                e.printStackTrace();
            }

        } else {
            newVersion =  true;
        }

        cursor.close();
        db.close();
        return newVersion;
    }

    public Boolean checkNewAppVersion(){
        // 14 day limit on app_check. A missing row returns true and an unparseable value returns
        // false; updateAppCheckTimestamp moves the date forward.
        Boolean newVersion = false;

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT value FROM options WHERE option = 'app_check'";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            try {
                DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                Date date = new Date();
                Date lastChecked = dateFormat.parse(cursor.getString(0));
                Log.d("checkNewAppVersion","last checked: "+lastChecked.toString());
                long diff = date.getTime() - lastChecked.getTime();
                long diffDays = diff / (24 * 60 * 60 * 1000);
                if(diffDays >= 14){
                    newVersion = true;
                    Log.i("checkNewAppVersion","checking for new version");
                } else {
                    Log.i("checkNewAppVersion","less than 14 days");
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        } else {
            newVersion =  true;
        }

        cursor.close();
        db.close();
        return newVersion;
    }

    public void updateAppCheckTimestamp(Boolean reset){
        // Same pattern as the other timestamp writers, on the app_check row that
        // checkNewAppVersion reads.
        SQLiteDatabase db = this.getWritableDatabase();
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        String timestamp = "UPDATE options SET value = '"+dateFormat.format(date)+"' WHERE option = 'app_check'";
        if(reset){
            timestamp = "UPDATE options SET value = '01/01/2000 01:01:01' WHERE option = 'app_check'";
        }
        db.execSQL(timestamp);
        db.close();
    }

    public Boolean refreshPaceRoutes(){
        // Unlike the other checks, this parses with Joda and counts whole days with
        // Days.daysBetween, so 13 days and 23 hours counts as 13. Within 14 days it still returns
        // true when DateTimeHelper puts the last check and now on opposite sides of its weekend
        // and weekday tests, so the stored routes are reloaded when that side changes.
        SQLiteDatabase db = this.getReadableDatabase();

        Boolean newVersion = false;
        String query = "SELECT value FROM options WHERE option = 'pace_check'";
        Cursor cursor = db.rawQuery(query,null);


        if(cursor.moveToFirst()){
            try {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
                // The pattern must match the stored text exactly. A value in another form throws,
                // is caught below, and leaves the result false.
                DateTime start = formatter.parseDateTime(cursor.getString(0));
                Log.d("refreshPaceRoutes","last checked: "+start.toString());
                DateTime end = DateTime.now();
                int difference = Days.daysBetween(start, end).getDays();
                if(difference >= 14) {
                    newVersion = true;
                    Log.i("refreshPaceRoutes","refreshing Pace routes");
                } else {
                    Log.i("refreshPaceRoutes","less than 14 days");

                    //force update if last update is a weekend and current update is a week day
                    if(DateTimeHelper.isWeekend(start) && DateTimeHelper.isWeekday(end)){
                        Log.i("refreshPaceRoutes","weekend update, triggering weekday update");
                        newVersion = true;
                    //or if last update was week day and current update is weekend
                    } else if(DateTimeHelper.isWeekday(start) && DateTimeHelper.isWeekend(end)){
                        Log.i("refreshPaceRoutes","weekday update, triggering weekend update");
                        newVersion = true;
                    }

                }

            } catch(Exception e){
                e.printStackTrace();
            }

        } else {
            //not updated ever, update
            newVersion =  true;
        }
        cursor.close();
        db.close();
        return newVersion;
    }

    public Boolean refreshCtaBusRoutes(){
        // Same millisecond age test as checkNewImagesXML, with a 14 day limit on cta_route_check.
        SQLiteDatabase db = this.getReadableDatabase();

        Boolean newVersion = false;
        String query = "SELECT value FROM options WHERE option = 'cta_route_check'";
        Cursor cursor = db.rawQuery(query,null);


        if(cursor.moveToFirst()){
            try {
                DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                Date date = new Date();
                Date lastChecked = dateFormat.parse(cursor.getString(0));
                Log.d("refreshCtaBusRoutes","last checked: "+lastChecked.toString());
                long diff = date.getTime() - lastChecked.getTime();
                long diffDays = diff / (24 * 60 * 60 * 1000);
                if(diffDays >= 14){
                    newVersion = true;
                    Log.i("refreshCtaBusRoutes","refreshing CTA routes");
                } else {
                    Log.i("refreshCtaBusRoutes","less than 14 days");
                }
            } catch(Exception e){
                e.printStackTrace();
            }

        } else {
            //never updated, update
            newVersion =  true;
        }
        cursor.close();
        db.close();
        return newVersion;
    }
    //end of metra methods

    //ctastoplist methods
    public void addCtaBusRoutes(ArrayList<RouteResults> routeList){
        // Replaces the whole route cache and also empties the stop cache. Stops must be loaded
        // with addCtaBusStops after this call, because stops loaded before it are wiped here.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values;

        //delete current table
        db.delete("cta_bus_routes",null,null);
        db.delete("cta_bus_stops",null,null);
        for(RouteResults result : routeList){
            values = new ContentValues();
            values.put("route_num", result.getRouteNum());
            values.put("route_name", result.getRouteName());
            values.put("route_color", result.getRouteColor());
            // Directions start empty, so getCtaBusRouteDirs returns no directions for the route
            // until setCtaBusDirection stores them.
            values.put("route_dir","");
            db.insert("cta_bus_routes", null, values);
        }
        db.close();
    }

    public void addCtaBusStops(ArrayList<StopResults> stopList){
        // Appends stops without clearing; the clearing happens in addCtaBusRoutes, so loading the
        // same route again without that call leaves duplicate rows.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values;

        for(StopResults result : stopList){
            values = new ContentValues();
            values.put("route_num", result.getRouteNum());
            values.put("route_dir", result.getRouteDir());
            values.put("stop_id", result.getStopId());
            values.put("stop_name", result.getStopName());
            values.put("stop_lat", result.getLat());
            values.put("stop_lon", result.getLon());
            db.insert("cta_bus_stops", null,values);
        }

        //creating indexes
        db.execSQL("DROP INDEX IF EXISTS idx_cta_bus_stop_id");
        db.execSQL("DROP INDEX IF EXISTS idx_cta_bus_route_num");
        db.execSQL("CREATE INDEX idx_cta_bus_stop_id ON cta_bus_stops(stop_id)");
        db.execSQL("CREATE INDEX idx_cta_bus_route_num ON cta_bus_stops(route_num)");

        db.close();
    }

    public void setCtaBusDirection(String routeNum,String direction){
        // Stores the direction string on every row with that route number; getCtaBusRouteDirs
        // expects it as two names joined by a colon.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE cta_bus_routes SET route_dir = '"+escapeSql(direction)+"' WHERE route_num = '"+escapeSql(routeNum)+"'";
        db.execSQL(query);
        db.close();
    }

    public String getCtaBusRouteDir(String routeNum){
        // Returns the raw stored direction text of the first matching route, or an empty string
        // when the route is unknown, the same value addCtaBusRoutes stores before directions are
        // set.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT route_dir FROM cta_bus_routes WHERE route_num='"+escapeSql(routeNum)+"'";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            String result = cursor.getString(0);
            cursor.close();
            db.close();
            return result;
        } else {
            cursor.close();
            db.close();
            return "";
        }
    }

    public String getCtaBusRouteColor(String routeNum){
        // Returns an empty string when the route is unknown, while getStops falls back to a fixed
        // color instead.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT route_color FROM cta_bus_routes WHERE route_num='"+escapeSql(routeNum)+"'";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            String result = cursor.getString(0);
            cursor.close();
            db.close();
            return result;
        } else {
            cursor.close();
            db.close();
            return "";
        }
    }

    public LatLng getCtaBusLatLon(String stopId){
        // getDouble converts the stored TEXT coordinates. Returns null when the stop id has no
        // row, and takes the first row when the stop appears under several routes.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT stop_lat,stop_lon FROM cta_bus_stops WHERE stop_id = '"+escapeSql(stopId)+"'";
        Cursor cursor = db.rawQuery(query,null);

        LatLng latLon = null;

        if(cursor.moveToFirst()){
            latLon = new LatLng(cursor.getDouble(0),cursor.getDouble(1));
        }
        cursor.close();
        db.close();

        return latLon;
    }

    public String getCtaBusLatLonString(String stopId){
        // The fixed pair is returned when the stop is not found, so callers always get a lat,lon
        // string; found values are joined as stored, without reformatting.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT stop_lat,stop_lon FROM cta_bus_stops WHERE stop_id = '"+escapeSql(stopId)+"'";
        Cursor cursor = db.rawQuery(query,null);

        String latLon = "41.8756244,-87.6275949";

        if(cursor.moveToFirst()){
            latLon = cursor.getString(0)+","+cursor.getString(1);
        }
        cursor.close();
        db.close();

        return latLon;
    }

    public ArrayList<RouteResults> getAllCtaRoutes(){
        // route_dir is not copied, so the returned routes carry no directions.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM cta_bus_routes";
        ArrayList<RouteResults> route_list = new ArrayList<RouteResults>();
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            do {
                RouteResults routeResult = new RouteResults();
                routeResult.setRouteNum(cursor.getString(0));
                routeResult.setRouteName(cursor.getString(1));
                routeResult.setRouteColor(cursor.getString(2));
                route_list.add(routeResult);
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return route_list;
    }

    public ArrayList<DirectionResults> getCtaBusRouteDirs(String routeNum){
        // The stored value must have two parts separated by a colon: Northbound:Southbound gives
        // two results in that order. Only the first two parts are used, and a value with no colon
        // makes dirArray[1] throw. An empty value or an unknown route gives an empty list.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT route_dir FROM cta_bus_routes WHERE route_num='"+escapeSql(routeNum)+"'";
        ArrayList<DirectionResults> directionArray = new ArrayList<DirectionResults>();
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            // isEmpty is called on the stored text, so route_dir must be non-null; addCtaBusRoutes
            // writes it as an empty string rather than NULL.
            if(!cursor.getString(0).isEmpty()){
                String[] dirArray = cursor.getString(0).split(":");
                db.close();

                DirectionResults direction = new DirectionResults();
                direction.setDirection(dirArray[0]);
                directionArray.add(direction);
                direction = new DirectionResults();
                direction.setDirection(dirArray[1]);
                directionArray.add(direction);
            }
            cursor.close();
            db.close();
            return directionArray;
        } else {
            cursor.close();
            db.close();
            return directionArray;
        }
    }

    public Boolean doCtaStopsExist(String routeNum,String dir){
        // True when at least one stop is cached for that route and direction.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM cta_bus_stops WHERE route_num = '"+escapeSql(routeNum)+"' AND route_dir = '"+escapeSql(dir)+"'";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            cursor.close();
            db.close();
            return true;
        } else {
            cursor.close();
            db.close();
            return false;
        }
    }

    public ArrayList<StopResults> getStops(String routeNum,String directionName,String routeName){
        // Works in two steps on one handle: first the route color, with a fixed color string when
        // the route is unknown, then the stops. A null directionName drops the direction filter
        // and returns stops for every direction. routeName is copied onto every stop as given, not
        // read from the database.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT route_color FROM cta_bus_routes WHERE route_num = '"+escapeSql(routeNum)+"'";
        Cursor cursor = db.rawQuery(query,null);

        String routeColor = "#00476D";
        if(cursor.moveToFirst()){
            routeColor = cursor.getString(0);
        }
        cursor.close();

        query = "SELECT * FROM cta_bus_stops WHERE route_num = '"+escapeSql(routeNum)+"'";

        if(directionName != null){
            query += " AND route_dir = '"+escapeSql(directionName)+"'";
        }

        cursor = db.rawQuery(query,null);

        ArrayList<StopResults> stopArray = new ArrayList<StopResults>();
        if(cursor.moveToFirst()){
            do{
                StopResults stop = new StopResults();
                // Positions 0 to 5 follow the cta_bus_stops column order in onCreate.
                stop.setRouteNum(cursor.getString(0));
                stop.setRouteDir(cursor.getString(1));
                stop.setStopId(cursor.getString(2));
                stop.setStopName(cursor.getString(3));
                stop.setLat(cursor.getString(4));
                stop.setLon(cursor.getString(5));
                stop.setColor(routeColor);
                stop.setRouteName(routeName);
                stopArray.add(stop);
            } while(cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return stopArray;
    }

    //end of cta bus routes/stops methods

    //***cta sa ignore methods
    public void addToCTAServiceAnnouncementIgnore(String title) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Apostrophes are removed rather than escaped. isOnCTAServiceAnnouncementIgnore removes
        // them the same way, so stored and looked-up titles compare alike.
        title = title.replace("'","");

        ContentValues values = new ContentValues();
        values.put("cta_sa_title", title);
        // This time uses dashes, unlike the slash form of the options timestamps, and nothing in
        // this class parses it.
        DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        Date date = new Date();
        values.put("cta_sa_timestamp", dateFormat.format(date));
        db.insert("cta_sa_ignore", null, values);
        db.close();
    }

    public Boolean clearCTAIgnoreAlertTable(){
        // Empties the ignore list, so every announcement reads as not ignored again; returns
        // whether any rows were deleted.
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean res = false;
        if(db.delete("cta_sa_ignore",null,null)>0){
            res = true;
        }
        db.close();
        return res;
    }

    public boolean isOnCTAServiceAnnouncementIgnore(String title){
        // Matches when a stored title contains the given title anywhere, through LIKE with % on
        // both sides. SQLite's LIKE ignores ASCII case, so a difference in case still matches. The
        // title goes into the SQL without escapeSql and relies on the apostrophe removal on the
        // next line.
        SQLiteDatabase db = this.getWritableDatabase();
        title = title.replace("'","");
        Cursor cursor = db.rawQuery("SELECT * FROM cta_sa_ignore WHERE cta_sa_title LIKE '%"+title+"%'",null);
        if(cursor.moveToFirst()){
            cursor.close();
            db.close();
            return true;
        } else {
            cursor.close();
            db.close();
            return false;
        }
    }

    //end of cta sa ignore methods

    //Divvy methods
    public void setDivvyHome(String coords){
        // Overwrites the single divvy_home row; coords is stored as given, and getDivvyHome
        // returns it unchanged.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE options SET value = '"+escapeSql(coords)+"' WHERE option = 'divvy_home'";
        db.execSQL(query);
        db.close();
    }

    public String getDivvyHome(){
        // Returns null only when the row is missing.
        String coords = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT value FROM options WHERE option = 'divvy_home'";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            try {
                coords = cursor.getString(0);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        cursor.close();
        db.close();
        return coords;
    }
    //end of Divvy methods

    //notifications methods
    public boolean isInNotificationWindow(){
        // Scans every enabled schedule and returns true if any one covers now. A schedule matches
        // when its day text contains today's id from DateTimeHelper.getDayOfWeekId and the current
        // time lies strictly between its start and end. Example: day 1;3;5 with start 08:00 and
        // end 10:00 gives true when today's id is 3 and the time is 09:15, but false at exactly
        // 08:00.
        SQLiteDatabase db = this.getReadableDatabase();

        // enabled is compared with the text true, the form that addNotificationSchedule and
        // setNotificationStatus write.
        Cursor cursor = db.rawQuery("SELECT * FROM notification_schedules WHERE enabled = 'true'",null);

        boolean isInWindow = false;

        String day = Integer.toString(DateTimeHelper.getDayOfWeekId());

        LocalTime now = new LocalTime();

        if(cursor.moveToFirst()){
            do {
                // contains is a substring test on the whole day string. The ids 1 to 7 used by
                // getAllNotifications are one character each, so 3 is found in 1;3;5.
                if(cursor.getString(0).contains(day)){
                    // Joda parses the stored text as an ISO time, and text it cannot parse throws
                    // out of this method.
                    LocalTime startTime = new LocalTime(cursor.getString(1));
                    LocalTime endTime = new LocalTime(cursor.getString(2));
                    // Because both comparisons are strict, a window whose end is earlier than its
                    // start, such as 22:00 to 02:00, matches no time of day.
                    if(now.isAfter(startTime) && now.isBefore(endTime)){
                        isInWindow = true;
                    }
                }
            } while(cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return isInWindow;
    }

    public void addNotificationSchedule(NotificationScheduleResults result) {
        // Every new schedule starts enabled. The single insert runs inside a transaction,
        // committed by setTransactionSuccessful before endTransaction.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("day", result.getDay());
        values.put("starttime", result.getStartTime());
        values.put("endtime", result.getEndTime());
        values.put("line", result.getLine());
        values.put("trains", result.getTrains());
        values.put("enabled", "true");

        db.insert("notification_schedules", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public void updateNotificationSchedule(NotificationScheduleResults oldScheduleResult,NotificationScheduleResults scheduleResult) {

        // The old schedule is found by its day, start and end text, and only those three columns
        // change, so enabled, line and trains keep their values. Every row with the old triple is
        // updated, and when none matches nothing changes.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("day", scheduleResult.getDay());
        values.put("starttime", scheduleResult.getStartTime());
        values.put("endtime", scheduleResult.getEndTime());
        db.update("notification_schedules", values, "day='"+escapeSql(oldScheduleResult.getDay())+
                "' AND starttime ='"+escapeSql(oldScheduleResult.getStartTime())+
                "' AND endtime ='"+escapeSql(oldScheduleResult.getEndTime())+"'",null);

        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
    }

    public Boolean removeNotificationSchedule(String day,String startTime,String endTime) {
        // Returns true when at least one row matched the day, start and end text.
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean result = false;
        if(db.delete("notification_schedules","day='"+escapeSql(day)+
                "' AND starttime ='"+escapeSql(startTime)+"' AND endtime ='"+escapeSql(endTime)+"'",null)>0){
            result = true;
        }
        db.close();
        return result;
    }

    public Boolean clearNotificationSchedules(){
        // Returns true when at least one schedule was deleted.
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean res = false;
        if(db.delete("notification_schedules",null,null)>0){
            res = true;
        }
        db.close();
        return res;
    }

    public ArrayList<NotificationScheduleResults> getAllNotifications(){
        // Reads day, start, end and enabled from positions 0, 1, 2 and 5, then splits day on
        // semicolons and sets the matching weekday flags, 1 for Monday through 7 for Sunday. For
        // 2;6 the result has Tuesday and Saturday set. Unknown parts are ignored, and days not
        // named keep their defaults.
        ArrayList<NotificationScheduleResults> scheduleList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM notification_schedules";
        Cursor cursor = db.rawQuery(query,null);

        if(cursor.moveToFirst()){
            do {
                NotificationScheduleResults result = new NotificationScheduleResults();
                result.setDay(cursor.getString(0));
                result.setStartTime(cursor.getString(1));
                result.setEndTime(cursor.getString(2));
                // Anything other than the exact text true reads as disabled.
                if(cursor.getString(5).equals("true")){
                    result.setEnabled(true);
                } else {
                    result.setEnabled(false);
                }

                String[] thisDays = result.getDay().split(";");
                if(thisDays.length > 0){
                    for(String item : thisDays) {
                        switch (item) {
                            case "1":
                                result.setMonday(true);
                                break;
                            case "2":
                                result.setTuesday(true);
                                break;
                            case "3":
                                result.setWednesday(true);
                                break;
                            case "4":
                                result.setThursday(true);
                                break;
                            case "5":
                                result.setFriday(true);
                                break;
                            case "6":
                                result.setSaturday(true);
                                break;
                            case "7":
                                result.setSunday(true);
                                break;
                        }
                    }
                }

                scheduleList.add(result);

            } while(cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return scheduleList;
    }

    public void setNotificationStatus(String day,String startTime,String endTime,Boolean isEnabled) {
        // Writes true or false as text, which both isInNotificationWindow's comparison and
        // getAllNotifications' equals test read. Every row with the given day, start and end is
        // changed.
        SQLiteDatabase db = this.getWritableDatabase();

        String enabledString;
        if(!isEnabled){
            enabledString = "false";
        } else {
            enabledString = "true";
        }

        db.execSQL("UPDATE notification_schedules SET enabled = '" + enabledString +
                "' WHERE day = '" + escapeSql(day) + "' AND starttime = '" + escapeSql(startTime) + "' AND endtime = '" + escapeSql(endTime) + "'");

        db.close();
    }

    public void addNotificationSubscription(String subscriptionName) {
        // Adds an enabled topic row without checking isSubscribedToTopic, so repeated calls store
        // the name more than once.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("notification_subscriptions", subscriptionName);
        values.put("enabled", "true");

        db.insert("notification_subscriptions", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public boolean isSubscribedToTopic(String subscriptionName){
        // True for any row with the name, enabled or not; isNotificationSubscriptionEnabled is the
        // method that checks the flag.
        SQLiteDatabase db = this.getReadableDatabase();
        boolean result = false;
        Cursor cursor = db.rawQuery("SELECT * FROM notification_subscriptions WHERE notification_subscriptions = '"+escapeSql(subscriptionName)+"'",null);
        if(cursor.moveToFirst()){
            result = true;
        }
        cursor.close();
        db.close();

        return result;
    }

    public ArrayList<SubscriptionResults> getNotificationSubscriptions(){
        // Takes the name from position 0 and the enabled text from position 1, where only the
        // exact text true counts as enabled.
        SQLiteDatabase db =  this.getReadableDatabase();

        ArrayList<SubscriptionResults> subList = new ArrayList<>();

        String queryString = "SELECT * FROM notification_subscriptions";
        Cursor cursor = db.rawQuery(queryString,null);
        if(cursor.moveToFirst()){
            do {
                SubscriptionResults result = new SubscriptionResults();
                result.setSubscriptionName(cursor.getString(0));

                if(cursor.getString(1).equals("true")){
                    result.setEnabled(true);
                } else {
                    result.setEnabled(false);
                }
                subList.add(result);
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return  subList;
    }

    public void setNotificationSubscriptionStatus(String subscriptionName,Boolean isEnabled) {
        // Changes every row with that name.
        SQLiteDatabase db = this.getWritableDatabase();

        String enabledString;
        if(!isEnabled){
            enabledString = "false";
        } else {
            enabledString = "true";
        }

        db.execSQL("UPDATE notification_subscriptions SET enabled = '" + enabledString +
                "' WHERE notification_subscriptions = '" + escapeSql(subscriptionName) + "'");

        db.close();
    }

    public void removeNotificationSubscription(String subscriptionName) {
        // Removes every row with that name, duplicates included.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("notification_subscriptions","notification_subscriptions='"+escapeSql(subscriptionName)+"'",null);

        db.close();
    }

    public Boolean clearNotificationSubscriptions(){
        // Returns true when at least one subscription was deleted.
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean res = false;
        if(db.delete("notification_subscriptions",null,null)>0){
            res = true;
        }
        db.close();
        return res;
    }

    public boolean isNotificationSubscriptionEnabled(String subscriptionName) {
        // Returns false for an unknown name as well as a disabled one; with duplicate rows, only
        // the first row returned decides.
        SQLiteDatabase db = this.getReadableDatabase();

        boolean isEnabled = false;
        Cursor cursor = db.rawQuery("SELECT enabled FROM notification_subscriptions WHERE notification_subscriptions = '" + escapeSql(subscriptionName) + "'",null);

        if(cursor.moveToFirst()){
            if(cursor.getString(0).equals("true")){
                isEnabled = true;
            }
        }

        cursor.close();
        db.close();

        return isEnabled;
    }
}

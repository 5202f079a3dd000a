/*
 * Reads the stations of one Metra line from a bundled SQLite asset database. Each row becomes a
 * MetraStationLocationResults with numeric coordinates, name and id.
 */
package com.jalnetix.jalnetix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnetix.jalnetix.maps.MetraStationLocationResults;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

/*
 * Handler for metra train specific db
 */
public class MetraStationCoordsDatabaseHandler extends SQLiteAssetHelper {

    public MetraStationCoordsDatabaseHandler(Context context) {
        super(context, "metra_station_map_coords.db", null, 1);

    }

    /*
     * Gets Metra station lat/lon, name and id per metra line
     */
    public ArrayList<MetraStationLocationResults> getMetraStationsLatLon(String metraLineId) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<MetraStationLocationResults> resultList = new ArrayList<>();

        //Add to ArrayList since we need to support multiple stations
        Cursor c = db.rawQuery("SELECT lat,lon,metra_station_name,metra_station_id FROM metra_stations WHERE metra_line_id = ?",
            new String[]{metraLineId});

        // moveToFirst returns false on an empty result, so an unknown line id gives an empty list
        // instead of a loop over no rows.
        if (c.moveToFirst()) {
            do {
                MetraStationLocationResults m = new MetraStationLocationResults();
                // Coordinates are stored as text and parsed to double here, so each must be a
                // number string; null or non-numeric text throws.
                m.setLat(Double.parseDouble(c.getString(0)));
                m.setLon(Double.parseDouble(c.getString(1)));
                m.setStationName(c.getString(2));
                m.setStationId(c.getString(3));

                resultList.add(m);
            } while (c.moveToNext());
        }
        c.close();

        db.close();

        return resultList;
    }
}

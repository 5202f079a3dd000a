/*
 * Reads Metra line shape points from a bundled SQLite asset database and returns each point as a
 * "lat,lon" string for one line id.
 */
package com.jalnetix.jalnetix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

/*
 * Handler for metra train specific db
 */
public class MetraLineCoordsDatabaseHandler extends SQLiteAssetHelper {

    public MetraLineCoordsDatabaseHandler(Context context) {
        super(context, "metra_line_map_coords.db", null, 1);

    }

    /*
     * Gets Metra line lat/lon coordinates by specific Metra line id
     */
    public ArrayList<String> getMetraLineLatLon(String metraLineId) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> resultList = new ArrayList<>();

        // The line id is bound as a parameter, so quotes in it need no escaping; an unknown id
        // yields an empty list.
        Cursor c = db.rawQuery("SELECT lat,lon FROM metra_coords WHERE metra_line_id = ?",
            new String[]{metraLineId});

        if (c.moveToFirst()) {
            do {
                resultList.add(c.getString(0) + "," + c.getString(1));

            } while (c.moveToNext());
        }
        c.close();

        // Closing here means each call reopens the database.
        db.close();

        return resultList;
    }
}

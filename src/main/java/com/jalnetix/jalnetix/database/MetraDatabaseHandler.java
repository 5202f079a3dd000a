package com.jalnetix.jalnetix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * This is meant to hold the db for ignoring metra service announcement alerts
 */
public class MetraDatabaseHandler extends SQLiteOpenHelper {

    public Context context;

    public MetraDatabaseHandler(Context context) {
        // onCreate and onUpgrade are empty, so the metra_sa_ignore table has to exist already in
        // the "QuickCTA" file at version 20. This helper never creates it.
        super(context, "QuickCTA", null, 20);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /*
     * Adds a metra service announcement ignore so we won't see it again.
     */
    public void addToMetraServiceAnnouncementIgnore(String serviceTitle, String metraLineId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("metra_sa_title", serviceTitle);
        values.put("metra_sa_line_id", metraLineId);

        //Formatted time stamp
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        // The timestamp is stored as MM-dd-yyyy text, which does not sort in time order as a plain
        // string.
        String currentDateTimeString = sdf.format(new Date());
        values.put("metra_sa_timestamp", currentDateTimeString);

        db.insert("metra_sa_ignore", null, values);
        db.close();
    }

    public Boolean clearMetraIgnoreAlertTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = null; //remove everything
        String[] whereArgs = null;

        // deleting rows in table
        Boolean result = db.delete("metra_sa_ignore", whereClause, whereArgs) > 0;
        db.close();
        return result;
    }

    /*
     * Check if we are on metra service announcement ignore table
     */
    public boolean isOnMetraServiceAnnouncementIgnore(String title) {
        SQLiteDatabase db = this.getWritableDatabase();


        //If there are single quotes in string, we need to query it differently
        //because... we are using SQL
        if(title.contains("'")) {
            // Doubling each single quote keeps the title inside the quoted SQL literal. For
            // example, O'Hare becomes O''Hare.
            title = title.replace("'", "''");
        }

         // LIKE '%title%' matches any stored title that contains this title, not only exact
         // matches.
         Cursor c = db.rawQuery("SELECT * FROM metra_sa_ignore WHERE metra_sa_title LIKE " +
                "'%" + title + "%'", null);

        if(c.moveToFirst()) {
            c.close();
            db.close();
            return true;
        }
        
        c.close();
        db.close();
        return false;
    }


}

package com.jalnetix.jalnetix.database;

import android.content.SharedPreferences;

/**
 * Handler to hold info on current Metra(train) data viewed
 * Ideally, this is so we can save our station selection and what line it is in between activities
 */
public class CurrentMetraHandler {

    /**
     * Same value as CurrentRouteHandler.PREFS_NAME. When both are opened on that file, the METRA_
     * keys must stay distinct from the route keys.
     */
    public static final String PREFS_NAME = "JalneTix.cr.pref";
    public SharedPreferences prefs;

    public CurrentMetraHandler(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void setMetraLine(String metraLine) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("METRA_LINE", metraLine);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        editor.apply(); //Save line id
    }

    public void setMetraStationIds(String metraStationIds) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("METRA_STATION_IDS", metraStationIds);
        editor.apply(); //Save station ids
    }

    public void setMetraStationNames(String metraStationNames) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("METRA_STATION_NAMES", metraStationNames);
        editor.apply(); //Save station names
    }

    /**
     * The getters return an empty string for any key that has not been saved yet.
     */
    public String getMetraLine() {
        return prefs.getString("METRA_LINE", "");
    }

    public String getMetraStationIds() {
        return prefs.getString("METRA_STATION_IDS", "");
    }

    public String getMetraStationNames() {
        return prefs.getString("METRA_STATION_NAMES", "");
    }

}

/*
 * Keeps the currently selected route, direction, stop and colors in SharedPreferences so other
 * screens can read them back. Each setter opens its own editor and applies one key, so setting
 * several values means several separate writes. Each getter reads the same key and yields an empty
 * string when it was never set. The store is whatever SharedPreferences the caller passes in.
 */
package com.jalnetix.jalnetix.database;

import android.content.SharedPreferences;

/**
 *
 * Handler to hold info on current Bus/Train data viewed
 * Ideally, this is so we can save our selection and what route it is in between activities
 *
 */
public class CurrentRouteHandler {

    /**
     * Same file name as CurrentMetraHandler.PREFS_NAME, but this class never uses it; callers that
     * open their prefs by this name share one file with the Metra handler, whose keys are
     * different.
     */
    public static final String PREFS_NAME = "JalneTix.cr.pref";
    public SharedPreferences prefs;

    public CurrentRouteHandler(SharedPreferences preferences) {
        this.prefs = preferences;
    }

    public void setLineColor(String lineColor) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LINE_COLOR", lineColor);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        editor.apply(); //Save line color
    }

    public void setRouteColor(String routeColor) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ROUTE_COLOR", routeColor);
        editor.apply(); //Save route color
    }

    public void setRouteDir(String routeDir) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ROUTE_DIR", routeDir);
        editor.apply(); //Save route direction
    }

    public void setRouteDirId(String routeDirId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ROUTE_DIR_ID", routeDirId);
        editor.apply(); //Save route direction id
    }

    public void setRouteId(String routeId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ROUTE_ID", routeId);
        editor.apply(); //Save route id
    }

    public void setRouteName(String routeName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ROUTE_NAME", routeName);
        editor.apply(); //Save route name
    }

    public void setRouteNum(String routeNum) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ROUTE_NUM", routeNum);
        editor.apply(); //Save route number
    }

    public void setStopId(String stopId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("STOP_ID", stopId);
        editor.apply(); //Save stop id
    }

    public void setStopLat(String stopLat) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("STOP_LAT", stopLat);
        editor.apply(); //Save stop latitude
    }

    public void setStopLon(String stopLon) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("STOP_LON", stopLon);
        editor.apply(); //Save stop longitude
    }

    public void setStopName(String stopName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("STOP_NAME", stopName);
        editor.apply(); //Save stop name
    }

    /**
     * The empty-string default means an unset value and a value saved as "" cannot be told apart.
     */
    public String getLineColor() {
        return prefs.getString("LINE_COLOR", "");
    }

    public String getRouteColor() {
        return prefs.getString("ROUTE_COLOR", "");
    }

    public String getRouteDir() {
        return prefs.getString("ROUTE_DIR", "");
    }

    public String getRouteDirId() {
        return prefs.getString("ROUTE_DIR_ID", "");
    }

    public String getRouteId() {
        return prefs.getString("ROUTE_ID", "");
    }

    public String getRouteName() {
        return prefs.getString("ROUTE_NAME", "");
    }

    public String getRouteNum() {
        return prefs.getString("ROUTE_NUM", "");
    }

    public String getStopId() {
        return prefs.getString("STOP_ID", "");
    }

    /**
     * Coordinates come back as text; an unset one is "", which Double.parseDouble would reject
     * with a NumberFormatException.
     */
    public String getStopLat() {
        return prefs.getString("STOP_LAT", "");
    }

    public String getStopLon() {
        return prefs.getString("STOP_LON", "");
    }

    public String getStopName() {
        return prefs.getString("STOP_NAME", "");
    }

}

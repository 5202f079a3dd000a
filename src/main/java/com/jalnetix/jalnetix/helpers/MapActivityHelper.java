/*
 * Holds five string constants, each equal to its own name, so every caller spells each key the
 * same way.
 */
package com.jalnetix.jalnetix.helpers;

public class MapActivityHelper {
    public static final String DIRECTION_ID = "DIRECTION_ID";
    public static final String ROUTE_NUM = "ROUTE_NUM";
    public static final String STOP_ID = "STOP_ID";
    public static final String LAT = "LAT";
    public static final String LON = "LON";
}

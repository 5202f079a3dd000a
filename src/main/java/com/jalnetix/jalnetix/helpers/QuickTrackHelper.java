/*
 * Gathers static helpers for the transit screens: Metra line names with their short ids, default
 * coordinates, device and preference checks, heading-to-icon lookups for trains and buses, and
 * Metra station photo addresses. It also formats the gap between schedule times and removes
 * vehicle markers that have left the feed. The tutorial flag lives in its own private preferences
 * file, while the map type comes from the default preferences. The time methods take "hh:mm AM/PM"
 * strings, add today's date so the pattern can parse them, and then compare the results in the
 * device time zone. stripHtml is the only instance method.
 */
package com.jalnetix.jalnetix.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalnetix.jalnetix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class QuickTrackHelper {

    /**
     * Runs parallel to METRA_LINE_IDS: the name at each index belongs to the id at the same index,
     * so both arrays must keep the same order and their eleven entries.
     */
    public static final String[] METRA_LINES = {"Union Pacific / North Line (UP-N)", "Milwaukee District / North Line (MD-N)",
            "North Central Service (NCS)", "Union Pacific / Northwest Line (UP-NW)", "Milwaukee District / West Line (MD-W)",
             "Union Pacific / West Line (UP-W)", "BNSF Railway (BNSF)",  "Heritage Corridor (HC)", "SouthWest Service (SWS)", 
            "Rock Island District (RI)", "Metra Electric District (ME)" };
    
    public static final String[] METRA_LINE_IDS = {"UP-N", "MD-N",
            "NCS", "UP-NW", "MD-W", "UP-W", "BNSF", "HC", "SWS",
            "RI", "ME"};
    
    /**
     * A shared constant whose coordinates differ from those returned by getChicagoDefault, so the
     * two defaults cannot be swapped for each other.
     */
    public static final LatLng LAT_LNG_DEFAULT = new LatLng(41.872629, -87.624893);
    
    /**
     * Masks the UI mode down to its night bits, so only an explicit night setting gives true; day
     * mode and an undefined mode both give false.
     */
    public static boolean isNightMode(Context context){
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
    
    /**
     * Reads a private file separate from the default preferences. With nothing stored it returns
     * true, so the tutorial keeps showing until setTutorialStatus stores false.
     */
    public static boolean getTutorialStatus(Context context){
        SharedPreferences settings = context.getSharedPreferences("show_tutorial", Context.MODE_PRIVATE);
        return settings.getBoolean("show", true);
    }
    
    public static boolean isAutoRotateEnabled(Context context) {
        int rotation = 0;
        try {
            // The system setting is 1 when auto-rotate is on. If the setting is missing, rotation
            // stays 0 and the method returns false.
            rotation = android.provider.Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return rotation == 1;
    }
    
    /**
     * Makes a new Random on each call. For example, min 3 and max 5 gives nextInt(3) + 3, which is
     * one of 3, 4 or 5. A max below min makes the bound zero or negative, and nextInt then throws
     * IllegalArgumentException.
     */
    public static int randInt(int min, int max) {

        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    public static boolean isGoogleMapsInstalled(Context context) {
        try {
            // Success of the lookup is the answer: a missing package throws NameNotFoundException,
            // which is caught and returned as false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Builds a new LatLng on every call.
     */
    public static LatLng getChicagoDefault() {
        return new LatLng(41.8339032, -87.8725823);
    }
    
    // Heading greater than 340 <= 359 or 0 degrees <= 20 is North
    public static BitmapDescriptor getTrainIconDirection(int heading) {
        // Starts with the east icon, so a heading that no branch matches keeps it; 71, 360 and any
        // negative value are examples. Each range excludes its lower bound and includes its upper
        // bound, so 70 is northeast, 200 is south and 359 is north.
        BitmapDescriptor trainDrawable = BitmapDescriptorFactory.fromResource(R.mipmap.cta_train_east);
        if ((heading > 340 && heading <= 359) || (heading >= 0 && heading <= 20 )) { // North
            trainDrawable = BitmapDescriptorFactory.fromResource(R.mipmap.cta_train_north);
        } else if (heading > 20 && heading <= 70) { // Northeast
            trainDrawable = BitmapDescriptorFactory.fromResource(R.mipmap.cta_train_northeast);
        } else if (heading > 71 && heading <= 110) { // East
            trainDrawable = BitmapDescriptorFactory.fromResource(R.mipmap.cta_train_east);
        } else if (heading > 110 && heading <= 160) { // Southeast
            trainDrawable = BitmapDescriptorFactory.fromResource(R.mipmap.cta_train_southeast);
        } else if (heading > 160 && heading <= 200) { // South
            trainDrawable = BitmapDescriptorFactory.fromResource(R.mipmap.cta_train_south);
        } else if (heading > 200 && heading <= 250) { // Southwest
            trainDrawable = BitmapDescriptorFactory.fromResource(R.mipmap.cta_train_southwest);
        } else if (heading > 250 && heading <= 290) { // West
            trainDrawable = BitmapDescriptorFactory.fromResource(R.mipmap.cta_train_west);
        } else if (heading > 290 && heading <= 340) { // Northwest
            trainDrawable = BitmapDescriptorFactory.fromResource(R.mipmap.cta_train_northwest);
        }
        return trainDrawable;
    }
    
    public static BitmapDescriptor getBusIconDirection(int heading) {
        // Uses the same heading ranges and east fallback as getTrainIconDirection, but picks bus
        // drawables instead of train mipmaps.
        BitmapDescriptor busDrawable = BitmapDescriptorFactory.fromResource(R.drawable.new_bus_east);
        if ((heading > 340 && heading <= 359) || (heading >= 0 && heading <= 20 )) { // North
            busDrawable = BitmapDescriptorFactory.fromResource(R.drawable.new_bus_north);
        } else if (heading > 20 && heading <= 70) { // Northeast
            busDrawable = BitmapDescriptorFactory.fromResource(R.drawable.new_bus_northeast);
        } else if (heading > 71 && heading <= 110) { // East
            busDrawable = BitmapDescriptorFactory.fromResource(R.drawable.new_bus_east);
        } else if (heading > 110 && heading <= 160) { // Southeast
            busDrawable = BitmapDescriptorFactory.fromResource(R.drawable.new_bus_southeast);
        } else if (heading > 160 && heading <= 200) { // South
            busDrawable = BitmapDescriptorFactory.fromResource(R.drawable.new_bus_south);
        } else if (heading > 200 && heading <= 250) { // Southwest
            busDrawable = BitmapDescriptorFactory.fromResource(R.drawable.new_bus_southwest);
        } else if (heading > 250 && heading <= 290) { // West
            busDrawable = BitmapDescriptorFactory.fromResource(R.drawable.new_bus_west);
        } else if (heading > 290 && heading <= 340) { // Northwest
            busDrawable = BitmapDescriptorFactory.fromResource(R.drawable.new_bus_northwest);
        }
        return busDrawable;
    }
    
    /**
     * Writes the same file and key that getTutorialStatus reads; apply stores the change in the
     * background and does not wait for the write.
     */
    public static void setTutorialStatus(Context context, boolean status){
        SharedPreferences settings = context.getSharedPreferences("show_tutorial", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("show", status);
        editor.apply();
    }

    public static int getMapType(Context context) {
        // Any stored value other than "satellite" or "hybrid", including the "normal" default,
        // gives the normal map type.
        String mapPreference = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_map_type", "normal");
        int mapType = GoogleMap.MAP_TYPE_NORMAL;
        switch(mapPreference) {
            case "satellite":
                mapType = GoogleMap.MAP_TYPE_SATELLITE;
                break;
            case "hybrid":
                mapType = GoogleMap.MAP_TYPE_HYBRID;
                break;
        }
        return mapType;
    }

    public static String getMetraStationImageUrl(String station) {
        String imageUrl;
        // A null station throws here. Lower-casing happens before the exception-list check, so
        // "CUS" becomes "cus", matches the list, and gets the shorter path without the
        // station-photos folder.
        station = station.toLowerCase();
        imageUrl = "https://metrarail.com/sites/default/files/assets/maps-schedules/station-photos/" + station+ ".png";
        
        // getBrokenUrlStationNames builds a new list on every call, and its entries must stay
        // lower case because they are compared with the lower-cased id.
        if(getBrokenUrlStationNames().contains(station)) {
            imageUrl = "https://metrarail.com/sites/default/files/assets/maps-schedules/" + station+ ".png";
        }
        return imageUrl;
    }

    public String stripHtml(String html) {
        // Html.fromHtml parses the markup, and toString keeps only the text, dropping the tags.
        return Html.fromHtml(html).toString();
    }


    /**
     * With time2 null, returns the time from now until time1; otherwise returns the time from
     * time1 to time2. The result is "Xm" or "Xh Ym". Parsing throws IllegalArgumentException if a
     * time does not match the "hh:mm a" part of the pattern.
     */
    public static String getMinutesDiff(String time1ToConvert, String time2ToConvert) {
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("hh:mm a M/d/yyyy");
        DateTime now = DateTime.now();
        String year = Integer.toString(now.getYear());
        String month = Integer.toString(now.getMonthOfYear());
        String day = Integer.toString(now.getDayOfMonth());

        // Will either display m for minutes or h for hours and m
        if(time2ToConvert == null) {
            // Only the first two characters of time1 are compared, so the hour must be
            // zero-padded, as "hh" produces. An AM time at 12, 01 or 02 moves to tomorrow.
            List<String> times = new ArrayList<String>(Arrays.asList("03", "04", "05", "06", "07", "08", "09", "10", "11"));

            // Early morning AM times (outside 03-11) are treated as tomorrow
            if(time1ToConvert.contains("AM") && !times.contains(time1ToConvert.substring(0, 2))) {
                // Day, month and year are each taken from tomorrow, and month and year are
                // replaced only when they change. So on a month's last day the result gets day 1
                // and the next month, and at year end the next year as well.
                DateTime tomorrow = DateTime.now().plusDays(1);
                day = Integer.toString(tomorrow.getDayOfMonth());
                if(tomorrow.getMonthOfYear() != now.getMonthOfYear()) {
                    month = Integer.toString(tomorrow.getMonthOfYear());
                }
                if(tomorrow.getYear() != now.getYear()) {
                    year = Integer.toString(tomorrow.getYear());
                }
            }

            DateTime nowDateTime = now;
            DateTime comparedDateTime = dateTimeFormatter.parseDateTime(time1ToConvert + " " + month + "/" + day + "/" + year);

            // minutesBetween truncates toward zero. A time already past gives a negative count,
            // which falls to the else branch and prints as, say, "-5m".
            Minutes minutes = Minutes.minutesBetween(nowDateTime, comparedDateTime);
            int resultInMins = minutes.getMinutes();

            // From 60 minutes on there is a whole hour to show; 59 gives "59m", as the two-time
            // branch gives it.
            if(resultInMins >= 60) {
                Hours hours = Hours.hoursBetween(nowDateTime, comparedDateTime);

                int hrs = hours.getHours();
                // For example, 135 minutes gives hoursBetween 2 and 135 % 60 = 15, so the result
                // is "2h 15m".
                return (hrs) + "h " + Long.toString(minutes.getMinutes() % 60) + "m";
            } else {
                return Long.toString(resultInMins) + "m";
            }


        } else {
            DateTime date1;
            DateTime date2;
            // Both times first get today's date; date2 is parsed again below if the span crosses
            // midnight.
            date1 = dateTimeFormatter.parseDateTime(time1ToConvert + " " + month + "/" + day + "/" + year);
            date2 = dateTimeFormatter.parseDateTime(time2ToConvert + " " + month + "/" + day + "/" + year);


            // A PM start with an AM end is treated as crossing midnight, so only date2 moves to
            // tomorrow. For example, 11:30 PM to 12:10 AM gives 40 minutes rather than a negative
            // span.
            if(time1ToConvert.contains("PM") && time2ToConvert.contains("AM")) {
                DateTime tomorrow = DateTime.now().plusDays(1);
                day = Integer.toString(tomorrow.getDayOfMonth());
                if(tomorrow.getMonthOfYear() != now.getMonthOfYear()) {
                    month = Integer.toString(tomorrow.getMonthOfYear());
                }
                if(tomorrow.getYear() != now.getYear()) {
                    year = Integer.toString(tomorrow.getYear());
                }
                date2 = dateTimeFormatter.parseDateTime(time2ToConvert + " " + month + "/" + day + "/" + year);
            }

            Minutes minutes = Minutes.minutesBetween(date1, date2);
            int resultInMins = minutes.getMinutes();
            // The hour split starts at 59 minutes here, but at exactly 59 hoursBetween gives 0.
            // The hrs == 0 branch then prints "59m", the same as the one-time branch.
            if(resultInMins >= 59) {
                Hours hours = Hours.hoursBetween(date1, date2);
                int hrs = hours.getHours();
                // For example, 125 minutes gives 2 hours and 125 % 60 = 5, so the result is "2h
                // 5m".
                int mins = minutes.getMinutes() % 60;
                if(hrs == 0) {
                    return (Long.toString(mins)) + "m";
                } else {
                    return (hrs) + "h " + Long.toString(mins) + "m";
                }
            } else {
                return Long.toString(resultInMins) + "m";
            }


        }
    }

    public static String addMinutes(String time, int minutesToAdd) {
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("hh:mm a M/d/yyyy");
        DateTime now = DateTime.now();
        String year = Integer.toString(now.getYear());

        // Adding to a full date lets the sum cross midnight; printing only "hh:mm a" then wraps
        // the clock, so 11:50 PM plus 20 gives 12:10 AM. A negative minutesToAdd subtracts.
        DateTime dateTime = dateTimeFormatter.parseDateTime(time + " " + Integer.toString(now.getMonthOfYear()) + "/" + Integer.toString(now.getDayOfMonth()) + "/" + year).plusMinutes(minutesToAdd);
        dateTimeFormatter = DateTimeFormat.forPattern("hh:mm a");

        return dateTimeFormatter.print(dateTime);
    }

    // Takes off the map, and out of markers, each marker whose key is no longer in live (a vehicle
    // gone from the feed)
    public static void removeMarkersNotIn(Map<String, Marker> markers, Map<String, ?> live) {
        // An explicit iterator lets shown.remove() drop entries during the loop without a
        // ConcurrentModificationException. Only keys are compared, so the value type of live does
        // not matter.
        for (Iterator<Map.Entry<String, Marker>> shown = markers.entrySet().iterator(); shown.hasNext(); ) {
            Map.Entry<String, Marker> marker = shown.next();
            if (!live.containsKey(marker.getKey())) {
                // Takes the marker off the map first and then drops its entry, so markers keeps
                // only what is still shown.
                marker.getValue().remove();
                shown.remove();
            }
        }
    }

    // Some of the station photos have url endpoints which don't match the ones
    // used in most cases
    public static ArrayList<String> getBrokenUrlStationNames() {
        // Builds a new list of eighteen lower-case station ids on every call;
        // getMetraStationImageUrl checks membership against it.
        ArrayList<String> brokenUrlStationNames = new ArrayList<String>();
        brokenUrlStationNames.add("27th-up");
        brokenUrlStationNames.add("83rd-sc");
        brokenUrlStationNames.add("bnwestern");
        brokenUrlStationNames.add("cicero");
        brokenUrlStationNames.add("cus");
        brokenUrlStationNames.add("flossmoor");
        brokenUrlStationNames.add("foxrg");
        brokenUrlStationNames.add("hanoverp");
        brokenUrlStationNames.add("lkforest");
        brokenUrlStationNames.add("mccormick");
        brokenUrlStationNames.add("mokena");
        brokenUrlStationNames.add("otc");
        brokenUrlStationNames.add("praircross");
        brokenUrlStationNames.add("prairiest");
        brokenUrlStationNames.add("ravenswood");
        brokenUrlStationNames.add("raviniapk");
        brokenUrlStationNames.add("richton");
        brokenUrlStationNames.add("windsorpk");
        return brokenUrlStationNames;
    }

}

/*
 * Reads today's weekday and date from the device clock in the default time zone, and sorts any
 * Joda DateTime into weekday or weekend. Every method is static and keeps no state.
 */
package com.jalnetix.jalnetix.helpers;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeHelper {
    public static String getDayOfWeekName() {
        Calendar calendar = Calendar.getInstance();
        // Locale.US gives English long names such as "Monday" whatever the device language is.
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
    }

    public static int getDayOfWeekId() {
        DateTime now = new DateTime();
        // Joda numbers the days ISO-style, with 1 for Monday up to 7 for Sunday.
        return now.getDayOfWeek();
    }

    public static String  getTodayDateMetra() {
        DateTime now = new DateTime();
        // Prints the year, a two-digit month and a two-digit day with no separators; the
        // three-letter year pattern still prints all four digits of a four-digit year.
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyMMdd");
        return dateTimeFormatter.print(now);
    }

    public static Boolean isWeekday(DateTime dt) {
        int day = dt.getDayOfWeek();
        // Days 1 to 5 count as weekdays and isWeekend takes 6 and 7, so each day is true for
        // exactly one of the two.
        if(day == DateTimeConstants.MONDAY ||
                day == DateTimeConstants.TUESDAY ||
                day == DateTimeConstants.WEDNESDAY ||
                day == DateTimeConstants.THURSDAY ||
                day == DateTimeConstants.FRIDAY) {
            return true;
        } else {
            return false;
        }
    }

    public static Boolean isWeekend(DateTime dt) {
        int day = dt.getDayOfWeek();
        if(day == DateTimeConstants.SATURDAY ||
                day == DateTimeConstants.SUNDAY) {
            return true;
        } else {
            return false;
        }
    }

}

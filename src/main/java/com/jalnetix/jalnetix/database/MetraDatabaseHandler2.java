package com.jalnetix.jalnetix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.garterix.metra.MetraTrainCorridorResults;
import com.jalnetix.jalnetix.metra.MetraTrainResults;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MetraDatabaseHandler2 extends SQLiteAssetHelper {

	private static final String DATABASE_NAME = "quicktrack-metra.db";
    /**
     * With the forced upgrade set below, raising this number replaces the installed database with
     * the bundled asset copy. Raise it whenever a new asset ships.
     */
    private static final int DATABASE_VERSION = 20;

	public final Context context;

	public MetraDatabaseHandler2(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        setForcedUpgrade();
		this.context = context;
	}

    /**
     * True when the trip id has any row in trips.
     */
    public boolean doesTripIdExist(String tripId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Build SQL Query to look up the service ID of the trip
        String selectQuery = "SELECT service_id FROM trips" + " WHERE trip_id" + " = ?";

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tripId)});

        // If there is a result from SQL, then the trip exists
        if (cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return true;
        }

        // Close Cursor and Database
        cursor.close();
        db.close();
        return false;
    }

	/*
     * Get list of Metra corridors by Metra Line
	 */
    public ArrayList<MetraTrainCorridorResults> getCorridor(String metraLineId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Build SQL Query to get the list of corridors based on the Metra line id
        String selectQuery = "SELECT * FROM corridors" + " WHERE metra_line_id" + " = ?";

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(metraLineId)});

        // Declare a Metra Corridor Array List and Metra Corridor Results
        ArrayList<MetraTrainCorridorResults> corridors = new ArrayList<>();
        MetraTrainCorridorResults metraCorridorResults;

        // Add each row from SQL to the results
        if (cursor.moveToFirst()) {
            do {

                // Instantiate and populate the Metra Corridor Results object
                metraCorridorResults = new MetraTrainCorridorResults();
                // Columns are read by position from SELECT *, so this depends on the column order
                // of the corridors table.
                metraCorridorResults.setLookupName(cursor.getString(0));
                metraCorridorResults.setCorridorName(cursor.getString(1));
                metraCorridorResults.setAbbreviation(cursor.getString(2));
                metraCorridorResults.setCorridorGroup(cursor.getString(3));
                metraCorridorResults.setTrains(cursor.getString(4));
                corridors.add(metraCorridorResults);
            } while (cursor.moveToNext());
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return corridors;
    }
	
	/*
     * Get Departure Time for a Given Stop ID
	 */
    public String getDepartureTime(String tripId, String stopId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Build SQL Query to get the departure time of the trip at the stop
        String selectQuery = "SELECT departure_time FROM schedules" + " WHERE trip_id"
                + " = ?" + " AND stop_id" + " = ?";

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tripId), String.valueOf(stopId)});

        // Declare the departure time string
        String departureTime = "";

        // If there is a result from SQL, then assign the resulting string to the return string
        if (cursor.moveToFirst()) {
            // The result stays "" when the trip has no row at this stop.
            departureTime = cursor.getString(0);
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return departureTime;
    }

	/*
	 * Get Departure Times for a trip
	 */
	public ArrayList<String> getDepartureTimes(String tripId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Declare a Departure Times Array List
        ArrayList<String> departureTimes = new ArrayList<>();

        // Build SQL Query to get the departures of the trip
        String selectQuery = "SELECT departure_time FROM schedules" + " WHERE trip_id"
                + " = ?";

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tripId)});

        // Add each row from SQL to the results
        if (cursor.moveToFirst()) {
            do {
                departureTimes.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return departureTimes;
    }

    /*
     * Get Metra Fare Amount
     */
    public String getFareCost(String fromStopId, String toStopId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Get the Fare ID from the origin and destination
        String selectQuery = "SELECT fare_id FROM fare_rules WHERE origin_id = ?" +
                " AND destination_id = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(fromStopId), String.valueOf(toStopId)});

        // With no fare rule for the pair, fare id "0" is looked up. When no price is found, the
        // result stays "0.00". The price is returned as stored, not formatted.
        String fareId = "0";
        if (cursor.moveToFirst()) {
            fareId = cursor.getString(0);
        }

        // Get the fare amount from the fare_info table
        selectQuery = "SELECT price FROM fare_info WHERE fare_id = ?";
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(fareId)});

        String fareAmount = "0.00";
        if (cursor.moveToFirst()) {
            fareAmount = cursor.getString(0);
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return fareAmount;
    }

	/*
	 * Get home station ID and coordinates
	 */
    public String getHomeStation(String routeId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Build SQL Query to get the home station of the route
        StringBuilder selectQuery = new StringBuilder();

        String homeStationResults = "";
        // Returns "lat,lon,stop_id,stop_name". The result is "" for a null or empty routeId, or
        // when the home stop is not listed for that route.
        if (routeId != null && !routeId.isEmpty()) {
            // Any route id starting with "UP" uses OTC, while RI and ME must match exactly.
            if (routeId.startsWith("UP")) {
                // Union Pacific lines use OTC
                selectQuery.append("SELECT stop_lat,stop_lon,stop_id,stop_name");
                selectQuery.append(" FROM stations");
                selectQuery.append(" WHERE route_id");
                selectQuery.append(" = ?");
                selectQuery.append(" AND stop_id = 'OTC'");
            } else if (routeId.equals("RI")) {
                // Rock Island uses LSS
                selectQuery.append("SELECT stop_lat,stop_lon,stop_id,stop_name");
                selectQuery.append(" FROM stations");
                selectQuery.append(" WHERE route_id");
                selectQuery.append(" = ?");
                selectQuery.append(" AND stop_id = 'LSS'"); // LaSalle St. Station
            } else if (routeId.equals("ME")) {
                // Metra Electric line uses Millennium Station
                selectQuery.append("SELECT stop_lat,stop_lon,stop_id,stop_name");
                selectQuery.append(" FROM stations");
                selectQuery.append(" WHERE route_id");
                selectQuery.append(" = ?");
                selectQuery.append(" AND stop_id = 'MILLENNIUM'"); // Millennium Station
            } else {
                // All other lines use CUS
                selectQuery.append("SELECT stop_lat,stop_lon,stop_id,stop_name");
                selectQuery.append(" FROM stations");
                selectQuery.append(" WHERE route_id");
                selectQuery.append(" = ?");
                selectQuery.append(" AND stop_id = 'CUS'");
            }


            // Process SQL Statement
            Cursor cursor = db.rawQuery(selectQuery.toString(), new String[]{routeId});

            // If there is a result from SQL, then assign the resulting string to the return string
            if (cursor.moveToFirst()) {
                homeStationResults = cursor.getString(0) + "," + cursor.getString(1)
                        + "," + cursor.getString(2) + "," + cursor.getString(3);
            }

            // Close Cursor and Database
            cursor.close();
            db.close();

        }

		// Return Results
		return homeStationResults;
	}

    /*
     * Get Number of Stops
     */
    public String getNumberOfStations(String tripId, String departStopId, String arriveStopId, SQLiteDatabase db) {

        // When a db is passed in, the caller owns it and it stays open; only a handle opened here
        // is closed. The count comes back as a string, and stays "0" when the count query returns
        // no row.
        int departScheduleId, arriveScheduleId;
        Boolean openedDb = false;

        if (db == null) {
            openedDb = true;
            // Open the database in Read Mode
            db = this.getReadableDatabase();
        }

        // Build SQL Query to get the Schedule ID based on the Trip ID and Departure Station
        String selectQuery = "SELECT id FROM schedules" + " WHERE trip_id" + " = ?"
                + " AND stop_id" + " = ?";

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tripId), String.valueOf(departStopId)});

        // Take the schedule ID if there is one
        if (cursor.moveToFirst()) {
            departScheduleId = cursor.getInt(0);
        } else {
            departScheduleId = 0;
        }
        cursor.close();

        // Build SQL Query to get the Schedule ID based on the Trip ID and Arrival Station
        selectQuery = "SELECT id FROM schedules" + " WHERE trip_id" + " = ?"
                + " AND stop_id" + " = ?";

        // Process SQL Statement
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tripId), String.valueOf(arriveStopId)});

        // Take the schedule ID if there is one
        if (cursor.moveToFirst()) {
            arriveScheduleId = cursor.getInt(0);
        } else {
            arriveScheduleId = 0;
        }
        cursor.close();

        // Construct the Query Statement
        String tripCountResults = "0";
        StringBuilder selectStopCountsQuery;
        // The stop count is a range of schedule ids, with no trip_id filter. It is the number of
        // stops only when a trip's rows have consecutive ids in stop order. Example: a departure
        // row id of 1040 and an arrival row id of 1045 count ids 1041 to 1045, giving "5".
        if (departScheduleId < arriveScheduleId) {
            selectStopCountsQuery = new StringBuilder();
            selectStopCountsQuery.append("SELECT count(*)");
            selectStopCountsQuery.append(" FROM schedules");
            selectStopCountsQuery.append(" WHERE id");
            selectStopCountsQuery.append(" > ");
            selectStopCountsQuery.append(departScheduleId);
            selectStopCountsQuery.append(" AND id <= ");
            selectStopCountsQuery.append(arriveScheduleId);
        } else {
            selectStopCountsQuery = new StringBuilder();
            selectStopCountsQuery.append("SELECT count(*)");
            selectStopCountsQuery.append(" FROM schedules");
            selectStopCountsQuery.append(" WHERE id");
            selectStopCountsQuery.append(" < ");
            selectStopCountsQuery.append(departScheduleId);
            selectStopCountsQuery.append(" AND id >= ");
            selectStopCountsQuery.append(arriveScheduleId);
        }

        // Process SQL Statement
        cursor = db.rawQuery(selectStopCountsQuery.toString(), null);

        // If there is a result from SQL, then assign the resulting string to the return string
        if (cursor.moveToFirst()) {
            tripCountResults = cursor.getString(0);
        }
        cursor.close();

        if (openedDb) {
            // Close Database
            db.close();
        }

        // Return Results
        return tripCountResults;
    }
	
	/*
	 * Get the scheduled trains of a line between two stations on a date (yyyyMMdd),
	 * leaving out the excluded trip IDs
	 */
	public ArrayList<MetraTrainResults> getPreviousSchedules(String lineId, String departStopId, String arriveStopId, ArrayList<String> excludedTripIds, String date)
	{
		ArrayList<MetraTrainResults> outboundPreviousTrains = new ArrayList<>();
		// Any failure inside is printed, and the trains gathered so far are returned, possibly
		// none.
		try{
		
			// Open the database in Read Mode
			SQLiteDatabase db = this.getReadableDatabase();
			
			/*
			 * Determine whether the trip date is today
			 * Status 100 for today's schedule, 200 for any other date
			 */
			boolean notToday = false;
			// date must be yyyyMMdd. A string that does not parse throws here, and the catch below
			// returns an empty list.
			DateTime tripDate = DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(date);
			DateTime todaysDate = new DateTime();
			// Rebuilds today at midnight in the default time zone so that isEqual compares
			// calendar days; the parsed trip date is also at midnight.
			DateTime todayMidnight = new DateTime(todaysDate.getYear(), todaysDate.getMonthOfYear(), todaysDate.getDayOfMonth(), 0, 0, 0);
			// Any date other than today, earlier or later, sets notToday.
			if (!tripDate.isEqual(todayMidnight)) {
				notToday = true;
			}		
				
			// Declare some variables
			String stationName, serviceId;
			String hour;
			Cursor cursor;
			Cursor tripCursor;
			StringBuilder sb;

			// Determine the name of the departing station based on the station ID
			String selectQuery = "SELECT stop_name FROM stations" + " WHERE stop_id" + " = ?";
	
			// Process SQL Statement
			cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(departStopId)});
	
			// If there is a result from SQL, then assign the resulting string to the return string
			if (cursor.moveToFirst()) {
				stationName = cursor.getString(0);
			}
			else {
				stationName = "N/A";
			}
			cursor.close();
			
			String departStationName = stationName;
	
			// Determine the name of the arriving station based on the station ID
			selectQuery = "SELECT stop_name FROM stations" + " WHERE stop_id" + " = ?";
	
			// Process SQL Statement
			cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(arriveStopId)});
	
			// If there is a result from SQL, then assign the resulting string to the return string
			if (cursor.moveToFirst()) {
				stationName = cursor.getString(0);
			}
			else {
				stationName = "N/A";
			}
			cursor.close();
			String arriveStationName = stationName;
			
			// Query the calendar for the service IDs running on the day of the trip
			sb = new StringBuilder();
			sb.append("SELECT service_id FROM calendar");
			sb.append(" WHERE ");
			
			// Get today's date
			LocalDate localDate = new LocalDate();
			
			// Determine the day of the week based on localDate, if tripDate is another day, use that for determining weekday
			int today = localDate.getDayOfWeek();
			// The weekday comes from the device clock unless the trip date is a different day.
			if (notToday) {
				today = tripDate.getDayOfWeek();
			}
			
			// Adjust and populate days of the week based on the upcoming schedule
			boolean isWeekend = false;
			List<String> daysOfWeek = Arrays.asList("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday");
				
			// Create a new List as Arrays.asList has a fixed length
			List<String> otherDays = new ArrayList<>(daysOfWeek);
				
			// Joda weekdays run from 1 for Monday to 7 for Sunday. remove takes an int index here,
			// so it drops the current day and leaves the six days that must be '0' for a service
			// running only today. On a Wednesday this gives "wednesday = '1' AND monday = '0' AND
			// tuesday = '0' AND thursday = '0' AND friday = '0' AND saturday = '0' AND sunday =
			// '0'".
			if (today == 1) {
				sb.append("monday = '1'");
				otherDays.remove(0);
			}
			else if (today == 2) {
				sb.append("tuesday = '1'");
				otherDays.remove(1);
			}
			else if (today == 3) {
				sb.append("wednesday = '1'");
				otherDays.remove(2);
			}
			else if (today == 4) {
				sb.append("thursday = '1'");
				otherDays.remove(3);
			}
			else if (today == 5) {
				sb.append("friday = '1'");
				otherDays.remove(4);
			}
			else if (today == 6) {
				// A weekend day asks for services with no Monday–Friday running, and the other
				// weekend day may be either value. The remaining-days clause below is skipped for
				// weekends.
				isWeekend = true;
				otherDays.remove(5);
				sb.append("saturday = '1' AND monday = '0' AND tuesday = '0' AND wednesday = '0' AND thursday = '0' AND friday = '0' AND (sunday = '0' or  sunday = '1')");
			}
			else if (today == 7) {
				isWeekend = true;
				otherDays.remove(6);
				sb.append("sunday = '1' AND monday = '0' AND tuesday = '0' AND wednesday = '0' AND thursday = '0' AND friday = '0' AND (saturday = '0' or  saturday = '1')");
			}
				
			StringBuilder sb2 = new StringBuilder();
			if (!isWeekend) {
				// Create SQL Statement based on the otherDays ArrayList
				for (String dayWeek : otherDays) {
					sb2.append(" AND ");
					sb2.append(dayWeek);
					sb2.append(" = '0'");
				}
			}
		
			String section1 = sb.toString();
			String section2 = sb2.toString();
			
			/*
			 * The combination of section1 and section2 will return all train schedules that operate only today and within a day range
			 */
			StringBuilder sb3 = new StringBuilder();
			sb3.append(section1);
			sb3.append(section2);
			// Dates are appended unquoted, so start_date and end_date compare as numbers. A
			// yyyyMMdd value keeps numeric order the same as calendar order.
			sb3.append(" AND start_date <= ");
			sb3.append(date);
			sb3.append(" AND end_date >= ");
			sb3.append(date);
			String selectQuery3 = sb3.toString();

			// Service IDs running today within the date range, regardless of the other days
			sb.append(" AND start_date <= ");
			sb.append(date);
			sb.append(" AND end_date >= ");
			sb.append(date);
			selectQuery = sb.toString();
			
			/*
			 * Try a service for this date only first, then widen the query step by step
			 */
			cursor = db.rawQuery(section1 + section2 + " AND start_date = " + date + " AND end_date = " + date, null);
			if (cursor.getCount() == 0) {
				cursor = db.rawQuery(selectQuery3, null);
			}
			if (cursor.getCount() == 0) {				
				cursor = db.rawQuery("SELECT service_id FROM calendar WHERE monday = '1' AND tuesday = '1' AND wednesday = '1' AND thursday = '1' AND friday = '1' AND saturday = '0' and sunday = '0' AND start_date <= " + date + " AND end_date >= " + date, null);
			}
			if (cursor.getCount() == 0) {
				cursor = db.rawQuery("SELECT service_id FROM calendar WHERE monday = '0' AND tuesday = '1' AND wednesday = '1' AND thursday = '1' AND friday = '1' AND saturday = '0' and sunday = '0' AND start_date <= " + date + " AND end_date >= " + date, null);
			}
			if (cursor.getCount() == 0) {
				cursor = db.rawQuery("SELECT service_id FROM calendar WHERE monday = '0' AND tuesday = '0' AND wednesday = '0' AND thursday = '0' AND friday = '0' AND saturday = '1' and sunday = '1' AND start_date <= " + date + " AND end_date >= " + date, null);
			}
			if (cursor.getCount() == 0) {
				cursor = db.rawQuery(selectQuery, null);
			}

			sb = new StringBuilder();
			sb.append("SELECT service_id");
			sb.append(" FROM calendar_dates");
			sb.append(" WHERE date");
			sb.append(" = '");
			sb.append(date);
			sb.append("'");
			sb.append(" AND exception_type = '1';");

			// Process SQL Statement
			Cursor exceptionCursor = db.rawQuery(sb.toString(), null);
			
			// If there are service exceptions on this calendar day, use them as the service IDs
			Boolean exception = false;
			// Any calendar_dates row with exception_type '1' for the date replaces the calendar
			// result entirely. Every train built from it is then flagged as having an exception.
			if (exceptionCursor.getCount() > 0) {
				exception = true;
				cursor = exceptionCursor;
			}
			// With more than one weekend service, trips are taken from only the first two service
			// ids, and those trains carry serviceId "NA". The count check guarantees the two
			// entries read below exist.
			if (isWeekend && cursor.getCount() > 1) {
				List<String> serviceIds = new ArrayList<String>();
				if (cursor.moveToFirst()) {
					do {
						serviceIds.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
				
				String selectQuery2 = "SELECT trip_id FROM trips WHERE route_id = ? AND (service_id = ? OR service_id = ?)";
				tripCursor = db.rawQuery(selectQuery2, new String[]{String.valueOf(lineId), String.valueOf(serviceIds.get(0)), String.valueOf(serviceIds.get(1))});
				serviceId = "NA";
			}
			else {
				// Iterate through each service id until one has trips on the line
				if (cursor.moveToFirst()) {
					String selectQuery2;
					// Uses the first calendar service id that has trips on the line. When it has
					// none, the services running this weekday are scanned instead.
					do {
	
						// Store current service ID from the cursor
						serviceId = cursor.getString(0);
						Log.d("MetraServiceID", serviceId);
	
						// Query the database for the trip IDs of the line with this service ID
						selectQuery2 = "SELECT trip_id FROM trips WHERE route_id = ? AND service_id = ?";
						tripCursor = db.rawQuery(selectQuery2, new String[]{String.valueOf(lineId), serviceId});
	
						if (tripCursor.getCount() > 0) {
							break;
						}

						// No trips found, so try the service IDs running today within the date range
						Cursor calendarCursor = db.rawQuery(selectQuery, null);

						// Stops at the first service with trips on the line; otherwise tripCursor
						// holds the last service tried.
						if (calendarCursor.moveToNext()) {

							do {

								// Create a String variable to query the database for
								selectQuery2 = "SELECT trip_id FROM trips WHERE route_id = ? AND service_id = ?";

								// Keep the current Service ID
								serviceId = calendarCursor.getString(0);

								// Process SQL Statement
								tripCursor = db.rawQuery(selectQuery2, new String[]{String.valueOf(lineId), String.valueOf(serviceId)});

							} while ((tripCursor.getCount() <= 0) && (calendarCursor.moveToNext())); // Continue until a service ID has trips
						}
	
					} while (cursor.moveToNext());
				}
	
				// No service IDs were found
				else {
					serviceId = "NA";
					tripCursor = null;
				}
			}
					
			// Close the cursors
			cursor.close();
			exceptionCursor.close();
			
			// Create the placeholders for the excluded trip IDs
			sb = new StringBuilder();
			// Builds one placeholder per excluded trip id, so three ids give "(?,?,?)". An empty
			// list gives "()", which SQLite accepts as an IN list matching nothing, so no trip is
			// excluded.
			sb.append("(");
			for(int i=0; i<excludedTripIds.size(); i++)
			{
				sb.append("?");
				if(i < excludedTripIds.size()-1) {
					sb.append(",");
				}
			}
			sb.append(")");
	
			/*
			 * Go through the trip IDs and keep the trips that stop at the departing station
			 * and then at the arriving station
			 */
			DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm:ss");
			while (tripCursor.moveToNext()) {
				
				//Declare the MetraTrainResults object
				MetraTrainResults metraTrainResults;
				
				// Get the rows of this trip at both stations, unless the trip is excluded
				selectQuery = "SELECT departure_time,arrival_time,stop_id,bikes_allowed FROM schedules" + " WHERE trip_id" + " = ?"
						+ " AND (stop_id = ? OR stop_id = ?)" + " AND trip_id NOT IN " + sb.toString();
				// The argument order must follow the placeholders: trip id, departing stop,
				// arriving stop, then the excluded ids.
				String[] scheduleArgs = new String[3 + excludedTripIds.size()];
				scheduleArgs[0] = String.valueOf(tripCursor.getString(0));
				scheduleArgs[1] = String.valueOf(departStopId);
				scheduleArgs[2] = String.valueOf(arriveStopId);
				for (int i = 0; i < excludedTripIds.size(); i++) {
					scheduleArgs[3 + i] = String.valueOf(excludedTripIds.get(i));
				}
				
				// Open a cursor up
				Cursor scheduleCursor = db.rawQuery(selectQuery, scheduleArgs);
	
				// Only trips with both stations, departing station first
				if (scheduleCursor.moveToFirst()) {
					
					// Exactly two rows means the trip serves both stations once. The departing
					// stop must come back first for the trip to run in the wanted direction. The
					// query sets no ORDER BY, so this depends on the order in which rows are
					// returned.
					if (scheduleCursor.getCount() == 2) {
						if (scheduleCursor.getString(2).equals(departStopId)) {
							// Instantiate the Metra Train Results object and populate it
							metraTrainResults = new MetraTrainResults();
							// Takes the text after the first underscore of the trip id and keeps
							// only its digits, so "A_B12C_D" gives "12". A trip id without an
							// underscore throws, and the catch below then ends the whole search.
							metraTrainResults.setTrainNum(tripCursor.getString(0).split("_")[1].replaceAll("[^0-9]", ""));
							metraTrainResults.setTripId(tripCursor.getString(0));
							if (scheduleCursor.getString(3).equals("1")) {
								metraTrainResults.setBikesAllowed(true);
							}
							else {
								metraTrainResults.setBikesAllowed(false);
							}
	
							// Populate the departure information
							hour = scheduleCursor.getString(0).substring(0, 2);
							if (Integer.parseInt(hour) < 24) {
								// Created date time object from the string
								metraTrainResults.setSchDepartTime(formatter.parseDateTime(scheduleCursor.getString(0)).toString("hh:mm a"));
								metraTrainResults.setNextDay(false);
							}
							else {
	
								// Set next day flag
								metraTrainResults.setNextDay(true);
	
								// Shift hours back 24
								switch (Integer.parseInt(hour)) {
									case 24:
										hour = "00";
										hour = hour + scheduleCursor.getString(0).substring(2);
										break;
										
									case 25:
										hour = "01";
										hour = hour + scheduleCursor.getString(0).substring(2);
										break;
										
									case 26:
										hour = "02";
										hour = hour + scheduleCursor.getString(0).substring(2);
										break;
				
									case 27:
										hour = "03";
										hour = hour + scheduleCursor.getString(0).substring(2);
										break;
									
									default:
										hour = "00";
										break;
								}
	
								metraTrainResults.setSchDepartTime(formatter.parseDateTime(hour).toString("hh:mm a"));
							}
							// The 24-hour field keeps the raw value, such as "25:10:00", not the
							// shifted one.
							metraTrainResults.setSchDepartTime24Hour(scheduleCursor.getString(0));
							
							// Populate the arrival information
							scheduleCursor.moveToNext();
							// The second row is the arriving stop, and its arrival_time is used.
							hour = scheduleCursor.getString(1).substring(0, 2);
	
							// Created date time object from the string
							if (Integer.parseInt(hour) < 24) {
								metraTrainResults.setSchArriveTime(formatter.parseDateTime(scheduleCursor.getString(1)).toString("hh:mm a"));
							}
							else {
	
								// Shift hours back 24
								switch (Integer.parseInt(hour)) {
									case 24:
										hour = "00";
										hour = hour + scheduleCursor.getString(1).substring(2);
										break;
										
									case 25:
										hour = "01";
										hour = hour + scheduleCursor.getString(1).substring(2);
										break;
										
									case 26:
										hour = "02";
										hour = hour + scheduleCursor.getString(1).substring(2);
										break;
				
									case 27:
										hour = "03";
										hour = hour + scheduleCursor.getString(1).substring(2);
										break;

									default:
										hour = "00";
										break;
								}
	
								// Created date time object from the string
								metraTrainResults.setSchArriveTime(formatter.parseDateTime(hour).toString("hh:mm a"));
							}
							metraTrainResults.setDepartStationId(departStopId);						
							metraTrainResults.setArriveStationId(arriveStopId);
							metraTrainResults.setDepartStationName(departStationName);
							metraTrainResults.setArriveStationName(arriveStationName);
							metraTrainResults.setSchArriveTime24Hour(scheduleCursor.getString(1));
							metraTrainResults.setTimeStamp(date);
							// Passes the shared handle so that getNumberOfStations does not close
							// the database while tripCursor is still being read.
							metraTrainResults.setNumOfStops(getNumberOfStations(metraTrainResults.getTripId(), metraTrainResults.getDepartStationId(), metraTrainResults.getArriveStationId(), db));
							metraTrainResults.setLineId(lineId);
							metraTrainResults.setDate(date);
							
							// Based on the trip date, if today's schedule, realtime, reference today
							if (notToday) {
								metraTrainResults.setStatus(200);
							}
							else {
								metraTrainResults.setStatus(100);
							}
							metraTrainResults.setServiceId(serviceId);								
							// Pass along the exception flag
							if (exception) {
								metraTrainResults.setHasException(true);
							}
								
							outboundPreviousTrains.add(metraTrainResults);
						}
					}
				}
			}
						
			// Close Cursor and Database
			tripCursor.close();
			db.close();
		}
			catch(Exception e)
			{
				e.printStackTrace(); 
		}
		
		return outboundPreviousTrains;
	}
	
	/*
     * Get list of Metra lines
	 */
    public ArrayList<String> getRoutes() {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Build SQL Query to get the list of routes
        StringBuilder selectQuery = new StringBuilder();
        selectQuery.append("SELECT route_id,route_name,route_desc");
        selectQuery.append(" FROM routes");

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery.toString(), null);

        // Declare a Routes Array List
        ArrayList<String> routes = new ArrayList<>();

        // Add each row from SQL to the results
        if (cursor.moveToFirst()) {
            do {
                // Each entry is "route_id,route_name,route_desc". A value containing a comma adds
                // fields when the entry is split on commas.
                routes.add(cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2));
            } while (cursor.moveToNext());
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return routes;
    }
	
	/*
     * Get Service ID
	 */
    public String getServiceId(String tripId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Create SQL Statement based on a specific Trip ID
        String selectQuery = "SELECT service_id FROM trips" + " WHERE trip_id" + " = ?";

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tripId)});

        // Declare a string variable
        String serviceId = "N/A";

        // If there is a result from SQL, take the service ID
        if (cursor.moveToFirst()) {
            // The result stays "N/A" for a trip id not in trips.
            serviceId = cursor.getString(0);
            db.close();
        }

        // Close Cursor
        cursor.close();
        db.close();

        // Return the ID
        return serviceId;
    }
	
	/*
     * Get list of Metra line stops
	*/
    public ArrayList<String> getStationIds(String tripId, String departStopId, String arriveStopId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Declare tentative results
        ArrayList<String> results = new ArrayList<>();

        // Build SQL Query to get the list of Station IDs of the trip
        String selectQuery = "SELECT stop_id FROM schedules" + " WHERE trip_id" + " = ?";

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tripId)});

        // Declare a flag to determine whether or not to add the result
        boolean addResult;

        // Iterate through the rows and retrieve the scheduled stop ids
        if (departStopId == null) {

            // With no departing stop, every stop of the trip is returned.
            if (cursor.moveToFirst()) {
                do {
                    results.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        else {

            addResult = false;
            // Collects the stops from the departing stop through the arriving stop, both included,
            // in the order rows are returned. If the arriving stop comes first or is missing,
            // collection runs from the departing stop to the end. A departing stop not on the trip
            // gives an empty list.
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(0).equals(departStopId)) {
                        addResult = true;
                    }

                    if (addResult) {
                        results.add(cursor.getString(0));
                    }

                    if (cursor.getString(0).equals(arriveStopId)) {
                        addResult = false;
                    }                 

                } while (cursor.moveToNext());
            }
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return results;
    }

    /*
     * Get list of Metra line stop ids and names
     */
    public ArrayList<String> getStationIdsAndNames(String routeId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Build SQL Query to get the list of Station IDs and names for a route
        String selectQuery = "SELECT stop_id,stop_name FROM stations" + " WHERE route_id" + " = ?";

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(routeId)});

        // Declare a Station IDs Array List
        ArrayList<String> results = new ArrayList<>();

        // Add each row from SQL to the results
        if (cursor.moveToFirst()) {
            do {
                results.add(cursor.getString(0) + "," + cursor.getString(1));
            } while (cursor.moveToNext());
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return results;
    }
	
	/*
     * Get list of Metra line stops
	 */
    public ArrayList<String> getStationIdsForLine(String routeId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Build SQL Query to get the list of Station IDs for a route
        String selectQuery = "SELECT stop_id FROM stations" + " WHERE route_id" + " = ?";

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(routeId)});

        // Declare a Station IDs Array List
        ArrayList<String> stationIds = new ArrayList<>();

        // Add each row from SQL to the results
        if (cursor.moveToFirst()) {
            do {
                stationIds.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return stationIds;
    }

    /*
     * Get LatLon Coordinates for a Given Stop ID
     */
    public String getStationLatLon(String stopId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Build SQL Query to get the coordinates based on the Stop ID
        String selectQuery = "SELECT stop_lat,stop_lon FROM stations" + " WHERE stop_id" + " = ?";

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(stopId)});

        // Declare the coordinate strings
        String latitude = "N/A";
        // The result is "N/A,N/A" when the stop id is not found.
        String longitude = "N/A";

        // If there is a result from SQL, then assign the resulting string to the return string
        if (cursor.moveToFirst()) {
            latitude = cursor.getString(0);
            longitude = cursor.getString(1);
            db.close();
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return "" + latitude + "," + longitude;
    }
	
	/*
     * Get LatLon Coordinates for a Given Stop Name
	 */
    public String getStationLatLonByStopName(String stopName) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Build SQL Query to get the coordinates based on the Stop Name
        String selectQuery = "SELECT stop_lat,stop_lon FROM stations" + " WHERE stop_name" + " = ?";

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(stopName)});

        // Declare the coordinate strings with default coordinates
        String latitude = "41.8788889";
        // These values are returned unchanged when no station has exactly this name.
        String longitude = "-87.6388889";

        // If there is a result from SQL, then assign the resulting string to the return string
        if (cursor.moveToFirst()) {
            latitude = cursor.getString(0);
            longitude = cursor.getString(1);
            db.close();
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return latitude + "," + longitude;
    }
	
	/*
     * Get Station Weather URL for a Given Stop ID
	 */
    public String getStationWeather(String stopId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Build SQL Query to get the weather URL of the station based on the ID
        StringBuilder selectQuery = new StringBuilder();

        // The GRAND-CIC stop is stored as GRAND/CIC
        if (stopId.equals("GRAND-CIC")) {
            stopId = "GRAND/CIC";
        }

        selectQuery.append("SELECT weather_url");
        selectQuery.append(" FROM stations");

        selectQuery.append(" WHERE stop_id");
        selectQuery.append(" = ?");

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery.toString(), new String[]{stopId});

        // Declare the weather link string
        String stationWeatherLink = "";

        // If there is a result from SQL, then assign the resulting string to the return string
        if (cursor.moveToFirst()) {
            // The result stays "" when the stop id is not found.
            stationWeatherLink = cursor.getString(0);
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return stationWeatherLink;
    }

    /*
     * Get list of Metra line stations
    */
    public ArrayList<String> getStations(String routeId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Build SQL Query to get the list of station names for a route
        String selectQuery = "SELECT stop_name FROM stations" + " WHERE route_id" + " = ?";

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(routeId)});

        // Declare a Stop Names Array List
        ArrayList<String> stopNames = new ArrayList<>();

        // Add each row from SQL to the results
        if (cursor.moveToFirst()) {
            do {
                stopNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return stopNames;
    }


    /*
     * Get Name for a Given Stop ID
     */
    public String getStopName(String stopId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();

        // Build SQL Query to get the Name of the station based on the ID
        StringBuilder selectQuery = new StringBuilder();

        // The GRAND-CIC stop is stored as GRAND/CIC
        if (stopId.equals("GRAND-CIC")) {
            stopId = "GRAND/CIC";
        }

        selectQuery.append("SELECT stop_name");
        selectQuery.append(" FROM stations");

        selectQuery.append(" WHERE stop_id");
        selectQuery.append(" = ?");

        // Process SQL Statement
        Cursor cursor = db.rawQuery(selectQuery.toString(), new String[]{stopId});

        // Declare the station name string
        String stationName = "N/A";

        // If there is a result from SQL, then assign the resulting string to the return string
        if (cursor.moveToFirst()) {
            stationName = cursor.getString(0);
            db.close();
        }

        // Close Cursor and Database
        cursor.close();
        db.close();

        // Return Results
        return stationName;
    }
	
	/*
     * Get trip headsign
     */
    public String getTripHeadsign(String tripId) {

		// Open the database in Read Mode
		SQLiteDatabase db = this.getReadableDatabase();

		// Create SQL Statement based on a specific Trip ID
		String selectQuery = "SELECT trip_headsign FROM trips" + " WHERE trip_id" + " = ?";

		// Process SQL Statement
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tripId)});

		// Declare a string variable
		String headsign = "N/A";

		// If there is a result from SQL, take the headsign
		if (cursor.moveToFirst()) {
			// The result stays "N/A" for a trip id not in trips.
			headsign = cursor.getString(0);
			db.close();
		}

		// Close Cursor
		cursor.close();
		db.close();

		// Return the headsign
		return headsign;
	}

    /**
     * Unpacks every entry under targetDirectory, overwriting existing files of the same name. The
     * zip stream is closed even when an entry fails.
     */
    public static void unzip(File zipFile, File targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                File dir = ze.isDirectory() ? file : file.getParentFile();
                // Rejects entries whose canonical path falls outside targetDirectory, such as
                // names with "..", before any directory or file is made for them.
                if (!file.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath()))
                    throw new SecurityException("Path traversal issue");
                // Creates missing parent directories. A failure throws and ends the unzip, leaving
                // earlier entries already written.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                // Directory entries only create the directory.
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Does network and file I/O on the calling thread, and Android throws on the main thread, so
     * call it from a background thread. It runs only while external storage is mounted.
     */
    public void getUpdatedMetraDatabase() {
        int count, contentLength;
        long total = 0;

        // Test to see if the external storage is mounted
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {

                // Location of the zipped database
                URL url = new URL("https://files.example/transit/metra-update.zip");

                // Open a Connection and send a GET request to the web server
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();

                // Determine the length of the zipped file
                contentLength = connection.getContentLength();

                // Log the Response Code
                Log.d("metra_db_update", "Response code: " + connection.getResponseCode());

                // Log the length of the file
                Log.d("metra_db_update", "Length of file: " + contentLength);

                // Define a cache directory
                File cacheDir = context.getCacheDir();
                // Zip entries are unpacked into the app's databases directory, replacing files of
                // the same name.
                File databaseDir = new File(context.getApplicationInfo().dataDir + "/databases");

                // Test to see if the cache directory exists, if not create it
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                // Define a destination
                File zipFile = new File(cacheDir, "quicktrack-metra.zip");

                // Instantiate an OutputStream object
                FileOutputStream fileOutput = new FileOutputStream(zipFile);

                // Read through the Input stream from the connection into an Output stream
                InputStream inputStream = connection.getInputStream();

                // Create a byte buffer to store the Input and Output streams for writing
                byte[] buffer = new byte[1024];
                // total counts the bytes written, and the zip is unpacked only when it equals
                // Content-Length. A response without a length reports -1, so the update is then
                // skipped.
                while ((count = inputStream.read(buffer)) != -1) {

                    // Grab the current total and append it against the count
                    total += count;

                    // Write to the local file in the cache directory
                    fileOutput.write(buffer, 0, count);
                }

                // Log the downloaded total
                Log.d("metra_db_update", "Total of DL: " + total);

                // Only unzip when the whole file was downloaded
                if (contentLength == total) {

                    // Log the actions from here
                    Log.d("metra_db_update", "match, unzip");

                    // Unzip the downloaded file
                    unzip(zipFile, databaseDir);
                } else {
                    Log.d("metra_db_update", "mismatch, skipping update");
                }

                // Delete the downloaded zip file
                if (zipFile.exists()) {
                    zipFile.delete();
                }

                // Cleanup local variables
                fileOutput.flush();
                fileOutput.close();
                inputStream.close();

            } catch (Exception e) {
                Log.d("metra_db_update", String.valueOf(e.getMessage()));
            }
        }
    }

    /*
    Get zone ID from stop ID
     */
    public String getZoneId(String stopId) {

        // Open the database in Read Mode
        SQLiteDatabase db = this.getReadableDatabase();
        StringBuilder selectQuery = new StringBuilder();

        // The GRAND-CIC stop is stored as GRAND/CIC
        if (stopId.equals("GRAND-CIC")) {
            stopId = "GRAND/CIC";
        }

        // Default
        String zoneId = "N/A";

        // The database is closed in finally even when the query fails; zoneId then stays "N/A".
        try {

            // Build SQL Query
            selectQuery.append("SELECT zone_id");
            selectQuery.append(" FROM stations");
            selectQuery.append(" WHERE stop_id");
            selectQuery.append(" = ?");

            // Process the SQL Statement
            Cursor cursor = db.rawQuery(selectQuery.toString(), new String[]{stopId});

            // If there is a result from SQL, then assign the resulting string to the return string
            if (cursor.moveToFirst()) {
                zoneId = cursor.getString(0);
            }

            // Close Cursor
            cursor.close();
        } catch (Exception e) {
            Log.d("MetraDatabaseHandler2", "Unable to process SQL statement");
            e.printStackTrace();
        } finally {

            // Close database
            db.close();
        }

        // Return the result
        return zoneId;
    }
}

/*
 * Fetches live train data over HTTP and turns the JSON replies into result objects: vehicle
 * positions and trip updates from static JSON files, service alerts and single-trip updates from
 * PubNub, station details, and departure lists for an origin and destination pair. Each fetch
 * method opens its own HttpURLConnection, reads the body only on status 200 or 201, parses it with
 * org.json and copies keys into result objects through setters. None of the fetch methods rethrow:
 * failures are printed and the method returns whatever it had built, so an empty list or a
 * half-filled result can mean either no data or an error. The constructor fills two lookup maps
 * and stores the Context, which only getTrainData reads, to open the local database for stop
 * counts.
 */
package com.garterix.metra;

import android.content.Context;
import android.util.Log;

import com.garterix.metra.results.MetraStationResults;
import com.jalnetix.jalnetix.database.MetraDatabaseHandler2;
import com.jalnetix.jalnetix.helpers.DateTimeHelper;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.metra.MetraPositionsResult;
import com.jalnetix.jalnetix.metra.MetraPubNubAlertsResult;
import com.jalnetix.jalnetix.metra.MetraTrainResults;
import com.jalnetix.jalnetix.metra.MetraTripUpdateResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetraTracker {


    /**
     * Maps a line code to a line id string, for example "UP-NW" to "metraUPNW". It is filled once
     * in the constructor with eleven entries and is public and mutable, so callers can change it
     * after construction.
     */
    public Map<String, String> lineIdsByCode;

    /**
     * Read only by getTrainData, which passes it to MetraDatabaseHandler2 for each call. It is
     * assigned last in the constructor.
     */
    public Context context;

    /**
     * Many-to-one map from an alias to a line code, for example "RI-M" and "RI-B" both to "RI".
     * Chaining it with lineIdsByCode turns an alias into a line id: "UPNWH" gives "UP-NW", which
     * gives "metraUPNW".
     */
    public Map<String, String> lineCodesByAlias;

    /**
     * Turns an "HH:mm:ss" time whose hour may run past 23 into 12-hour text. "13:05:00" gives
     * "01:05 PM", and "25:10:00" is rewritten to "01:10:00" and gives "01:10 AM". The day
     * roll-over is dropped, so "24:30:00" and "00:30:00" print the same. Nothing here catches
     * exceptions, so bad input throws to the caller.
     */
    public String convertMetraTime(String militaryTime) {
        String finalTime;
        DateTimeFormatter parser = DateTimeFormat.forPattern("HH:mm:ss");
        // The first two characters must be the hour. A one-digit hour such as "7:05:00" yields
        // "7:", and parseInt throws NumberFormatException; a string shorter than two characters
        // throws from substring.
        String hourText = militaryTime.substring(0, 2);

        if (Integer.parseInt(hourText) < 24) {
            DateTime dt = parser.parseDateTime(militaryTime);
            // Pattern "hh:mm a" prints a zero-padded 12-hour clock with an AM/PM marker taken from
            // the default locale.
            finalTime = dt.toString("hh:mm a");
        } else {
            String hour = "";
            // Only hours 24, 25 and 26 are folded back. For 27 or higher, hour stays empty, the
            // string handed to the parser starts with ":", and parseDateTime throws
            // IllegalArgumentException out of this method.
            switch (Integer.parseInt(hourText)) {
                case 24:
                    hour = "00";
                    break;
                case 25:
                    hour = "01";
                    break;
                case 26:
                    hour = "02";
                    break;
            }
            // substring(2) keeps ":mm:ss", so only the two hour digits are replaced: "26:45:00"
            // becomes "02:45:00".
            DateTime dt = parser.parseDateTime(hour + militaryTime.substring(2));
            finalTime = dt.toString("hh:mm a");
        }
        return finalTime;
    }

    /**
     * Downloads the positions file and returns one MetraPositionsResult per array entry, with no
     * filtering. If parsing fails partway, the entries added before the failure are still
     * returned.
     */
    public ArrayList<MetraPositionsResult> getAllTrainPositions(){

       ArrayList<MetraPositionsResult> positionsList = new ArrayList<MetraPositionsResult>();
        try {
            String url = "https://s3.amazonaws.com/garterix/gtfs/metra-positions.json";
            URL obj = new URL(url);
            // The headers and flags are set before connect(); HttpURLConnection rejects request
            // properties once the connection is open.
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();
            // getResponseCode sends the request and waits for the status line, so this call blocks
            // on the network. On Android it must run off the main thread; otherwise the platform
            // throws, the catch below swallows it, and the list comes back empty.
            int status = conn.getResponseCode();

            String jsonString = "";

            // Only 200 and 201 read the body. Any other status leaves jsonString empty, new
            // JSONArray("") then throws JSONException, and the catch returns the still-empty list.
            switch (status) {
                case 200:
                case 201:

                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips line terminators, so "\n" is appended to keep lines
                        // apart. The trailing newline is removed by trim() before parsing.
                        // InputStreamReader uses the platform default charset, which is UTF-8 on
                        // Android.
                        sb.append(line + "\n");
                    }
                    br.close();
                    jsonString = sb.toString();


            }

            jsonString = jsonString.trim();
            JSONArray anArray = new JSONArray(jsonString);
            // The top-level array holds the position entities.

            for (int b = 0; b < anArray.length(); b++) {
                JSONObject json;

                json = anArray.getJSONObject(b);

                MetraPositionsResult metraPositionsResult = new MetraPositionsResult();
                // Top-level fields are optional: a missing key leaves that field at whatever
                // MetraPositionsResult starts with. getInt on "id" throws if the value is not
                // numeric.
                if (json.has("id")) {
                    metraPositionsResult.setId(json.getInt("id"));

                }

                if (json.has("is_deleted")) {
                    metraPositionsResult.setDeleted(json.getBoolean("is_deleted"));

                }

                if (json.has("trip_update")) {
                    metraPositionsResult.setTripUpdate(json.getString("trip_update"));

                }

                if (json.has("alert")) {
                    metraPositionsResult.setAlert(json.getString("alert"));

                }

                // Unlike the optional keys, "vehicle", "trip", the inner "vehicle", "position" and
                // "timestamp" are required. getJSONObject throws if any is missing, which ends the
                // whole loop, not just this entry.
                JSONObject vObject = json.getJSONObject("vehicle");
                JSONObject innertrip = vObject.getJSONObject("trip");

                if (innertrip.has("trip_id")) {
                    metraPositionsResult.setTripId(innertrip.getString("trip_id"));

                }

                if (innertrip.has("route_id")) {
                    metraPositionsResult.setTripRouteId(innertrip.getString("route_id"));

                }

                if (innertrip.has("direction_id")) {
                    metraPositionsResult.setTripDirectionId(innertrip.getString("direction_id"));

                }

                if (innertrip.has("start_time")) {
                    metraPositionsResult.setTripStartTime(innertrip.getString("start_time"));

                }

                if (innertrip.has("start_date")) {
                    metraPositionsResult.setTripstartDate(innertrip.getString("start_date"));

                }

                // This is a second "vehicle" object nested inside the outer one. The outer object
                // carries trip, position and timestamp, and this inner one carries the vehicle id
                // and label.
                JSONObject vehicle = vObject.getJSONObject("vehicle");

                if (vehicle.has("id")) {
                    metraPositionsResult.setVehicleId(vehicle.getString("id"));

                }

                if (vehicle.has("label")) {
                    metraPositionsResult.setVehicleLabel(vehicle.getString("label"));

                }

                JSONObject positionJson = vObject.getJSONObject("position");

                // Latitude, longitude and bearing are stored as strings. Android's org.json
                // getString coerces a numeric value to its text form, so 41.88 arrives as "41.88".
                if (positionJson.has("latitude")) {
                    metraPositionsResult.setPositionLat(positionJson.getString("latitude"));

                }

                if (positionJson.has("longitude")) {
                    metraPositionsResult.setPositionLon(positionJson.getString("longitude"));

                }

                if (positionJson.has("bearing")) {
                    metraPositionsResult.setBearing(positionJson.getString("bearing"));

                }

                JSONObject timestampJson = vObject.getJSONObject("timestamp");

                // Only the "low" member of the timestamp object is read; any other members are
                // ignored.
                if (timestampJson.has("low")) {
                    metraPositionsResult.setTimestamp(timestampJson.getString("low"));

                }


                positionsList.add(metraPositionsResult);


            }



        } catch (Exception e) {
            // The stack trace is printed and nothing is rethrown, so the caller sees only a
            // shorter or empty list.
            e.printStackTrace();
        }

        return positionsList;
    }

    /**
     * Reads the alerts channel through a PubNub subscribe request and returns one
     * MetraPubNubAlertsResult per message. Failures are swallowed as in getAllTrainPositions,
     * returning the alerts parsed so far.
     */
    public ArrayList<MetraPubNubAlertsResult> getMetraAlerts(){

        ArrayList<MetraPubNubAlertsResult> alertsList = new ArrayList<MetraPubNubAlertsResult>();
        try {
            // The host name is built per call from the number QuickTrackHelper.randInt returns for
            // bounds 1 and 15, giving host names "ps1", "ps2" and so on. This spreads requests
            // over several hosts.
            int randomNum = QuickTrackHelper.randInt(1, 15);
            String psServer = "ps" + Integer.toString(randomNum);
            // The subscribe key, the channel "alerts" and the timetoken are fixed in the path, so
            // every call sends the same request rather than continuing from an earlier reply.
            String url = "https://" + psServer + ".pubnub.com/subscribe/sub-c-43de7b92-00a6-11e6-a492-02ee2ddab7fe/alerts/0/14673378061393366";
            URL obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            // optional default is GET
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();
            int status = conn.getResponseCode();

            String jsonString = "";

            // Same status handling as in getAllTrainPositions: any status but 200 or 201 leaves an
            // empty body, and parsing it throws into the catch.
            switch (status) {
                case 200:
                case 201:

                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    jsonString = sb.toString();


            }

            jsonString = jsonString.trim();
            JSONArray anArray = new JSONArray(jsonString);
            // A subscribe reply is an outer array whose first element is the array of messages and
            // whose second element is a timetoken. Only the messages are used.
            JSONArray messages = anArray.getJSONArray(0);

            for (int b = 0; b < messages.length(); b++) {
                JSONObject json;

                json = messages.getJSONObject(b);

                MetraPubNubAlertsResult metraPubNubAlertsResult = new MetraPubNubAlertsResult();
                if (json.has("id")) {
                    metraPubNubAlertsResult.setId(json.getString("id"));

                }

                // Only the first active_period entry is read. Its "start" and "end" objects are
                // both required, so an open-ended period without "end" throws and stops the loop.
                JSONObject alertsJSON = json.getJSONObject("alert");
                JSONArray activePeriod = alertsJSON.getJSONArray("active_period");
                JSONObject activePeriodObj = activePeriod.getJSONObject(0);
                JSONObject start = activePeriodObj.getJSONObject("start");
                JSONObject end = activePeriodObj.getJSONObject("end");

                // As with timestamps, only the "low" member of each bound is kept, as a string.
                if (start.has("low")) {
                    metraPubNubAlertsResult.setAlertStart(start.getString("low"));

                }

                if (end.has("low")) {
                    metraPubNubAlertsResult.setAlertEnd(end.getString("low"));

                }

                // Only the first informed_entity is read, and it must contain a "trip" object. An
                // entity that names only a route throws here.
                JSONArray informedEntity = alertsJSON.getJSONArray("informed_entity");
                JSONObject informedEntityObj = informedEntity.getJSONObject(0);
                JSONObject tripJSON = informedEntityObj.getJSONObject("trip");

                if (tripJSON.has("trip_id")) {
                    metraPubNubAlertsResult.setTripId(tripJSON.getString("trip_id"));

                }

                if (tripJSON.has("route_id")) {
                    metraPubNubAlertsResult.setRouteId(tripJSON.getString("route_id"));

                }

                if (tripJSON.has("start_time")) {
                    metraPubNubAlertsResult.setRouteStartTime(tripJSON.getString("start_time"));

                }

                if (tripJSON.has("start_date")) {
                    metraPubNubAlertsResult.setRouteStartDate(tripJSON.getString("start_date"));

                }

                // Header and description each use the first translation only, whatever its
                // language, and both wrapper objects are required.
                JSONObject headerTextJSON = alertsJSON.getJSONObject("header_text");
                JSONArray headerTextTranslation = headerTextJSON.getJSONArray("translation");
                JSONObject headerTextTranslationItem0 = headerTextTranslation.getJSONObject(0);

                if (headerTextTranslationItem0.has("text")) {

                    metraPubNubAlertsResult.setHeader(headerTextTranslationItem0.getString("text"));

                }

                JSONObject descriptionTextJSON = alertsJSON.getJSONObject("description_text");
                JSONArray descriptionTextTranslation = descriptionTextJSON.getJSONArray("translation");
                JSONObject descriptionTextTranslationItem0 = descriptionTextTranslation.getJSONObject(0);

                if (descriptionTextTranslationItem0.has("text")) {

                    metraPubNubAlertsResult.setDescription(descriptionTextTranslationItem0.getString("text"));

                }

                // An alert is added only after every required object above parsed, so a malformed
                // message ends the loop before it is added.
                alertsList.add(metraPubNubAlertsResult);


            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return alertsList;
    }

    /**
     * Always returns a non-null MetraStationResults with the station id set, even on failure.
     * hasError marks a bad status or a parse error, and fields filled before an error stay filled.
     */
    public MetraStationResults getMetraStationInfo(String stationId){

        ArrayList<MetraTrainResults> items = new ArrayList<MetraTrainResults>();
        MetraStationResults metraStationResults = new MetraStationResults();
        metraStationResults.setStationId(stationId);
        try {

            // stationId is appended to the path as given.
            String url = "https://metrarail.com/stations-get-json-nolink/" + stationId ;
            URL obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            // optional default is GET
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();
            int status = conn.getResponseCode();

            String jsonString = "";

            // This switch, unlike the others, uses break and a default. A non-success status sets
            // hasError, and the empty body then fails to parse, so the catch sets hasError again.
            switch (status) {
                case 200:
                case 201:

                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    jsonString = sb.toString();

                    break;
                default:
                    metraStationResults.setHasError(true);
                    break;

            }


            jsonString = jsonString.trim();
            JSONObject json = new JSONObject(jsonString);
            JSONArray nodes = json.getJSONArray("nodes");
             // Every node writes into the same result object, so with several nodes the last one
             // that has a key wins. If node 1 has "title" and "Parking" and node 2 has only
             // "title", the result keeps node 2's title and node 1's parking.
             for (int b = 0; b < nodes.length(); b++) {
                 JSONObject item = nodes.getJSONObject(b);
                 // Each array entry wraps its fields in a "node" object. getJSONObject throws if
                 // that wrapper is missing, which sets hasError through the catch.
                 JSONObject node = item.getJSONObject("node");

                 if (node.has("title")){

                     metraStationResults.setTitle(node.getString("title"));

                 }

                 // Keys are matched case-sensitively and spelled as the feed sends them, so
                 // "Address" and "Parking" are capitalised while the other keys use the
                 // "field_station_" form.
                 if (node.has("Address")){

                     metraStationResults.setAddress(node.getString("Address"));

                 }

                 if (node.has("field_station_city")){

                     metraStationResults.setCity(node.getString("field_station_city"));

                 }

                 if (node.has("field_station_state")){

                     metraStationResults.setState(node.getString("field_station_state"));

                 }

                 if (node.has("field_station_zip")){

                     metraStationResults.setZip(node.getString("field_station_zip"));

                 }

                 if (node.has("field_station_accessibility")){

                     metraStationResults.setAccessibility(node.getString("field_station_accessibility"));

                 }

                 if (node.has("field_station_agent_hours")){

                     metraStationResults.setAgentHours(node.getString("field_station_agent_hours"));

                 }

                 if (node.has("field_station_related_website")){

                     metraStationResults.setRelatedWebsite(node.getString("field_station_related_website"));

                 }

                 if (node.has("Parking")){

                     metraStationResults.setParking(node.getString("Parking"));

                 }

                 if (node.has("field_station_phone")){

                     metraStationResults.setPhone(node.getString("field_station_phone"));

                 }

                 if (node.has("field_station_photo")){

                     metraStationResults.setPhoto(node.getString("field_station_photo"));

                 }

                 if (node.has("field_station_waiting_room_hours")){

                     metraStationResults.setWaitingRoomHours(node.getString("field_station_waiting_room_hours"));

                 }

                 if (node.has("field_station_zone")){

                     metraStationResults.setZone(node.getString("field_station_zone"));

                 }

                 // The train lines value is stored as one string through setLine, without
                 // splitting it into separate lines.
                 if (node.has("field_station_train_lines")){

                     metraStationResults.setLine(node.getString("field_station_train_lines"));

                 }

            }


        }catch (Exception e) {
            e.printStackTrace();
            // Fields set before the exception are kept, so a caller must check hasError rather
            // than test for missing fields.
            metraStationResults.setHasError(true);
        }


        return metraStationResults;

    }

    /**
     * Asks the train-tracker endpoint for trains on line between stationId and destinationId, and
     * returns one MetraTrainResults per train. Each result is filled with feed values or defaults,
     * the station names and ids passed in, a stop count from the local database, the line and
     * today's date.
     */
    public ArrayList<MetraTrainResults> getTrainData(String line, String stationId, String originName, String destinationId, String destinationName) {

        ArrayList<MetraTrainResults> items = new ArrayList<MetraTrainResults>();
        // Get the current time
        long timeInMs = System.currentTimeMillis();



        try {

            // line, stationId and destinationId are inserted into the query string as given, and
            // this request uses plain http, unlike the https feeds above.
            String url = "http://metrarail.com/content/metra/en/home/jcr:content/trainTracker.get_train_data.json?line=" + line + "&origin=" + stationId + "&destination=" + destinationId + "&ck=" + Long.toString(timeInMs);
            URL obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            // optional default is GET
            conn.setRequestMethod("GET");
            // These headers make the request look like one sent from the site's own page.
            // "Accept-Encoding: identity" asks for an uncompressed body, so it can be read as
            // plain text without a decompressing stream.
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Host", "metrarail.com");
            conn.setRequestProperty("Referer", "http://metrarail.com/metra/en/home.html");
            conn.setRequestProperty("Cookie", "...");
            conn.setRequestProperty("Cache-Control", "max-age=0");
            conn.connect();
            int status = conn.getResponseCode();
            String jsonString = "";

            // There is no default branch: any other status leaves the body empty, and new
            // JSONObject("") throws into the JSONException catch, returning an empty list.
            switch (status) {
                case 200:
                case 201:

                    BufferedInputStream bc = new BufferedInputStream(conn.getInputStream()); 

                    BufferedReader br = new BufferedReader(new InputStreamReader(bc));
                    StringBuilder sb = new StringBuilder();
                    String readLine;
                    while ((readLine = br.readLine()) != null) {
                        sb.append(readLine + "\n");
                    }
                    br.close();
                    jsonString = sb.toString();


            }

            // disconnect() runs after the body is read and before parsing. Only this method
            // releases its connection this way.
            conn.disconnect();

            jsonString = jsonString.trim();
            JSONObject json = new JSONObject(jsonString);
            // The date is read once, so every item from one call carries the same date even if the
            // loop runs past midnight.
            String todayDate = DateTimeHelper.getTodayDateMetra();

            // An empty object returns an empty list without creating a database handler.
            if (json.length() > 0) {

                MetraDatabaseHandler2 db = new MetraDatabaseHandler2(context);

                 // Keys are probed as "train1" through "trainN", where N is the total number of
                 // keys in the reply. With keys train1, train2 and train3, b runs 0 to 2 and reads
                 // all three. With only train1 and train3, N is 2, so train2 is skipped by has()
                 // and train3 is never read.
                 for (int b = 0; b <= json.length() - 1; b++) {

                    // The item is built before the key check and is dropped if that "trainN" key
                    // is absent.
                    MetraTrainResults item = new MetraTrainResults();

                    if (json.has("train" + Integer.toString(b + 1))) {

                        JSONObject sub = json.getJSONObject("train" + Integer.toString(b + 1));


                        // Missing keys get defaults: "N/A" for text, 0 for status and false for
                        // the flags. Present keys are copied as they are.
                        if (!sub.has("train_num")) {
                            item.setTrainNum("N/A");
                        } else {
                            item.setTrainNum(sub.getString("train_num"));
                        }

                        if (!sub.has("trip_id")) {
                            item.setTripId("N/A");
                        } else {
                            item.setTripId(sub.getString("trip_id"));
                        }

                        if (!sub.has("status")) {
                            item.setStatus(0);
                        } else {
                            item.setStatus(sub.getInt("status"));
                        }

                        if (!sub.has("error")) {
                            item.setError("N/A");
                        } else {
                            item.setError(sub.getString("error"));
                        }

                        if (!sub.has("timestamp")) {
                            item.setTimeStamp("N/A");
                        } else {
                            item.setTimeStamp(sub.getString("timestamp"));
                        }

                        if (!sub.has("scheduled_dpt_time")) {
                            item.setSchDepartTime("N/A");
                        } else {
                            // The time and its AM/PM key are joined with a space and the suffix is
                            // upper-cased, so "7:45" with "am" becomes "7:45 AM". If the time key
                            // exists but its AM/PM key does not, getString throws and parsing
                            // ends, leaving the items collected so far.
                            item.setSchDepartTime(sub.getString("scheduled_dpt_time") + " " + sub.getString("schDepartInTheAM").toUpperCase());
                        }

                        if (!sub.has("scheduled_arv_time")) {
                            item.setSchArriveTime("N/A");
                        } else {
                            item.setSchArriveTime(sub.getString("scheduled_arv_time") + " " + sub.getString("schArriveInTheAM").toUpperCase());
                        }

                        if (!sub.has("estimated_dpt_time")) {
                            item.setEstDepartTime("N/A");
                        } else {

                            item.setEstDepartTime(sub.getString("estimated_dpt_time") + " " + sub.getString("estDepartInTheAM").toUpperCase());
                        }

                        if (!sub.has("estimated_arv_time")) {
                            item.setEstArriveTime("N/A");
                        } else {
                            item.setEstArriveTime(sub.getString("estimated_arv_time") + " " + sub.getString("estArriveInTheAM").toUpperCase());
                        }

                        if (!sub.has("hasDelay")) {
                            item.setHasDelay(false);
                        } else {
                            item.setHasDelay(sub.getBoolean("hasDelay"));
                        }

                        if (!sub.has("isRed")) {
                            item.setIsRed(false);
                        } else {
                            item.setIsRed(sub.getBoolean("isRed"));
                        }

                        if (!sub.has("notDeparted")) {
                            item.setNotDeparted(false);
                        } else {
                            item.setNotDeparted(sub.getBoolean("notDeparted"));
                        }

                        if (!sub.has("hasData")) {
                            item.setHasData(false);
                        } else {
                            item.setHasData(sub.getBoolean("hasData"));
                        }

                        // Bikes are allowed only when bikesText is exactly "Yes". The comparison
                        // is case-sensitive, so "yes" or any other text counts as not allowed.
                        if (!sub.has("bikesText")) {
                            item.setBikesAllowed(false);
                        } else {

                            if (sub.getString("bikesText").equals("Yes")) {
                                item.setBikesAllowed(true);
                            } else {
                                item.setBikesAllowed(false);
                            }
                        }

                        // Station names and ids come from the method arguments, not from the feed,
                        // so every item in one call shares the same origin and destination.
                        item.setArriveStationName(destinationName);
                        item.setDepartStationName(originName);
                        item.setDepartStationId(stationId);
                        item.setArriveStationId(destinationId);

                        String tripId = item.getTripId();
                        String departId = item.getDepartStationId();
                        String arriveId = item.getArriveStationId();
                        // The stop count comes from the local database using the trip id and the
                        // two station ids, with null as the fourth argument. If the feed had no
                        // trip_id, "N/A" is passed as the trip id.
                        String numOfStops = db.getNumberOfStations(tripId, departId, arriveId, null);
                        item.setNumOfStops(numOfStops);
                        // The line is stored as passed in, without lookup through lineIdsByCode or
                        // lineCodesByAlias.
                        item.setLineId(line);
                        item.setDate(todayDate);
                        items.add(item);

                    }

                }


            }

        } catch (JSONException e) {
            // All three catches only print. Whichever exception is thrown, the items added before
            // it are returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();


        } catch (Exception e) {
            e.printStackTrace();
        }


        return items;

    }

    /**
     * Parses the same positions file as getAllTrainPositions, but keeps only entries whose route
     * id equals route. This copy does not read "bearing", so its results have no bearing set.
     */
    public ArrayList<MetraPositionsResult> getTrainPositions(String route) {

        ArrayList<MetraPositionsResult> positionsList = new ArrayList<MetraPositionsResult>();
        try {

            String url = "https://s3.amazonaws.com/garterix/gtfs/metra-positions.json";
            URL obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            // Same request setup as in getAllTrainPositions; the connection is not disconnected
            // after the read.
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();
            int status = conn.getResponseCode();

            String jsonString = "";

            // Any status but 200 or 201 leaves an empty body, and parsing it throws into the
            // catch, which returns an empty list.
            switch (status) {
                case 200:
                case 201:

                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    jsonString = sb.toString();


            }

            jsonString = jsonString.trim();
            // As in getAllTrainPositions, the top-level array itself is the list of entities.
            JSONArray anArray = new JSONArray(jsonString);


            for (int b = 0; b < anArray.length(); b++) {
                JSONObject json;

                json = anArray.getJSONObject(b);

                MetraPositionsResult metraPositionsResult = new MetraPositionsResult();
                if (json.has("id")) {
                    metraPositionsResult.setId(json.getInt("id"));

                }

                if (json.has("is_deleted")) {
                    metraPositionsResult.setDeleted(json.getBoolean("is_deleted"));

                }

                if (json.has("trip_update")) {
                    metraPositionsResult.setTripUpdate(json.getString("trip_update"));

                }

                if (json.has("alert")) {
                    metraPositionsResult.setAlert(json.getString("alert"));

                }

                // The nested objects are required here as well; a missing one ends the loop and
                // returns the matches found so far.
                JSONObject vObject = json.getJSONObject("vehicle");
                JSONObject innertrip = vObject.getJSONObject("trip");

                if (innertrip.has("trip_id")) {
                    metraPositionsResult.setTripId(innertrip.getString("trip_id"));

                }

                if (innertrip.has("route_id")) {
                    metraPositionsResult.setTripRouteId(innertrip.getString("route_id"));

                }

                if (innertrip.has("direction_id")) {
                    metraPositionsResult.setTripDirectionId(innertrip.getString("direction_id"));

                }

                if (innertrip.has("start_time")) {
                    metraPositionsResult.setTripStartTime(innertrip.getString("start_time"));

                }

                if (innertrip.has("start_date")) {
                    metraPositionsResult.setTripstartDate(innertrip.getString("start_date"));

                }

                JSONObject vehicle = vObject.getJSONObject("vehicle");

                if (vehicle.has("id")) {
                    metraPositionsResult.setVehicleId(vehicle.getString("id"));

                }

                if (vehicle.has("label")) {
                    metraPositionsResult.setVehicleLabel(vehicle.getString("label"));

                }

                JSONObject positionJson = vObject.getJSONObject("position");

                if (positionJson.has("latitude")) {
                    metraPositionsResult.setPositionLat(positionJson.getString("latitude"));

                }

                if (positionJson.has("longitude")) {
                    metraPositionsResult.setPositionLon(positionJson.getString("longitude"));

                }

                JSONObject timestampJson = vObject.getJSONObject("timestamp");

                if (timestampJson.has("low")) {
                    metraPositionsResult.setTimestamp(timestampJson.getString("low"));

                }


                // route is compared exactly and case-sensitively with the entry's route_id text,
                // with no mapping through the lookup maps. An entry whose route differs is parsed
                // fully and then dropped.
                if (metraPositionsResult.getTripRouteId().equals(route)) {
                    positionsList.add(metraPositionsResult);
                }


            }

        } catch (Exception e) {
            // As elsewhere, the exception is printed and the matches collected so far are
            // returned.
            e.printStackTrace();
        }

        return positionsList;
    }

    /**
     * Fetches the newest stored message on the channel "tripUpdate-" + tripId and copies its trip,
     * vehicle and stop times into one result. The result is always non-null; when no message
     * exists or parsing fails early, its fields stay at their initial values.
     */
    public MetraTripUpdateResult getTripUpdate(String tripId){

        MetraTripUpdateResult metraTripUpdateResult = new MetraTripUpdateResult();
        try{
            // The host is picked per call in the same way as in getMetraAlerts.
            int randomNum = QuickTrackHelper.randInt(1, 15);
            String psServer = "ps" + Integer.toString(randomNum);
            // The history request with count=1 asks for at most one message, the latest. tripId is
            // appended to the channel name as given.
            String url = "https://" + psServer + ".pubnub.com/v2/history/sub-key/sub-c-43de7b92-00a6-11e6-a492-02ee2ddab7fe/channel/tripUpdate-" + tripId + "?count=1";
            URL obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();
            int status = conn.getResponseCode();

            String jsonString = "";

            switch (status) {
                case 200:
                case 201:

                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    jsonString = sb.toString();


            }

            jsonString = jsonString.trim();
            JSONArray anArray = new JSONArray(jsonString);
            // A history reply is an outer array whose first element holds the messages. Only that
            // element is used.
            JSONArray messages = anArray.getJSONArray(0);

            // With no messages, the result is returned without trip fields and without
            // setStopTimes being called.
            if (messages.length() > 0){

                JSONObject json = messages.getJSONObject(0);

                // The message must contain "trip_update", which must contain "trip" and "vehicle";
                // a missing one throws into the catch.
                JSONObject tripUpdateJSON = json.getJSONObject("trip_update");

                JSONObject tripJSON = tripUpdateJSON.getJSONObject("trip");

                if (tripJSON.has("trip_id")){
                    metraTripUpdateResult.setTripId(tripJSON.getString("trip_id"));
                }

                if (tripJSON.has("route_id")){
                    metraTripUpdateResult.setRouteId(tripJSON.getString("route_id"));
                }

                if (tripJSON.has("start_time")){
                    metraTripUpdateResult.setStartTime(tripJSON.getString("start_time"));
                }

                if (tripJSON.has("start_date")){
                    metraTripUpdateResult.setStartDate(tripJSON.getString("start_date"));
                }

                JSONObject vehicleJSON = tripUpdateJSON.getJSONObject("vehicle");

                if (vehicleJSON.has("id")){
                    metraTripUpdateResult.setVehicleId(vehicleJSON.getString("id"));
                }

                if (vehicleJSON.has("label")){
                    metraTripUpdateResult.setVehicleLabel(vehicleJSON.getString("label"));
                }

                // Stop times are built into a local list and attached only after the loop
                // finishes. If an entry lacks "arrival" or "departure", the throw skips
                // setStopTimes, so the returned result has trip and vehicle fields but no stop
                // times.
                JSONArray stopTimeUpdate = tripUpdateJSON.getJSONArray("stop_time_update");
                ArrayList<MetraTripUpdateResult.MetraTripUpdateStopTimes> stopTimesArrayList = new ArrayList<MetraTripUpdateResult.MetraTripUpdateStopTimes>();

                for(int b = 0;b < stopTimeUpdate.length();b++){

                    JSONObject item = stopTimeUpdate.getJSONObject(b);
                    MetraTripUpdateResult.MetraTripUpdateStopTimes stopTimes = new MetraTripUpdateResult.MetraTripUpdateStopTimes();

                    JSONObject arrivalJSON = item.getJSONObject("arrival");
                    JSONObject departureJSON = item.getJSONObject("departure");


                    // Delays are read as ints. Each time is an object of which only "low" is kept,
                    // as a string, and both are optional within an arrival or departure.
                    if (arrivalJSON.has("delay")){
                        stopTimes.setArrivalDelay(arrivalJSON.getInt("delay"));

                    }

                    if (arrivalJSON.has("time")){

                        JSONObject timeJSON = arrivalJSON.getJSONObject("time");
                        if (timeJSON.has("low")){
                            stopTimes.setArrivalTime(timeJSON.getString("low"));
                        }

                    }

                    if (departureJSON.has("delay")){
                        stopTimes.setDepartureDelay(departureJSON.getInt("delay"));

                    }

                    if (departureJSON.has("time")){

                        JSONObject timeJSON = departureJSON.getJSONObject("time");
                        if (timeJSON.has("low")){
                            stopTimes.setDepartureTime(timeJSON.getString("low"));
                        }

                    }

                    // Stop sequence and stop id are optional; an entry without them is still added
                    // with those fields unset.
                    if (item.has("stop_sequence")){
                        stopTimes.setStopSequence(item.getInt("stop_sequence"));

                    }

                    if (item.has("stop_id")){
                        stopTimes.setStopId(item.getString("stop_id"));

                    }


                    stopTimesArrayList.add(stopTimes);




                }

                metraTripUpdateResult.setStopTimes(stopTimesArrayList);


            }


        }catch(Exception e){
            e.printStackTrace();
        }

        return metraTripUpdateResult;
    }

    /**
     * Downloads the trip-updates file, parses every entry into a MetraTripUpdateResult with its
     * stop times, and returns only those whose route id equals route.
     */
    public ArrayList<MetraTripUpdateResult> getTripUpdates(String route){

        ArrayList<MetraTripUpdateResult> metraTripUpdateResultArrayList = new ArrayList<MetraTripUpdateResult>();
        try{

            String url = "https://s3.amazonaws.com/garterix/gtfs/metra-tripupdates.json";
            URL obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();
            int status = conn.getResponseCode();

            String jsonString = "";

            // As in the other static-file fetches, any status but 200 or 201 leaves an empty body,
            // which fails to parse, and the catch returns an empty list.
            switch (status) {
                case 200:
                case 201:

                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    jsonString = sb.toString();


            }

            jsonString = jsonString.trim();
            JSONArray anArray = new JSONArray(jsonString);


            for(int b=0;b < anArray.length();b++) {

                MetraTripUpdateResult metraTripUpdateResult = new MetraTripUpdateResult();
                JSONObject item = anArray.getJSONObject(b);
                // Each entry must have "trip_update" with "trip", "vehicle" and
                // "stop_time_update"; a missing one ends the outer loop, keeping the matches found
                // so far.
                JSONObject tripUpdateJSON = item.getJSONObject("trip_update");

                JSONObject tripJSON = tripUpdateJSON.getJSONObject("trip");

                if (tripJSON.has("trip_id")){
                    metraTripUpdateResult.setTripId(tripJSON.getString("trip_id"));
                }

                if (tripJSON.has("route_id")){
                    metraTripUpdateResult.setRouteId(tripJSON.getString("route_id"));
                }

                if (tripJSON.has("start_time")){
                    metraTripUpdateResult.setStartTime(tripJSON.getString("start_time"));
                }

                if (tripJSON.has("start_date")){
                    metraTripUpdateResult.setStartDate(tripJSON.getString("start_date"));
                }

                JSONObject vehicleJSON = tripUpdateJSON.getJSONObject("vehicle");

                if (vehicleJSON.has("id")){
                    metraTripUpdateResult.setVehicleId(vehicleJSON.getString("id"));
                }

                if (vehicleJSON.has("label")){
                    metraTripUpdateResult.setVehicleLabel(vehicleJSON.getString("label"));
                }

                JSONArray stopTimeUpdate = tripUpdateJSON.getJSONArray("stop_time_update");
                ArrayList<MetraTripUpdateResult.MetraTripUpdateStopTimes> stopTimesArrayList = new ArrayList<MetraTripUpdateResult.MetraTripUpdateStopTimes>();

               // The inner index is c, so it does not clash with the outer b. Each stop entry is
               // parsed the same way as in getTripUpdate.
               for(int c = 0;c < stopTimeUpdate.length();c++){

                   JSONObject timesJson = stopTimeUpdate.getJSONObject(c);
                   MetraTripUpdateResult.MetraTripUpdateStopTimes stopTimes = new MetraTripUpdateResult.MetraTripUpdateStopTimes();

                   JSONObject arrivalJSON = timesJson.getJSONObject("arrival");
                   JSONObject departureJSON = timesJson.getJSONObject("departure");

                   if (arrivalJSON.has("delay")){
                       stopTimes.setArrivalDelay(arrivalJSON.getInt("delay"));

                   }

                   if (arrivalJSON.has("time")){

                       JSONObject timeJSON = arrivalJSON.getJSONObject("time");
                       if (timeJSON.has("low")){
                            stopTimes.setArrivalTime(timeJSON.getString("low"));
                       }

                   }

                   if (departureJSON.has("delay")){
                       stopTimes.setDepartureDelay(departureJSON.getInt("delay"));

                   }

                   if (departureJSON.has("time")){

                       JSONObject timeJSON = departureJSON.getJSONObject("time");
                       if (timeJSON.has("low")){
                            stopTimes.setDepartureTime(timeJSON.getString("low"));
                       }

                   }

                   if (timesJson.has("stop_sequence")){
                       stopTimes.setStopSequence(timesJson.getInt("stop_sequence"));

                   }

                   if (timesJson.has("stop_id")){
                       stopTimes.setStopId(timesJson.getString("stop_id"));

                   }


                   stopTimesArrayList.add(stopTimes);




               }

                // Stop times are attached before the route check, so every entry is parsed in full
                // even if it is then dropped.
                metraTripUpdateResult.setStopTimes(stopTimesArrayList);
               // route is compared exactly and case-sensitively with the feed's route_id, as in
               // getTrainPositions.
               if (metraTripUpdateResult.getRouteId().equals(route)){
                   metraTripUpdateResultArrayList.add(metraTripUpdateResult);
               }


            }
        }catch (Exception e){
            // the message may be null, which Log.d would reject
            Log.d("getTripUpdates",String.valueOf(e.getMessage()));
            // The trace is printed after the log line, and the method still returns the matches
            // collected before the failure.
            e.printStackTrace();
        }

        return metraTripUpdateResultArrayList;

    }

    /**
     * Fills both lookup maps, then stores the Context. Nothing here touches the network; only the
     * fetch methods do.
     */
    public MetraTracker(Context context) {
        lineIdsByCode = new HashMap<String, String>();
        lineCodesByAlias = new HashMap<String, String>();
        lineIdsByCode.put("BNSF","metraBNSF");
        lineIdsByCode.put("UP-W","metraUPW");
        lineIdsByCode.put("MD-W","metraMDW");
        lineIdsByCode.put("MD-N","metraMDN");
        lineIdsByCode.put("NCS","metraNCS");
        lineIdsByCode.put("UP-N","metraUPN");
        lineIdsByCode.put("UP-NW","metraUPNW");
        lineIdsByCode.put("HC","metraHC");
        // Ids do not always equal "metra" plus the code with dashes removed: "RI" maps to
        // "metraRID" and "ME" to "metraMED".
        lineIdsByCode.put("RI","metraRID");
        lineIdsByCode.put("SWS","metraSWS");
        lineIdsByCode.put("ME","metraMED");
        // Aliases do not follow one spelling rule: "UPW" drops its dash while "UP-N" keeps it, so
        // lookups must use these keys exactly.
        lineCodesByAlias.put("BNSF", "BNSF");
        lineCodesByAlias.put("UPW", "UP-W");
        lineCodesByAlias.put("MDW", "MD-W");
        lineCodesByAlias.put("MDN", "MD-N");
        lineCodesByAlias.put("NCS", "NCS");
        lineCodesByAlias.put("UP-N", "UP-N");
        // Two aliases resolve to "UP-NW", and two to "RI" below, so several aliases can share one
        // line code and therefore one line id.
        lineCodesByAlias.put("UPNWH", "UP-NW");
        lineCodesByAlias.put("UPNWM", "UP-NW");
        lineCodesByAlias.put("HC", "HC");
        lineCodesByAlias.put("RI-M", "RI");
        lineCodesByAlias.put("RI-B", "RI");
        lineCodesByAlias.put("SWS", "SWS");
        // Three aliases, "MESC", "MEUP" and "MED", all resolve to "ME", which lineIdsByCode maps
        // to "metraMED".
        lineCodesByAlias.put("MESC", "ME");
        lineCodesByAlias.put("MEUP", "ME");
        lineCodesByAlias.put("MED", "ME");
        // The Context is stored for later database access in getTrainData.
        this.context = context;

    }

}

/*
 * Downloads a JSON array of alerts over HTTP GET and turns each entry into a
 * MetraGtfsAlertResults. getAlerts reads the whole response body, parses it, and for each entry
 * uses only the first active period, the first informed entity and the first translation of the
 * url, header and description. Start and end times pass through formatTime before they are stored.
 * Each call makes a fresh request and builds a new list, and nothing is shared between calls.
 */
package com.garterix.metra.gtfs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

public class MetraGtfsFeed {
    // Converts an ISO-8601 timestamp into the display format.
    public final String formatTime(String strTime) {
        String formatted = "";
        // ISODateTimeFormat.dateTime expects fractional seconds and a zone, which is why getAlerts
        // appends ".000Z" to bare times. Input in any other shape throws IllegalArgumentException,
        // which the caller catches.
        DateTimeFormatter inputFormat = ISODateTimeFormat.dateTime();
        DateTime time = inputFormat.parseDateTime(strTime);
        DateTimeFormatter outputFormat = DateTimeFormat
                .forPattern("MM/dd/yyyy hh:mm a");
        // The parsed instant is printed in the JVM's default time zone as a 12-hour clock time
        // with an AM/PM marker, with no seconds.
        formatted = outputFormat.print(time);
        return formatted;
    }

    /**
     * Never returns null and never throws. A network or feed failure keeps the alerts added so far
     * and drops the rest; a malformed entry drops only that alert.
     */
    public ArrayList<MetraGtfsAlertResults> getAlerts() {
        URL url;
        HttpURLConnection connection;
        BufferedReader rd;
        String line;
        String result = "";
        ArrayList<MetraGtfsAlertResults> results = new ArrayList<MetraGtfsAlertResults>();
        JSONArray resultsArray;
        try {
            url = new URL(
                    "https://alerts.example/alerts/alerts.json");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.connect();
            int status = connection.getResponseCode();
            // Only a 200 or 201 status reads the body. Any other status leaves result empty, so
            // new JSONArray("") throws, the outer catch runs, and an empty list is returned.
            switch (status) {
                case 200:
                case 201:
                    rd = new BufferedReader(new InputStreamReader(
                            connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    while ((line = rd.readLine()) != null) {
                        // Each line is given a newline again, and the trailing one is removed by
                        // the trim below.
                        sb.append(line + "\n");
                    }
                    rd.close();
                    result = sb.toString();
                    break;
            }
            String json = result.trim();
            // The body must be a top-level JSON array; a top-level object throws here and yields
            // an empty list.
            resultsArray = new JSONArray(json);
            for (int i = 0; i < resultsArray.length(); i++) {
                // An alert that fails to parse is skipped; the ones after it are still read.
                try {
                    JSONObject obj = resultsArray.getJSONObject(i);
                    MetraGtfsAlertResults alert = new MetraGtfsAlertResults();
                    if (obj.has("id")) {
                        alert.setId(obj.getString("id"));
                    }
                    // Alert Info
                    JSONObject alertObj = obj.getJSONObject("alert");
                    // Active Period
                    JSONArray activePeriod = alertObj.getJSONArray("active_period");
                    // Only the first active period is used. An empty array throws and skips this
                    // alert.
                    JSONObject active = activePeriod.getJSONObject(0);
                    // Both start and end objects are required, and a missing one throws and skips
                    // the whole alert. A missing "low" inside them only leaves that time null.
                    JSONObject startTime = active.getJSONObject("start");
                    JSONObject endTime = active.getJSONObject("end");
                    if (startTime.has("low")) {
                        try {
                            String st = startTime.getString("low");
                            // A bare time such as "hh:mm:ss" becomes "hh:mm:ss.000Z" and is read
                            // as UTC. A value with other fractional digits or an offset still gets
                            // the suffix and fails to parse, giving "N/A".
                            if (!st.contains(".000Z")) {
                                st = st + ".000Z";
                            }
                            alert.setStartTime(formatTime(st));
                        } catch (Exception e) {
                            e.printStackTrace();
                            alert.setStartTime("N/A");
                        }
                    }
                    if (endTime.has("low")) {
                        try {
                            String et = endTime.getString("low");
                            if (!et.contains(".000Z")) {
                                et = et + ".000Z";
                            }
                            alert.setEndTime(formatTime(et));
                        } catch (Exception e) {
                            e.printStackTrace();
                            alert.setEndTime("N/A");
                        }
                    }
                    // Informed Entity
                    JSONArray informedEntity = alertObj
                            .getJSONArray("informed_entity");
                    JSONObject entity = informedEntity.getJSONObject(0);
                    if (entity.has("agency_id"))
                        alert.setAgencyId(entity.getString("agency_id"));
                    // has() is true for a JSON null, so the isNull check keeps getJSONObject from
                    // throwing on "trip": null and skipping the alert.
                    if (entity.has("trip") && !entity.isNull("trip")) {
                        JSONObject tripObj = entity.getJSONObject("trip");
                        if (tripObj.has("trip_id")) {
                            alert.setTripId(tripObj.getString("trip_id"));
                        }
                        if (tripObj.has("route_id")) {
                            alert.setTriprouteId(tripObj.getString("route_id"));
                        }
                    }
                    if (entity.has("route_id") && !entity.isNull("route_id")) {
                        alert.setRouteId(entity.getString("route_id"));
                    }
                    if (entity.has("route_type") && !entity.isNull("route_type")) {
                        alert.setRouteType(entity.getString("route_type"));
                    }
                    if (entity.has("stop_id") && !entity.isNull("stop_id")) {
                        alert.setStopId(entity.getString("stop_id"));
                    }
                    // URL
                    JSONObject urlObj = alertObj.getJSONObject("url");
                    JSONArray urlTranslation = urlObj.getJSONArray("translation");
                    JSONObject urlItem = urlTranslation.getJSONObject(0);
                    if (urlItem.has("text"))
                        alert.setUrl("");
                    // Header
                    JSONObject headerObj = alertObj.getJSONObject("header_text");
                    JSONArray headerTranslation = headerObj.getJSONArray("translation");
                    JSONObject headerItem = headerTranslation.getJSONObject(0);
                    if (headerItem.has("text")) {
                        alert.setHeader(headerItem.getString("text"));
                    }
                    // Description
                    JSONObject descObj = alertObj.getJSONObject("description_text");
                    JSONArray descTranslation = descObj.getJSONArray("translation");
                    JSONObject descItem = descTranslation.getJSONObject(0);
                    if (descItem.has("text")) {
                       alert.setDescription(descItem.getString("text"));
                        // The lazy group stops at the first closing quote, so a description
                        // containing <a href="x">more</a> sets the url to "x". Only the first
                        // match is used.
                        Pattern p = Pattern.compile("href=\"(.*?)\"");
                        Matcher m = p.matcher(alert.getDescription());
                        if (m.find()) {
                            alert.setUrl(m.group(1));
                        }
                    }
                    // The alert is added only after every required part has been read, so a partly
                    // parsed alert never reaches the list.
                    results.add(alert);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }
}

/*
 * Downloads two JSON feeds over HTTP, one with live station status and one with station
 * descriptions, and merges them into a list of station objects. The descriptions feed drives the
 * result: one object is created per entry in its data.stations array, and each is then filled from
 * every status entry whose station_id matches. Any exception from the network, parsing or a
 * missing key is caught and printed, and whatever list has been built so far is returned. Callers
 * may therefore get an empty list, or stations whose live fields are still null.
 */
package com.garterix.divvy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivvyStationTracker {

    public ArrayList<DivvyStationResults> getDivvyStations() {
        ArrayList<DivvyStationResults> allStations = new ArrayList<>();
        try {
            URL statusUrl = new URL("https://gbfs.divvybikes.com/gbfs/es/station_status.json");
            URL infoUrl = new URL("https://gbfs.divvybikes.com/gbfs/es/station_information.json");
            // Stays empty unless the response code is 200 or 201; an empty string later makes the
            // JSONObject constructor throw, which ends the method through the catch block.
            String statusResponse = "";
            HttpURLConnection conn = (HttpURLConnection) statusUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();

            // getResponseCode sends the request and blocks until the status line arrives, so the
            // whole method runs synchronously on the calling thread.
            int status = conn.getResponseCode();
            switch (status) {
                case 200:
                case 201:
                    // Reads line by line and adds a newline after each line, since readLine strips
                    // line endings; the JSON parser ignores the extra whitespace.
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line + "\n");
                    }
                    br.close();
                    statusResponse = sb.toString();
                    break;
            }
            String infoResponse = "";
            HttpURLConnection infoConn = (HttpURLConnection) infoUrl.openConnection();
            infoConn.setRequestMethod("GET");
            infoConn.setRequestProperty("Content-length", "0");
            infoConn.setUseCaches(false);
            infoConn.setAllowUserInteraction(false);
            infoConn.connect();
            int infoStatus = infoConn.getResponseCode();
            switch (infoStatus) {
                case 200:
                case 201:
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(infoConn.getInputStream()));
                    StringBuilder output = new StringBuilder();
                    while (true) {
                        String line = buffer.readLine();
                        if (line != null) {
                            output.append(line + "\n");
                        } else {
                            buffer.close();
                            infoResponse = output.toString();
                            break;
                        }
                    }
            }
            // Descriptions are parsed before the status body even though the status was fetched
            // first; if this parse fails, no stations are added and the list comes back empty.
            JSONObject infoObject = new JSONObject(infoResponse.trim());
            JSONArray infoArray = infoObject.getJSONObject("data").getJSONArray("stations");
            for (int i = 0; i < infoArray.length(); i++) {
                DivvyStationResults station = new DivvyStationResults();
                JSONObject infoStationObject = infoArray.getJSONObject(i);
                station.setName(infoStationObject.getString("name"));
                station.setCapacity(infoStationObject.getInt("capacity"));
                station.setStationId(infoStationObject.getString("station_id"));
                station.setLatitude(infoStationObject.getDouble("lat"));
                station.setLongitude(infoStationObject.getDouble("lon"));
                // getString and getInt throw when a key is absent, which stops this loop and keeps
                // only the stations added before the failing entry.
                station.setStationType(infoStationObject.getString("station_type"));
                allStations.add(station);
            }

            // If this parse fails, every station already in the list keeps null live counts and a
            // null status.
            JSONObject statusObject = new JSONObject(statusResponse.trim());

            JSONArray statusArray = statusObject.getJSONObject("data").getJSONArray("stations");

            // Compares each station with every status entry, so the work grows with stations times
            // entries. A station with no matching entry keeps its null counts, and if two entries
            // share an id the later one overwrites the earlier.
            for (int i = 0; i < allStations.size(); i++) {
                DivvyStationResults updatedStation = allStations.get(i);
                for (int j = 0; j < statusArray.length(); j++) {
                    JSONObject statusStationObject = statusArray.getJSONObject(j);
                    if (statusStationObject.getString("station_id").equals(updatedStation.getStationId())) {
                        // The scooter count is optional in the feed. When the key is missing the
                        // count is set to 0 rather than left null. The other counts are required
                        // and throw if they are absent.
                        if (statusStationObject.has("num_scooters_available")) {
                            updatedStation.setNumOfScootersAvailable(statusStationObject.getInt("num_scooters_available"));
                        } else {
                            updatedStation.setNumOfScootersAvailable(0);
                        }
                        updatedStation.setStationStatus(statusStationObject.getString("station_status"));
                        updatedStation.setLastReported(statusStationObject.getInt("last_reported"));
                        updatedStation.setNumOfDocksAvailable(statusStationObject.getInt("num_docks_available"));
                        updatedStation.setNumOfEbikesAvailable(statusStationObject.getInt("num_ebikes_available"));
                        updatedStation.setNumOfBikesDisabled(statusStationObject.getInt("num_bikes_disabled"));
                        updatedStation.setNumOfDocksDisabled(statusStationObject.getInt("num_docks_disabled"));
                        updatedStation.setNumOfBikesAvailable(statusStationObject.getInt("num_bikes_available"));
                        // Both flags are read with getInt, so the feed must give them as numbers
                        // or numeric strings; any other value makes getInt throw.
                        updatedStation.setReturning(statusStationObject.getInt("is_returning"));
                        updatedStation.setRenting(statusStationObject.getInt("is_renting"));
                    }
                }
            }
        } catch (Exception e) {
            // Printing the trace is the only error signal. The method never rethrows, so callers
            // cannot tell a failed fetch from a feed with no stations.
            e.printStackTrace();
        }

        return allStations;

    }


}

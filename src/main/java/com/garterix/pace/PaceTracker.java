/*
 * Fetches route lists, stops, live vehicles, route traces and stop predictions from a transit
 * tracker's JSON web service, and scrapes service notices and a schedule PDF link from a route's
 * web page. The class has no fields, so its methods share no state and can be called in any order.
 * The JSON methods open an HttpURLConnection, read the body only on status 200 or 201, parse it
 * with org.json and map its top-level "d" member into result objects. The two page methods load
 * HTML with Jsoup and pick parts out with CSS selectors. Failures are printed and swallowed: list
 * methods return whatever they collected, getRoutePdfUrl returns an empty string and getStopTimes
 * returns null.
 */
package com.garterix.pace;

import android.util.Log;

import com.jalnetix.jalnetix.maps.PaceBusPatternResults;
import com.jalnetix.jalnetix.maps.PaceBusPointResults;
import com.jalnetix.jalnetix.pace.stops.PaceStopsResult;
import com.jalnetix.jalnetix.pace.stoptimes.PaceCrossingResults;
import com.jalnetix.jalnetix.pace.stoptimes.PaceStopTimeResults;
import com.jalnetix.jalnetix.pace.stoptimes.PaceVehicleResults;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class PaceTracker {

    /**
     * Posts the route id to the getStops endpoint and builds one PaceStopsResult per element of
     * the "d" array. Coordinates and ids are kept as strings, and routeId is copied from the
     * argument rather than read from the response.
     */
    public ArrayList<PaceStopsResult> getAllStopData(String routeId) {

        ArrayList<PaceStopsResult> stopsResults = new ArrayList<>();

        try {
            // The id is inserted unquoted, so routeId "270" gives the body {routeID: 270}.
            String requestParam = "{routeID: " + routeId + "}";
            URL requestURL = new URL("https://tmweb.pacebus.com/tmwebwatch/GoogleMap.aspx/getStops");
            HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept","application/json, text/javascript, */*; q=0.01");
            // writeBytes writes one byte per char (its low eight bits), so this char count equals
            // the number of bytes sent.
            conn.setRequestProperty("Content-Length", Integer.toString(requestParam.length()));
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            // sending parameter
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            outputStream.writeBytes(requestParam);
            outputStream.flush();
            outputStream.close();

            // open connection
            conn.connect();

            // get response data
            int status = conn.getResponseCode();
            String httpResult = "";
            // On any other status httpResult stays empty, the JSONObject constructor below throws
            // JSONException, and the method returns an empty list.
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // get response data
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = input.readLine()) != null) {
                    // A newline is appended to each line read, and trim() below removes the one at
                    // the end.
                    response.append(line + "\n");
                }
                input.close();
                httpResult = response.toString();
            }

            conn.disconnect();

            try {
                JSONObject jObj = new JSONObject(httpResult.trim());

                // A response of {} has no keys, so nothing is added and the list comes back empty.
                if (jObj.length() > 0) {
                    // If "d" is missing, a JSONException is caught just below; if it is not an
                    // array, the ClassCastException is caught by the outer Exception handler.
                    JSONArray httpResponseArray = (JSONArray) jObj.get("d");
                    for (int i = 0; i < httpResponseArray.length(); i++) {
                        JSONObject stopObject = (JSONObject) httpResponseArray.get(i);

                        PaceStopsResult result = new PaceStopsResult();
                        // getString throws when a key is missing, which ends the loop, so stops
                        // added before the bad element are kept and later ones are dropped.
                        result.setStopName(stopObject.getString("stopName"));
                        result.setStopId(stopObject.getString("stopID"));
                        result.setDirectionId(stopObject.getString("directionID"));
                        result.setDirectionName(stopObject.getString("directionName"));
                        result.setLat(stopObject.getString("lat"));
                        result.setLon(stopObject.getString("lon"));
                        result.setRouteId(routeId);
                        result.setTimePointId(stopObject.getString("timePointID"));
                        stopsResults.add(result);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stopsResults;
    }

    /**
     * Scrapes the route's web page and builds one PaceNoticeResult per div.notice-info element,
     * passing routeId and routeName through unchanged. Any exception while reading one notice ends
     * the loop, so only the notices added before it are returned.
     */
    public ArrayList<PaceNoticeResult> getNotices(String routeId, String routeName) {

        ArrayList<PaceNoticeResult> noticeResults = new ArrayList<>();

        try {
            Document doc;

            URL requestURL = new URL("https://www.pacebus.com/route/" + routeId);
            // The timeout is 10000 ms.
            doc = Jsoup.parse(requestURL, 10000);

            Elements divInfo = doc.select("div.notice-info");

            for(Element element : divInfo) {
                Log.d("JalneTix", element.className());
                String category = "";
                String noticeName = "";
                String datePublished = "";
                String info = "";
                String moreLink = "";

                Elements categoryInfo = element.select("div.category");
                // first() returns null when nothing matches, and the resulting
                // NullPointerException is caught by the handler at the end.
                List<Node> categoryArray = categoryInfo.first().childNodes();
                // Takes the div's second child node, then that node's first child, which must be a
                // TextNode or the cast throws ClassCastException.
                Node child = categoryArray.get(1);
                categoryArray = child.childNodes();
                TextNode textNode = (TextNode) categoryArray.get(0);
                category = textNode.text();


                Elements noticeNameInfo = element.select("a.passenger-notice-name");
                // The anchor's text must sit inside a nested node, because the first child of the
                // anchor's first child is read and cast to TextNode.
                child = noticeNameInfo.first().childNodes().get(0);
                List<Node> noticeDataArray = child.childNodes();
                textNode = (TextNode) noticeDataArray.get(0);
                noticeName = textNode.text();


                Elements datePublishedInfo = element.select("div.date");
                List<Node> dateArray = datePublishedInfo.first().childNodes();
                child = dateArray.get(1);
                dateArray = child.childNodes();

                // Unlike the other fields, the date's first inner node must be an Element, and
                // text() gives all of its text combined.
                Element elementData = (Element) dateArray.get(0);
                String dateData = elementData.text();
                // Each comma becomes a space, so text "A, B" becomes "A  B" with two spaces.
                dateData = dateData.replace(",", " ");

                datePublished = dateData;

                Elements infoBox = element.select("div.info");
                List<Node> infoArray = infoBox.first().childNodes();
                child = infoArray.get(1);
                infoArray = child.childNodes();
                textNode = (TextNode) infoArray.get(0);
                info = textNode.text();


                Element buttonLink = element.select("a.more-link").first();
                // The href is appended to the site prefix as is, so a root-relative href such as
                // /n/5 becomes a full address. A missing a.more-link gives a null buttonLink, and
                // the NullPointerException ends the loop.
                moreLink = "https://www.pacebus.com" + buttonLink.attr("href");

                noticeResults.add(new PaceNoticeResult(routeId, routeName, category, noticeName, datePublished, info, moreLink));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return noticeResults;
    }

    /**
     * Posts the route id to the getVehicles endpoint and builds one PaceVehicleResults per element
     * of "d". It uses the same request and read flow as getAllStopData, with the same empty-list
     * result on a bad status or bad JSON.
     */
    public ArrayList<PaceVehicleResults> getPaceVehicles(String routeId) {
        ArrayList<PaceVehicleResults> vehicleResults = new ArrayList<>();

        try {
            String requestParam = "{routeID: " + routeId + "}";
            URL requestURL = new URL("https://tmweb.pacebus.com/tmwebwatch/GoogleMap.aspx/getVehicles");
            HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept","application/json, text/javascript, */*; q=0.01");
            conn.setRequestProperty("Content-Length", Integer.toString(requestParam.length()));
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            // sending parameter
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            outputStream.writeBytes(requestParam);
            outputStream.flush();
            outputStream.close();

            // open connection
            conn.connect();

            // get response data
            int status = conn.getResponseCode();
            String httpResult = "";
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // get response data
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = input.readLine()) != null) {
                    response.append(line + "\n");
                }
                input.close();
                httpResult = response.toString();
            }

            conn.disconnect();

            try {
                JSONObject jObj = new JSONObject(httpResult.trim());

                if (jObj.length() > 0) {
                    JSONArray httpResponseArray = (JSONArray) jObj.get("d");
                    for (int i = 0; i < httpResponseArray.length(); i++) {
                        JSONObject vehicleStatus = (JSONObject) httpResponseArray.get(i);

                        PaceVehicleResults paceVehicle = new PaceVehicleResults();
                        // getBoolean accepts a JSON boolean or the string "true" or "false". Any
                        // other value throws, which drops this vehicle and every later one.
                        paceVehicle.setBikeRack(vehicleStatus.getBoolean("bikeRack"));
                        paceVehicle.setWheelChairAccessible(vehicleStatus.getBoolean("wheelChairAccessible"));
                        paceVehicle.setWheelChairLift(vehicleStatus.getBoolean("wheelChairLift"));
                        paceVehicle.setWiFiAccess(vehicleStatus.getBoolean("wiFiAccess"));
                        // Coordinates are read as doubles here, whereas getAllStopData keeps them
                        // as strings.
                        paceVehicle.setLat(vehicleStatus.getDouble("lat"));
                        paceVehicle.setLon(vehicleStatus.getDouble("lon"));
                        // getInt drops any fraction, so a heading of 12.7 is stored as 12.
                        paceVehicle.setHeading(vehicleStatus.getInt("heading"));
                        paceVehicle.setPropertyTag(vehicleStatus.getString("propertyTag"));
                        paceVehicle.setRouteName(vehicleStatus.getString("routeName"));
                        // Route details are taken from each vehicle entry, not from the routeId
                        // argument.
                        paceVehicle.setRouteId(vehicleStatus.getString("routeID"));
                        paceVehicle.setRouteAbbr(vehicleStatus.getString("routeAbbr"));
                        vehicleResults.add(paceVehicle);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vehicleResults;
    }

    /**
     * Posts the route id to the getRouteTrace endpoint and turns each polyline in "d" into one
     * PaceBusPatternResults holding its points in order.
     */
    public ArrayList<PaceBusPatternResults> getRoutePattern(String routeId) {

        ArrayList<PaceBusPatternResults> paceBusPatternResults = new ArrayList<>();

        try {
            String requestParam = "{routeID: " + routeId + "}";
            URL requestURL = new URL("https://tmweb.pacebus.com/tmwebwatch/GoogleMap.aspx/getRouteTrace");
            HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept","application/json, text/javascript, */*; q=0.01");
            conn.setRequestProperty("Content-Length", Integer.toString(requestParam.length()));
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            // sending parameter
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            outputStream.writeBytes(requestParam);
            outputStream.flush();
            outputStream.close();

            // open connection
            conn.connect();

            // get response data
            int status = conn.getResponseCode();
            String httpResult = "";
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // get response data
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = input.readLine()) != null) {
                    response.append(line + "\n");
                }
                input.close();
                httpResult = response.toString();
            }

            conn.disconnect();

            try {
                JSONObject jObj = new JSONObject(httpResult.trim());

                if (jObj.length() > 0) {
                    // Here "d" must be an object. If it is an array or missing, getJSONObject
                    // throws and the list comes back empty.
                    JSONObject dObject = jObj.getJSONObject("d");
                    // Without "polylines" the response is accepted but yields no patterns.
                    if(dObject.has("polylines")) {
                        JSONArray polyLines = dObject.getJSONArray("polylines");
                        for(int i = 0; i < polyLines.length(); i++) {

                            PaceBusPatternResults patternResults = new PaceBusPatternResults();
                            ArrayList<PaceBusPointResults> pointResults = new ArrayList<>();

                            // Each polyline is an array of {lat, lon} objects. For example,
                            // polylines [[p1, p2], [p3]] give two patterns with two points and one
                            // point.
                            JSONArray polyArray = (JSONArray) polyLines.get(i);
                            for(int j = 0; j < polyArray.length(); j++) {
                                PaceBusPointResults paceBusPoint = new PaceBusPointResults();
                                JSONObject pointObject = (JSONObject) polyArray.get(j);
                                paceBusPoint.setLat(pointObject.getDouble("lat"));
                                paceBusPoint.setLon(pointObject.getDouble("lon"));
                                pointResults.add(paceBusPoint);
                            }

                            patternResults.setPaceBusPoints(pointResults);
                            paceBusPatternResults.add(patternResults);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return paceBusPatternResults;
    }

    /**
     * Loads the route's web page and returns the schedule PDF link as a full address, or an empty
     * string when loading or parsing throws.
     */
    public String getRoutePdfUrl(String routeId) {
        try {

            Document doc;
            URL requestURL = new URL("https://www.pacebus.com/route/" + routeId);
            doc = Jsoup.parse(requestURL, 10000);

            // The attribute selector matches only an aria-label with exactly this text.
            Elements routePdfLink = doc.select("a[aria-label=View the route schedule PDF]");
            // Elements.attr returns the value from the first matching element that has it, or ""
            // when none match, and then the result is the site prefix alone.
            String urlString = routePdfLink.attr("href");
            return "https://www.pacebus.com" + urlString;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Fetches all routes from the getRoutes endpoint and returns each one as a single "name,id"
     * string. Unlike the other JSON methods it writes no request body, which is why Content-Length
     * is "0".
     */
    public ArrayList<String> getRoutes() {
        ArrayList<String> routes = new ArrayList<>();
        try {
            URL requestURL = new URL("https://tmweb.pacebus.com/TMWebWatch/Arrivals.aspx/getRoutes");
            HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept","application/json, text/javascript, */*; q=0.01");
            conn.setRequestProperty("Content-Length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            // open connection
            conn.connect();

            // get response data
            int status = conn.getResponseCode();
            String httpResult = "";
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // get response data
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = input.readLine()) != null) {
                    response.append(line + "\n");
                }
                input.close();
                httpResult = response.toString();
            }

            conn.disconnect();

            try {
                JSONObject jObj = new JSONObject(httpResult.trim());

                if (jObj.length() > 0) {
                    JSONArray httpResponseArray = (JSONArray) jObj.get("d");
                    for (int i = 0; i < httpResponseArray.length(); i++) {
                        JSONObject routeObject = (JSONObject) httpResponseArray.get(i);
                        String name = routeObject.getString("name");
                        String id = routeObject.getString("id");
                        // A route named "X" with id "5" becomes "X,5". A comma inside the name
                        // would also appear in the joined string.
                        String result = name+","+id;
                        routes.add(result);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();

        } catch (Exception e) {
			e.printStackTrace();
		}
        return routes;
    }

    /**
     * Returns predictions for one stop. On an empty JSON object it returns a result carrying an
     * error message. On a non-200/201 status, bad JSON, a network error or a null useArrivalTimes it
     * returns null.
     */
    public PaceStopTimeResults getStopTimes(String routeId, String directionId, String stopId, Boolean useArrivalTimes) {
        // Builds the request, reads the body on 200 or 201, and fills one PaceStopTimeResults from
        // "d"; the javadoc above covers the return cases.
        try {
            URL requestURL = new URL("https://tmweb.pacebus.com/TMWebWatch/Arrivals.aspx/getStopTimes");
            HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();

            // tpID is always 0. For example, routeId "270", directionId "1", stopId "5" and
            // useArrivalTimes true give {routeID: 270, directionID: 1, stopID: 5, tpID: 0,
            // useArrivalTimes: true}.
            String requestParam = "{routeID: " + routeId + ", directionID: " + directionId + ", stopID: " + stopId + ", tpID: 0, useArrivalTimes: " + useArrivalTimes.toString() + "}";

            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept","application/json, text/javascript, */*; q=0.01");
            // The count matches the bytes sent because writeBytes emits one byte per char.
            conn.setRequestProperty("Content-Length", Integer.toString(requestParam.length()));
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            // sending parameter
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            outputStream.writeBytes(requestParam);
            outputStream.flush();
            outputStream.close();
            // open connection
            conn.connect();

            // get response data
            int status = conn.getResponseCode();

            String httpResult = "";
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // get response data
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = input.readLine()) != null) {
                    response.append(line + "\n");
                }
                input.close();
                httpResult = response.toString();
            }

            conn.disconnect();

            // A single results object is filled in as the response is walked, so later values
            // overwrite earlier ones.
            PaceStopTimeResults results = new PaceStopTimeResults();
            try {
                JSONObject jObj = new JSONObject(httpResult.trim());
                if(jObj.length() > 0) {
                    // For the usual response, whose only top-level key is "d", this loop runs
                    // once.
                    for(int i = 0; i < jObj.length(); i++) {
                        JSONObject dObject = jObj.getJSONObject("d");
                        // A server error message is stored only when present and not JSON null,
                        // and a later "No data available" can replace it.
                        if(dObject.has("errorMessage") && !dObject.isNull("errorMessage")) {
                            results.setErrorMessage(dObject.getString("errorMessage"));
                        }

                        if(dObject.has("updateTime")) {
                            results.setUpdateTime(dObject.getString("updateTime"));
                        }

                        if(dObject.has("updatePeriod")) {
                            results.setUpdatePeriod(dObject.getString("updatePeriod"));
                        }

                        // Get RouteStops
                        if(dObject.has("routeStops")) {
                            JSONArray stopsArray = dObject.getJSONArray("routeStops");
                            for(int j = 0; j < stopsArray.length(); j++) {
                                JSONObject routeStopObject = (JSONObject) stopsArray.get(j);
                                if(routeStopObject.has("stops")) {
                                    JSONArray stopsInfo = routeStopObject.getJSONArray("stops");
                                    for(int k = 0; k < stopsInfo.length(); k++) {
                                        JSONObject singleStopObject = (JSONObject) stopsInfo.get(k);
                                        // These fields are overwritten for each stop, so when
                                        // several stops come back, the last one decides
                                        // directionId, stopId and crossings.
                                        results.setDirectionId(singleStopObject.getString("directionID"));
                                        results.setStopId(singleStopObject.getString("stopID"));
                                        if(singleStopObject.has("crossings")) {
                                            ArrayList<PaceCrossingResults> crossingResults = new ArrayList<>();
                                            // A JSON null crossings value gives a list holding one
                                            // placeholder crossing that carries only an error
                                            // message.
                                            if(singleStopObject.isNull("crossings")) {
                                                PaceCrossingResults crossings = new PaceCrossingResults();
                                                crossings.setErrorMessage("No upcoming stop times");
                                                crossingResults.add(crossings);
                                            } else {
                                                JSONArray crossingsArray = singleStopObject.getJSONArray("crossings");
                                                for(int l = 0; l < crossingsArray.length(); l++){
                                                    JSONObject crossingsObject = (JSONObject) crossingsArray.get(l);
                                                    PaceCrossingResults crossings = new PaceCrossingResults();
                                                    // Each crossing field is optional; a missing key
                                                    // leaves that field unset instead of throwing.
                                                    if(crossingsObject.has("cancelled"))
                                                        crossings.setCancelled(crossingsObject.getBoolean("cancelled"));
                                                    if(crossingsObject.has("schedTime"))
                                                        crossings.setScheduledTime(crossingsObject.getString("schedTime"));
                                                    if(crossingsObject.has("schedPeriod"))
                                                        crossings.setScheduledPeriod(crossingsObject.getString("schedPeriod"));
                                                    if(crossingsObject.has("predTime"))
                                                        crossings.setPredictionTime(crossingsObject.getString("predTime"));
                                                    if(crossingsObject.has("predPeriod"))
                                                        crossings.setPredictionPeriod(crossingsObject.getString("predPeriod"));
                                                    if(crossingsObject.has("countdown"))
                                                        crossings.setCountdown(crossingsObject.getString("countdown"));
                                                    if(crossingsObject.has("destination"))
                                                        crossings.setDestination(crossingsObject.getString("destination"));
                                                    crossingResults.add(crossings);
                                                }
                                            }
                                            // The list replaces any crossings set for an earlier
                                            // stop.
                                            results.setCrossings(crossingResults);
                                        } else {
                                            // No Data Available
                                            results.setErrorMessage("No data available");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // An empty {} response discards the object built above and returns a fresh one
                    // carrying only this message.
                    results = new PaceStopTimeResults();
                    results.setErrorMessage("No PACE data available");
                }
                return results;
            } catch (JSONException e) {
                e.printStackTrace();
                // A non-200/201 status lands here too, because the empty body fails to parse.
                return null;
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after network errors or any other exception, such as a null useArrivalTimes.
        return null;
    }
}

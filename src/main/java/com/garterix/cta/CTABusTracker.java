/*
 * Fetches bus data from the CTA Bus Tracker HTTPS XML service and turns it into lists of result
 * objects: directions, route patterns with their points, arrival predictions, routes, stops and
 * live vehicles. Each public method builds a request URL from its arguments, parses the response
 * into a DOM tree, reads child element text through getTagValue and returns a list. A network or
 * parse failure is logged and leaves a partial or empty list instead of reaching the caller;
 * getPredictions instead adds an error item. getPredictions also hands the stored Context and
 * vehicle ids to VehiclesHandler to attach vehicle details to each prediction.
 */
package com.garterix.cta;

import android.content.Context;
import android.util.Log;

import com.jalnetix.jalnetix.bus.directions.DirectionResults;
import com.jalnetix.jalnetix.bus.predictions.PredictionResults;
import com.jalnetix.jalnetix.bus.routes.RouteResults;
import com.jalnetix.jalnetix.bus.stops.StopResults;
import com.jalnetix.jalnetix.bus.vehicles.VehiclesHandler;
import com.jalnetix.jalnetix.bus.vehicles.VehiclesResults;
import com.jalnetix.jalnetix.misc.MapVehicleResults;
import com.jalnetix.jalnetix.misc.PatternPointResults;
import com.jalnetix.jalnetix.misc.PatternRouteResults;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CTABusTracker {

    /**
     * Only getPredictions reads this, passing it to VehiclesHandler.
     */
    public Context context;
    /**
     * Only getRoutes reads this URL; the other methods build theirs inline because they append
     * query arguments.
     */
    public final String routesUrl = "https://www.ctabustracker.com/bustime/api/v1/getroutes?key=YOUR_API_KEY";
    public CTABusTracker(Context context) {
        this.context = context;
    }

    /**
     * Returns the text of the first child of the first descendant named sTag, e.g. an element
     * holding <rt>22</rt> gives "22". Any exception becomes null: a missing tag makes item(0)
     * null, and an empty element has no child node. Callers test for null to pick defaults or the
     * error path.
     */
    public static String getTagValue(String sTag, Element eElement) {
        try {
            NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
            Node nValue = nlList.item(0);
            return nValue.getNodeValue();
        }
        catch (Exception e) {
            return null;
        }
    }

    public ArrayList<DirectionResults> getDirections(String routeNum) {
        ArrayList<DirectionResults> results = new ArrayList<>();

        String url = "https://www.ctabustracker.com/bustime/api/v1/getdirections?key=YOUR_API_KEY&rt=" + routeNum;

        try {
            URL url2 = new URL(url);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(url2.openStream()));
            // Merges adjacent text nodes, so the single first-child read in getTagValue and
            // getFirstChild sees the element's whole text.
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("dir");

            if (nList == null) {
                DirectionResults nullItem = new DirectionResults();
                nullItem.setDirection("Problem getting route directions");
                results.add(nullItem);
            } else {
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    // An empty <dir/> has no first child, so this throws; the catch below then
                    // returns the directions gathered before it.
                    String direction = nList.item(temp).getFirstChild().getNodeValue();
                    DirectionResults item = new DirectionResults();
                    item.setDirection(direction);
                    results.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * routeNum may list several routes split by commas, e.g. "22,36" makes two requests whose
     * patterns go into one list. A failed request is logged and the loop goes on to the next
     * route, so the result can cover only some routes. A null routeNum fails at split and is
     * caught by the outer handler, giving an empty list.
     */
    public ArrayList<PatternRouteResults> getPatternPoints(String routeNum) {
        ArrayList<PatternRouteResults> arrayResults = new ArrayList<>();

        try {
            String[] routes = routeNum.split(",");
            arrayResults.clear();

            for (String row : routes) {
                NodeList nList = null;
                String url = "https://www.ctabustracker.com/bustime/api/v1/getpatterns?key=YOUR_API_KEY&rt=" + row;

                try {
                    URL url2 = new URL(url);
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new InputSource(url2.openStream()));
                    doc.getDocumentElement().normalize();

                    nList = doc.getElementsByTagName("ptr");

                    // With no <ptr> elements the <error> elements are read instead; they have no
                    // pid, ln, rtdir or pt children, so each gives a PatternRouteResults with null
                    // fields and an empty point list.
                    if (nList.getLength() == 0) {
                        nList = doc.getElementsByTagName("error");
                    }
                } catch (Exception e) {
                    // String.valueOf keeps the logged message non-null when the exception carries
                    // no message.
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }

                // nList stays null only when the fetch or parse above threw, and then this route
                // adds nothing.
                if (nList != null) {
                    try {
                        for (int temp = 0; temp < nList.getLength(); temp++) {
                            // If item is element
                            if (nList.item(temp).getNodeType() == Node.ELEMENT_NODE) {
                                Element eElement = (Element) nList.item(temp);

                                PatternRouteResults item = new PatternRouteResults();
                                item.setId(getTagValue("pid", eElement));
                                item.setFeet(getTagValue("ln", eElement));
                                item.setDirection(getTagValue("rtdir", eElement));

                                // Collects every pt descendant of this pattern, in document order,
                                // as its points.
                                NodeList nodeList = eElement.getElementsByTagName("pt");
                                ArrayList<PatternPointResults> points = new ArrayList<>();

                                for (int x = 0; x < nodeList.getLength(); x++) {
                                    if (nodeList.item(x).getNodeType() == Node.ELEMENT_NODE) {
                                        Element nodeElement = (Element) nodeList.item(x);

                                        PatternPointResults subItem = new PatternPointResults();
                                        subItem.setSequence(getTagValue("seq", nodeElement));
                                        subItem.setLat(getTagValue("lat", nodeElement));
                                        subItem.setLon(getTagValue("lon", nodeElement));
                                        subItem.setType(getTagValue("typ", nodeElement));
                                        // Points without these elements get defaults: stpid and
                                        // stpnm become "N/A" and pdist becomes "0.0", so no point
                                        // field set here is null for them.
                                        String stopId = getTagValue("stpid", nodeElement);
                                        if (stopId == null) {
                                            subItem.setStopId("N/A");
                                        } else {
                                            subItem.setStopId(getTagValue("stpid", nodeElement));
                                        }
                                        if (getTagValue("stpnm", nodeElement) == null) {
                                            subItem.setStopName("N/A");
                                        } else {
                                            subItem.setStopName(getTagValue("stpnm", nodeElement));
                                        }
                                        if (getTagValue("pdist", nodeElement) == null) {
                                            subItem.setpDist("0.0");
                                        } else {
                                            subItem.setpDist(getTagValue("pdist", nodeElement));
                                        }

                                        points.add(subItem);
                                    }
                                }

                                item.setPoints(points);
                                arrayResults.add(item);
                            }
                        }
                    } catch (Exception e) {
                        // An exception while reading one route keeps the patterns added before it
                        // and skips the rest of that route only.
                        Log.e("RoutePatternsPostExec", "Failure");
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }

        return arrayResults;
    }

    /**
     * With stopIdOnly true the route is left out of the query, so predictions for the stop on any
     * route are requested; otherwise only routeNum at stopId. A null stopIdOnly throws on unboxing
     * before the try block, so that exception reaches the caller.
     */
    public ArrayList<PredictionResults> getPredictions(String routeNum, String stopId,
                                                       Boolean stopIdOnly) {
        ArrayList<PredictionResults> results = new ArrayList<>();
        String url;

        if (stopIdOnly) {
            url = "https://www.ctabustracker.com/bustime/api/v1/getpredictions?key=YOUR_API_KEY&stpid=" + stopId;
        } else {
            url = "https://www.ctabustracker.com/bustime/api/v1/getpredictions?key=YOUR_API_KEY&rt=" + routeNum + "&stpid=" + stopId;
        }

        try {
            URL url2 = new URL(url);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(url2.openStream()));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("prd");

            // An empty prediction list means the service answered with <error> elements, which are
            // read through the same loop below.
            if (nList.getLength() == 0) {
                nList = doc.getElementsByTagName("error");
            }

            try {
                if (nList != null) {
                    for (int temp = 0; temp < nList.getLength(); temp++) {
                        Node nNode = nList.item(temp);

                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) nNode;

                            PredictionResults item = new PredictionResults();

                            // An element with a msg child is an error entry and only its message
                            // is kept; otherwise every prediction field is copied.
                            if (getTagValue("msg", eElement) == null) {
                                item.setRouteNum(getTagValue("rt", eElement));
                                item.setStopName(getTagValue("stpnm", eElement));
                                item.setStopId(getTagValue("stpid", eElement));
                                item.setPredictTime(getTagValue("prdtm", eElement));
                                item.setRouteDestination(getTagValue("des", eElement));
                                item.setRouteDir(getTagValue("rtdir", eElement));
                                item.setTimeStamp(getTagValue("tmstmp", eElement));
                                item.setType(getTagValue("typ", eElement));
                                item.setVehicleId(getTagValue("vid", eElement));
                            } else {
                                item.setErrorMsg(getTagValue("msg", eElement));

                                // The service text for an unknown stop id is replaced with a
                                // readable message, and stop name and direction are set to
                                // "Unknown".
                                if (item.getErrorMsg().equals("No data found for parameter")) {
                                    item.setErrorMsg("Unknown CTA Bus Stop ID");
                                    item.setStopName("Unknown");
                                    item.setRouteDir("Unknown");
                                }
                            }

                            results.add(item);
                        }
                    }

                    // Comma-separated ids of at most the first 10 vehicles
                    int count = 0;
                    // Builds an id list such as "a,b,c," from the first ten results in order; with
                    // twelve results the last two add nothing here.
                    StringBuilder vids = new StringBuilder();

                    for (PredictionResults item : results) {
                        if (count == 10) {
                            break;
                        } else {
                            vids.append(item.getVehicleId());
                            vids.append(",");
                            count++;
                        }
                    }
                    // Drops the trailing comma. With no results vids is empty, setLength gets -1
                    // and throws; the catch below logs it and the list is returned without vehicle
                    // details.
                    vids.setLength(vids.length() - 1);

                    // One request for all listed vehicles instead of one per prediction.
                    VehiclesHandler handler = new VehiclesHandler(this.context, vids.toString());
                    ArrayList<VehiclesResults> resultsVehicles = handler.getVehicleResults();

                    // Each prediction is paired with the first returned vehicle whose id equals
                    // its own; predictions with no match never have setVehicleInfo called.
                    for (int x = 0; x < results.size(); x++) {
                        String subId = results.get(x).getVehicleId();

                        for (VehiclesResults item : resultsVehicles) {
                            if (item.getVehicleId().equals(subId)) {
                                results.get(x).setVehicleInfo(item);
                                break;
                            }
                        }
                    }
                } else {
                    PredictionResults item = new PredictionResults();
                    item.setRouteNum("0");
                    item.setStopName("Problem getting predictions");
                    item.setErrorMsg("No predictions loaded");
                    results.add(item);
                }
            } catch (Exception e) {
                // A failure during parsing or vehicle lookup keeps whatever predictions were
                // already added.
                Log.e("PredictionsPostExec", "Failure");
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();

            // A fetch or parse failure yields a single item with route "0" and the exception
            // message, so callers get a non-empty list that shows the problem.
            PredictionResults item = new PredictionResults();
            item.setRouteNum("0");
            item.setErrorMsg(e.getMessage());
            item.setStopName("Problem getting predictions");

            results.add(item);
        }

        return results;
    }

    /**
     * Each <route> element gives one item with its name, number and color.
     */
    public ArrayList<RouteResults> getRoutes() {
        ArrayList<RouteResults> results = new ArrayList<>();

        try {
            URL url = new URL(routesUrl);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(url.openStream()));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("route");

            if (nList == null) {
                RouteResults nullItem = new RouteResults();
                nullItem.setRouteName("Problem getting CTA routes");
                nullItem.setRouteNum("0");
                nullItem.setRouteColor("#D32F2F");
                results.add(nullItem);
            } else {
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;

                        RouteResults item = new RouteResults();

                        item.setRouteName(getTagValue("rtnm", eElement));
                        item.setRouteNum(getTagValue("rt", eElement));
                        item.setRouteColor(getTagValue("rtclr", eElement));

                        results.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * num, dir and name are copied onto every stop as passed in, so each stop carries the route
     * context the caller supplied alongside the id, name and coordinates read from the response.
     */
    public ArrayList<StopResults> getStops(String num, String dir, String name) {
        String url = "https://www.ctabustracker.com/bustime/api/v1/getstops?key=YOUR_API_KEY&rt=" + num + "&dir=" + dir;
        ArrayList<StopResults> results = new ArrayList<>();

        try {
            URL url2 = new URL(url);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(url2.openStream()));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("stop");

            // Stops are added in document order; a failure partway through keeps those already
            // added.
            if (nList != null) {
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;

                        StopResults item = new StopResults();
                        item.setStopName(getTagValue("stpnm", eElement));
                        item.setStopId(getTagValue("stpid", eElement));
                        item.setLat(getTagValue("lat", eElement));
                        item.setLon(getTagValue("lon", eElement));
                        item.setRouteDir(dir);
                        item.setRouteNum(num);
                        item.setRouteName(name);
                        results.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * The fetch and parse run in their own try, so a failure there leaves nList null and the
     * method returns an empty list.
     */
    public ArrayList<MapVehicleResults> getVehicles(String routeNum) {
        String url = "https://www.ctabustracker.com/bustime/api/v1/getvehicles?key=YOUR_API_KEY&rt=" + routeNum;
        ArrayList<MapVehicleResults> results = new ArrayList<>();

        Document doc = null;
        NodeList nList = null;

        try {
            URL url2 = new URL(url);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            doc = dBuilder.parse(new InputSource(url2.openStream()));
            doc.getDocumentElement().normalize();

            nList = doc.getElementsByTagName("vehicle");

            // No <vehicle> elements means the response carries <error> elements instead, handled
            // by the msg check below.
            if (nList.getLength() == 0) {
                nList = doc.getElementsByTagName("error");
            }
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }

        try {
            if (nList != null) {
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;

                        MapVehicleResults item = new MapVehicleResults();

                        // An element with a msg child becomes an item holding only the error
                        // message; otherwise the vehicle's route, time, position, heading,
                        // pattern, destination, distance and id are copied.
                        if (getTagValue("msg", eElement) == null) {
                            item.setRouteNum(getTagValue("rt", eElement));
                            item.setTimeStamp(getTagValue("tmstmp", eElement));
                            item.setLat(getTagValue("lat", eElement));
                            item.setLon(getTagValue("lon", eElement));
                            item.setHeading(getTagValue("hdg", eElement));
                            item.setPid(getTagValue("pid", eElement));
                            item.setDest(getTagValue("des", eElement));
                            item.setPdist(getTagValue("pdist", eElement));
                            item.setVehicleId(getTagValue("vid", eElement));
                        } else {
                            item.setErrorMsg(getTagValue("msg", eElement));
                        }

                        results.add(item);
                    }
                }
            } else {
                MapVehicleResults item = new MapVehicleResults();
                item.setRouteNum("0");
            }
        } catch (Exception e) {
            // An exception while reading elements keeps the vehicles added before it.
            Log.e("PredictionsPostExec", "Failure");
            e.printStackTrace();
        }

        return results;
    }
}

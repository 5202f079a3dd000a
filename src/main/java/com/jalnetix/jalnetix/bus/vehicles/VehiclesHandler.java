package com.jalnetix.jalnetix.bus.vehicles;

import android.content.Context;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches positions from the bus tracker getvehicles feed for one vehicle id and builds one
 * VehiclesResults per vehicle element. Loading runs inside the constructor, so the list is filled
 * once the constructor returns.
 */
public class VehiclesHandler {

    public static String vehicleUrl;
    public Context context;
    public ArrayList<VehiclesResults> vehicleResults = new ArrayList<>(); //Create ArrayList that will hold vehicle objects
    public NodeList vehicles;

    public VehiclesHandler(Context context, String vehicleId) {

        try {
            // vehicleUrl is static, so it holds the URL built by the most recently constructed
            // handler, and that is the URL loadVehicles reads.
            vehicleUrl = "https://www.ctabustracker.com/bustime/api/v1/getvehicles?key=YOUR_CTA_API_KEY&vid=" + vehicleId;

            this.context = context;
            loadVehicles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first element named keyword. Returns null when the tag is missing or
     * has no child, because any exception in the chain is caught.
     */
    public static String getElementText(String keyword, Element element) {

        try {

            return element.getElementsByTagName(keyword).item(0)
                    .getChildNodes().item(0).getNodeValue();

        } catch (Exception e) {

            return null;
        }
    }

    public final void loadVehicles() {

        try {

            URL url = new URL(vehicleUrl);
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(url.openStream()));

            // normalize merges adjacent text nodes, so item(0) in getElementText sees the whole
            // value rather than a fragment.
            doc.getDocumentElement().normalize();

            //Retrieves vehicle nodes
            vehicles = doc.getElementsByTagName("vehicle");

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        try {

            //Iterate through vehicles node, get vehicle info and build into object
            if(vehicles.getLength() > 0) {

                for (int i = 0; i < vehicles.getLength(); i++) {

                    Node vehiclesNode = vehicles.item(i);

                    if (vehiclesNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element element = (Element) vehiclesNode;

                        VehiclesResults vR = new VehiclesResults();

                        vR.setVehicleId(getElementText("vid", element)); //Set Vehicle #
                        vR.setVehicleTime(getElementText("tmstmp", element)); //Set time vehicle location was reported
                        vR.setVehicleLat(getElementText("lat", element)); //Set latitude
                        vR.setVehicleLon(getElementText("lon", element)); //Set longitude
                        vR.setVehicleHead(getElementText("hdg", element)); //Set vehicle heading
                        vR.setVehiclePid(getElementText("pid", element)); //Set pattern id,
                        vR.setVehiclePdist(getElementText("pdist", element)); //Set pattern distance from start of current pattern
                        vR.setVehicleRouteNum(getElementText("rt", element)); //Set route number

                        vR.setVehicleDestination(getElementText("des", element)); //Set destination
                        Log.i("vid #" + vR.getVehicleId(),  vR.getVehicleLat() + "," + vR.getVehicleLon());

                        // dly appears only on some vehicles, so vehicleDelay stays null when the
                        // element is missing.
                        if (getElementText("dly", element) != null) { //The delay element is only present for some vehicles
                            vR.setVehicleDelay(getElementText("dly", element)); //Set if vehicle is delayed, on detour etc.
                        }

                        vehicleResults.add(vR);

                    }

                }

            } else {
                // When the feed has no vehicle elements, one placeholder with id "-1" and position
                // 0,0 is added. Callers get one entry instead of an empty list and can spot it by
                // the -1 id.
                VehiclesResults vR = new VehiclesResults();

                vR.setVehicleId("-1"); //Set Vehicle #
                vR.setVehicleLat("0"); //Set latitude
                vR.setVehicleLon("0"); //Set longitude
                vR.setVehicleHead("0"); //Set vehicle heading

                vehicleResults.add(vR);
                Log.e("loadVehicle", "empty nodelist");
            }

        } catch (Exception e) {
            Log.e("VehiclesPostExec", "problem");
            e.printStackTrace();
        }
    }

    /**
     * Returns the field itself, not a copy. It is empty if loading failed before any vehicle was
     * added.
     */
    public ArrayList<VehiclesResults> getVehicleResults() { //Returns results as an object
        return vehicleResults;
    }
}

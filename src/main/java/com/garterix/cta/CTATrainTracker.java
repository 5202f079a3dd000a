/*
 * Queries three CTA train tracker feeds and turns each repeated XML record into a result object:
 * getTrainArrivals and getTrainRun read eta records into TrainArrivalsResults, and
 * getTrainPositions reads train records into TrainPositionResults. Each method first fetches and
 * parses the feed in one try block, leaving the node list null on failure, then walks that list in
 * a second try block that builds one object per element. The arrivals and run lookups add a
 * placeholder entry with route code "0" and a message as stop name when nothing usable came back,
 * while the positions lookup can return an empty list. All three block on the network.
 */
package com.garterix.cta;

import android.util.Log;

import com.jalnetix.jalnetix.train.TrainPositionResults;
import com.jalnetix.jalnetix.train.arrivals.TrainArrivalsResults;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;


public class CTATrainTracker {

    public CTATrainTracker(){

    }

    // Text of the first child element with the given tag, or null when it is missing
    public static String getElementValue(String elem, Element eElement){

        // Starts as null rather than "", unlike the helper in CTACustomerAlerts, so a missing
        // element yields null here and nothing is logged.
        String elementValue = null;

        try {

            elementValue = eElement.getElementsByTagName(elem).item(0).getChildNodes().item(0).getNodeValue();

        } catch (Exception e) {

        }

        return elementValue;
    }

    public ArrayList<TrainArrivalsResults> getTrainArrivals(String mapID, String stopID, String lineColor){

        // Queries by station map id unless a stop id is given: for mapID "123" and stopID "" the
        // query ends in mapid=123, while a non-empty stopID switches to stpid and mapID is
        // ignored. stopID must not be null, since isEmpty on null throws before any try block.
        String reqUrl = "https://lapi.transitchicago.com/api/1.0/ttarrivals.aspx?key=YOUR_CTA_API_KEY&mapid=" + mapID;

        if(!stopID.isEmpty()){

            reqUrl = "https://lapi.transitchicago.com/api/1.0/ttarrivals.aspx?key=YOUR_CTA_API_KEY&stpid=" + stopID;

        }

        // Stays null when the fetch or parse fails, which the second try block uses to choose the
        // error entry.
        NodeList nodeList = null;

        ArrayList<TrainArrivalsResults> resultArray = new ArrayList<TrainArrivalsResults>();

        try {

            URL url = new URL(reqUrl);

            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();



            Document document = db.parse(new InputSource(url.openStream()));

            // Merges adjacent text nodes so the single text child read by getElementValue holds
            // the whole value.
            document.getDocumentElement().normalize();

            nodeList = document.getElementsByTagName("eta");

        } catch (Exception ex) {

        Log.e("Error", ex.getMessage());

        ex.printStackTrace();

    }


        // Parsing has its own try so that a bad record can still produce a placeholder entry after
        // the feed was read.
        try{

            if (nodeList != null) {

                int length = nodeList.getLength();


                for (int i = 0; i < length; i++) {

                    Node node = nodeList.item(i);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {

                        Element eElement = (Element) node;

                        TrainArrivalsResults trainArrival = new TrainArrivalsResults();

                        trainArrival.setParentStopId(getElementValue("staId", eElement));
                        trainArrival.setStopId(getElementValue("stpId", eElement));
                        trainArrival.setStopName(getElementValue("staNm", eElement));
                        trainArrival.setStopDescription(getElementValue("stpDe", eElement));
                        trainArrival.setRunNum(getElementValue("rn", eElement));
                        trainArrival.setRouteCode(getElementValue("rt", eElement));
                        trainArrival.setDestinationStopId(getElementValue("destSt", eElement));
                        trainArrival.setDestinationDescription(getElementValue("destNm", eElement));
                        trainArrival.setTrainDir(getElementValue("trDr", eElement));
                        trainArrival.setPredictionTime(getElementValue("prdt", eElement));
                        trainArrival.setArrivalTime(getElementValue("arrT", eElement));

                        // A flag is false only for the exact text "0"; any other text, such as
                        // "1", makes it true. A missing flag element gives null, so equals throws,
                        // parsing stops at this record, and the catch below appends an error entry
                        // after the records already added.
                        if (getElementValue("isApp", eElement).equals("0")) {
                            trainArrival.setIsApproaching(false);
                        }else{
                            trainArrival.setIsApproaching(true);
                        }

                        if (getElementValue("isSch", eElement).equals("0")) {
                            trainArrival.setIsScheduled(false);
                        }else{
                            trainArrival.setIsScheduled(true);
                        }

                        if (getElementValue("isDly", eElement).equals("0")) {
                            trainArrival.setIsDelay(false);
                        }else{
                            trainArrival.setIsDelay(true);
                        }

                        if (getElementValue("isFlt", eElement).equals("0")) {
                            trainArrival.setIsFault(false);
                        }else{
                            trainArrival.setIsFault(true);
                        }

                        trainArrival.setLat(getElementValue("lat", eElement));

                        trainArrival.setLon(getElementValue("lon", eElement));

                        trainArrival.setHeading(getElementValue("heading", eElement));

                        // The line color comes from the caller, not from the feed, and is copied
                        // onto every entry.
                        trainArrival.setLineColor(lineColor);



                        resultArray.add(trainArrival);



                    } //End -- if


                } //End -- for


                // A feed with no eta elements still yields one entry: a placeholder whose route
                // code "0" and stop name carry the message.
                if(resultArray.size() == 0){

                    TrainArrivalsResults trainArrival = new TrainArrivalsResults();

                    trainArrival.setStopName("No arrival times provided by CTA");
                    trainArrival.setRouteCode("0");


                    resultArray.add(trainArrival);

                } //End -- if


            } //End -- nodeList

            else {

                // Reached when the fetch or parse failed and nodeList stayed null.
                TrainArrivalsResults trainArrival = new TrainArrivalsResults();

                trainArrival.setStopName("Problem getting arrivals");
                trainArrival.setRouteCode("0");


                resultArray.add(trainArrival);

            } //End -- nodeList else

        } //End -- TRY

        catch (Exception e) {

            Log.e("ArrivalsPostExec", "Failure");
            e.printStackTrace();

            // Appended after any arrivals parsed before the failure, so the list can mix real
            // entries with this placeholder; callers cannot assume the placeholder stands alone.
            TrainArrivalsResults trainArrival = new TrainArrivalsResults();

            trainArrival.setStopName("Problem getting arrivals");
            trainArrival.setRouteCode("0");


            resultArray.add(trainArrival);

        }

        // Every path that reaches this return leaves at least one entry in the list.
        return resultArray;

    }

    public ArrayList<TrainPositionResults> getTrainPositions(String routeCode){

    // routeCode is appended unchanged as the rt parameter.
    String trainPositionURL = "https://lapi.transitchicago.com/api/1.0/ttpositions.aspx?key=YOUR_CTA_API_KEY&rt=" + routeCode;



    NodeList nodeList = null;

    ArrayList<TrainPositionResults> resultArray = new ArrayList<TrainPositionResults>();

    try {

        URL url = new URL(trainPositionURL);

        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();



        Document document = db.parse(new InputSource(url.openStream()));

        document.getDocumentElement().normalize();

        nodeList = document.getElementsByTagName("train");

    } catch (Exception ex) {

        Log.e("Error", ex.getMessage());

        ex.printStackTrace();

    }


    try{

        if (nodeList != null) {

            int length = nodeList.getLength();


            for (int i = 0; i < length; i++) {

                Node node = nodeList.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) node;


                    TrainPositionResults resultDetail = new TrainPositionResults();

                    resultDetail.setRunNum(getElementValue("rn", eElement));
                    resultDetail.setDestinationStation(getElementValue("destSt", eElement));
                    resultDetail.setDestinationName(getElementValue("destNm", eElement));
                    resultDetail.setTrainDirection(getElementValue("trDr", eElement));
                    resultDetail.setNextStationId(getElementValue("nextStaId", eElement));
                    resultDetail.setNextStopId(getElementValue("nextStpId", eElement));
                    resultDetail.setNextStationName(getElementValue("nextStaNm", eElement));
                    resultDetail.setPredictionTime(getElementValue("prdt", eElement));
                    resultDetail.setArrivalTime(getElementValue("arrT", eElement));

                    // Same flag rule as in getTrainArrivals, where only "0" means false; the
                    // scheduled and fault flags are not read for positions.
                    if (getElementValue("isApp", eElement).equals("0")) {
                        resultDetail.setApproaching(false);
                    }else{
                        resultDetail.setApproaching(true);
                    }

                    if (getElementValue("isDly", eElement).equals("0")) {
                        resultDetail.setDelayed(false);
                    }else{
                        resultDetail.setDelayed(true);
                    }

                    resultDetail.setLat(getElementValue("lat", eElement));

                    resultDetail.setLon(getElementValue("lon", eElement));

                    resultDetail.setHeading(getElementValue("heading", eElement));

                    resultArray.add(resultDetail);



                } //End -- if


            } //End -- for

        } //End -- nodeList



    } //End -- try

    catch (Exception e) {

        // Unlike the arrivals lookups, no placeholder is added: a failure keeps the trains parsed
        // so far and drops the rest, and a failed fetch or a feed with no trains returns an empty
        // list.
        Log.e("ArrivalsPostExec", "Failure");
        e.printStackTrace();


    }

        return resultArray;

}

    public ArrayList<TrainArrivalsResults> getTrainRun(String runNumber, String lineColor){

        // Follows one run by its run number; the response is parsed with the same eta layout as
        // arrivals.
        String trainRunURL = "https://lapi.transitchicago.com/api/1.0/ttfollow.aspx?key=YOUR_CTA_API_KEY&runnumber=" + runNumber;

        NodeList nodeList = null;

        ArrayList<TrainArrivalsResults> resultArray = new ArrayList<TrainArrivalsResults>();

        try {

            URL url = new URL(trainRunURL);

            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();



            Document document = db.parse(new InputSource(url.openStream()));

            document.getDocumentElement().normalize();

            nodeList = document.getElementsByTagName("eta");

        } catch (Exception ex) {

            Log.e("Error", ex.getMessage());

            ex.printStackTrace();

        }


        try{

            if (nodeList != null) {

                int length = nodeList.getLength();


                for (int i = 0; i < length; i++) {

                    Node node = nodeList.item(i);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {

                        Element eElement = (Element) node;

                        TrainArrivalsResults trainArrival = new TrainArrivalsResults();

                        trainArrival.setParentStopId(getElementValue("staId", eElement));
                        trainArrival.setStopId(getElementValue("stpId", eElement));
                        trainArrival.setStopName(getElementValue("staNm", eElement));
                        trainArrival.setStopDescription(getElementValue("stpDe", eElement));
                        trainArrival.setRunNum(getElementValue("rn", eElement));
                        trainArrival.setRouteCode(getElementValue("rt", eElement));
                        trainArrival.setDestinationStopId(getElementValue("destSt", eElement));
                        trainArrival.setDestinationDescription(getElementValue("destNm", eElement));
                        trainArrival.setTrainDir(getElementValue("trDr", eElement));
                        trainArrival.setPredictionTime(getElementValue("prdt", eElement));
                        trainArrival.setArrivalTime(getElementValue("arrT", eElement));

                        // Same flag rule and failure path as in getTrainArrivals: a missing flag
                        // element ends parsing and the catch appends a placeholder.
                        if (getElementValue("isApp", eElement).equals("0")) {
                            trainArrival.setIsApproaching(false);
                        }else{
                            trainArrival.setIsApproaching(true);
                        }

                        if (getElementValue("isSch", eElement).equals("0")) {
                            trainArrival.setIsScheduled(false);
                        }else{
                            trainArrival.setIsScheduled(true);
                        }

                        if (getElementValue("isDly", eElement).equals("0")) {
                            trainArrival.setIsDelay(false);
                        }else{
                            trainArrival.setIsDelay(true);
                        }

                        if (getElementValue("isFlt", eElement).equals("0")) {
                            trainArrival.setIsFault(false);
                        }else{
                            trainArrival.setIsFault(true);
                        }
                        // Unlike getTrainArrivals, location and heading are not read, and each
                        // parsed entry is marked with setRunSchedule(true), which the placeholder
                        // entries below never call.
                        trainArrival.setLineColor(lineColor);
                        trainArrival.setRunSchedule(true);


                        resultArray.add(trainArrival);



                    } //End -- if


                } //End -- for


                // Same one-entry minimum as arrivals, with its own messages: "Unable to determine
                // upcoming stops" for a feed without eta elements, "Problem getting upcoming
                // stops" for a failed fetch or parse.
                if(resultArray.size() == 0){

                    TrainArrivalsResults trainArrival = new TrainArrivalsResults();

                    trainArrival.setStopName("Unable to determine upcoming stops");
                    trainArrival.setRouteCode("0");


                    resultArray.add(trainArrival);

                } //End -- if


            } //End -- nodeList

            else {

                TrainArrivalsResults trainArrival = new TrainArrivalsResults();

                trainArrival.setStopName("Problem getting upcoming stops");
                trainArrival.setRouteCode("0");


                resultArray.add(trainArrival);

            } //End -- nodeList else

        } //End -- TRY

        catch (Exception e) {

            Log.e("ArrivalsPostExec", "Failure");
            e.printStackTrace();

            TrainArrivalsResults trainArrival = new TrainArrivalsResults();

            trainArrival.setStopName("Problem getting upcoming stops");
            trainArrival.setRouteCode("0");


            resultArray.add(trainArrival);

        }

        return resultArray;

    }
}

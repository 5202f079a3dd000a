/*
 * Fetches two CTA XML feeds for one route and copies their text into plain result objects.
 * getRouteAlerts fills a CTACustomerAlertsResult with route status, and getDetailedAlerts fills a
 * CTACustomerDetailAlertsResult with a list of alerts, each holding its impacted services. Both
 * methods open the URL, parse the whole response into a DOM and read every field through
 * getElementValue, which turns a missing element into an empty string instead of an exception.
 * Neither method throws: a network or parse failure is printed and the partly filled result is
 * returned. Each call makes a blocking network request on the calling thread.
 */
package com.garterix.cta;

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
 * Holds no state and its constructor does nothing, so one instance can serve any number of calls.
 */
public class CTACustomerAlerts {

    public CTACustomerAlerts(){



    }

    // Text of the first child element with the given tag, or "" when it is missing
    public static String getElementValue(String elem, Element eElement){
        // The tag is fixed, so a miss from either feed is logged under the same tag with only the
        // missing element name to tell them apart.
        String meth = "alertGetNode";
        String elementValue = "";

        try {

            // getElementsByTagName searches all descendants, not just direct children, and only
            // the first match is read. Its first child node must be the text: a missing element or
            // one with no children makes item(0) return null, the chained call throws, and the
            // catch leaves the empty string. Example: <Route>Red</Route> gives "Red", while
            // <Route/> gives "".
            elementValue = eElement.getElementsByTagName(elem).item(0).getChildNodes().item(0).getNodeValue();

        } catch (Exception e) {

            Log.d(meth, "no " + elem);
        }

        return elementValue;
    }

    public CTACustomerAlertsResult getRouteAlerts(String routeNumber){

        // routeNumber is appended unchanged, so for "22" the query ends in routeid=22.
        String serviceURL = "https://www.transitchicago.com/api/1.0/routes.aspx?routeid=" + routeNumber;
        // Created before the try so that a failed request still returns an object; if the failure
        // comes before the feed's ErrorCode is read, the error code keeps the "0" set by the
        // constructor.
        CTACustomerAlertsResult result = new CTACustomerAlertsResult();

        try {

            URL url = new URL(serviceURL);

            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            // openStream blocks until the response arrives, and any I/O or XML error jumps
            // straight to the catch below.
            Document document = db.parse(new InputSource(url.openStream()));

            // Merges adjacent text nodes, so the single text child that getElementValue reads
            // holds the element's whole text.
            document.getDocumentElement().normalize();

            final NodeList nodeList = document.getElementsByTagName("CTARoutes");

            if (nodeList != null){

                for (int index1 = 0; index1 < nodeList.getLength(); index1++){

                    Node routeNode = nodeList.item(index1);

                    if (routeNode.getNodeType() == Node.ELEMENT_NODE){

                        Element element = (Element)routeNode;

                        result.setTimeStamp(getElementValue("TimeStamp", element));
                        result.setErrorCode(getElementValue("ErrorCode", element));
                        result.setErrorMessage(getElementValue("ErrorMessage", element));


                        // RouteInfo is looked up in the whole document, not inside the current
                        // CTARoutes element, and only its first occurrence is used. If there is
                        // none, routeInfo is null, each getElementValue call below fails inside
                        // its own try, and every route field becomes "". With more than one
                        // CTARoutes element, each pass overwrites the same fields and the last one
                        // wins.
                        NodeList routeInfoNodeList = document.getElementsByTagName("RouteInfo");
                        Element routeInfo;
                        routeInfo = (Element)routeInfoNodeList.item(0);

                        result.setRouteName(getElementValue("Route", routeInfo));
                        result.setRouteColorCode(getElementValue("RouteColorCode", routeInfo));
                        result.setRouteTextColor(getElementValue("RouteTextColor", routeInfo));
                        result.setServiceId(getElementValue("ServiceId", routeInfo));
                        result.setRouteURL(getElementValue("RouteURL", routeInfo));
                        result.setRouteStatus(getElementValue("RouteStatus", routeInfo));
                        result.setRouteStatusColor(getElementValue("RouteStatusColor", routeInfo));


                    } //End if

                } //End for

            } //End nodeList null check

            else
            {
                result.setRouteStatus("Problem getting CTA Route Alerts");

            } //End else


        } //End TRY

        catch (Exception ex){

            // The failure is swallowed: the caller gets whatever fields were set before it, and
            // fields never reached stay null.
            ex.printStackTrace();

        }

        return result;

    }

    public CTACustomerDetailAlertsResult getDetailedAlerts(String routeNumber){


        // Same URL pattern as getRouteAlerts, sent to the alerts feed instead.
        String serviceURL = "https://www.transitchicago.com/api/1.0/alerts.aspx?routeid=" + routeNumber;
        CTACustomerDetailAlertsResult result = new CTACustomerDetailAlertsResult();


        try {

            URL url = new URL(serviceURL);

            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document document = db.parse(new InputSource(url.openStream()));

            document.getDocumentElement().normalize();

            final NodeList nodeList = document.getElementsByTagName("CTAAlerts");

            if (nodeList != null){

                for (int index1 = 0; index1 < nodeList.getLength(); index1++){

                    Node routeNode = nodeList.item(index1);


                    if (routeNode.getNodeType() == Node.ELEMENT_NODE){

                        Element element = (Element)routeNode;

                        result.setTimeStamp(getElementValue("TimeStamp", element));
                        result.setErrorCode(getElementValue("ErrorCode", element));
                        result.setErrorMessage(getElementValue("ErrorMessage", element));


                        // Alert elements are collected from the whole document, so every alert is
                        // read again on each pass over a CTAAlerts element; the list from the last
                        // pass is the one kept.
                        NodeList alertNodeList = document.getElementsByTagName("Alert");



                        ArrayList<CTACustomerDetailAlertResult> alertList = new ArrayList<CTACustomerDetailAlertResult>();

                        for (int index2 = 0; index2 < alertNodeList.getLength(); index2 ++){

                            Element alert = (Element) alertNodeList.item(index2);

                            CTACustomerDetailAlertResult alertResult = new CTACustomerDetailAlertResult();

                            alertResult.setAlertId(getElementValue("AlertId", alert));
                            alertResult.setHeadLine(getElementValue("Headline", alert));
                            alertResult.setShortDescription(getElementValue("ShortDescription", alert));
                            alertResult.setFullDescription(getElementValue("FullDescription", alert));
                            alertResult.setSeverityScore(getElementValue("SeverityScore", alert));
                            alertResult.setSeverityColor(getElementValue("SeverityColor", alert));
                            alertResult.setSeverityCSS(getElementValue("SeverityCSS", alert));
                            alertResult.setImpact(getElementValue("Impact", alert));
                            alertResult.setEventStart(getElementValue("EventStart", alert));
                            alertResult.setEventEnd(getElementValue("EventEnd", alert));
                            alertResult.setTbd(getElementValue("TBD", alert));
                            alertResult.setMajorAlert(getElementValue("MajorAlert", alert));
                            alertResult.setAlertUrl(getElementValue("AlertURL", alert));

                            // Unlike the Alert lookup, services are searched only inside this
                            // alert, so each alert gets just its own; an alert with none gets an
                            // empty list, never null.
                            NodeList impactedServiceNodeList = alert.getElementsByTagName("ImpactedService");

                            ArrayList<ImpactedServiceResult> impactedServiceList = new ArrayList<ImpactedServiceResult>();

                            for (int index3 = 0; index3 < impactedServiceNodeList.getLength(); index3++){

                                Element impactedService = (Element) impactedServiceNodeList.item(index3);

                                ImpactedServiceResult impactedServiceResult = new ImpactedServiceResult();

                                impactedServiceResult.setServiceType(getElementValue("ServiceType", impactedService));
                                impactedServiceResult.setServiceTypeDescription(getElementValue("ServiceTypeDescription", impactedService));
                                impactedServiceResult.setServiceName(getElementValue("ServiceName", impactedService));
                                impactedServiceResult.setServiceId(getElementValue("ServiceId", impactedService));
                                impactedServiceResult.setServiceBackColor(getElementValue("ServiceBackColor", impactedService));
                                impactedServiceResult.setServiceTextColor(getElementValue("ServiceTextColor", impactedService));
                                impactedServiceResult.setServiceUrl(getElementValue("ServiceURL", impactedService));

                                impactedServiceList.add(impactedServiceResult);

                            }

                            alertResult.setImpactedServiceList(impactedServiceList);

                            alertList.add(alertResult);

                        }

                        // Replaces the result's default empty list. If an exception hits before
                        // this line, even after some alerts were built, the caller sees only that
                        // empty list.
                        result.setAlertList(alertList);

                    } //End if

                } //End for


            } //End nodeList null check

            else
            {

                result.setErrorMessage("Problem getting CTA Detailed Alerts");

            } //End else


        } //End TRY

        catch (Exception ex){

            ex.printStackTrace();

        }

        return result;

    }


}

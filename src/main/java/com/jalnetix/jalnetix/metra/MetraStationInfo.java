/*
 * Downloads one station's web page and scrapes its details, all inside the constructor. The line
 * id selects a URL template, and the station id replaces its #### placeholder. Jsoup fetches the
 * page, and four fixed child nodes of the info div supply the address, agent hours, waiting-room
 * hours and phone number. Any IOException or RuntimeException sets hasError and leaves all four
 * fields null, so callers should check getHasError before reading them. The constructor blocks on
 * network I/O; on Android's main thread the platform's NetworkOnMainThreadException is a
 * RuntimeException and also ends up as hasError.
 */
package com.jalnetix.jalnetix.metra;

import android.content.Context;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MetraStationInfo {
    public final String upNUrl = "http://metrarail.com/metra/en/home/maps_schedules/metra_system_map/up-n/station.####.html";
    public final String mdNUrl = "http://metrarail.com/metra/en/home/maps_schedules/metra_system_map/md-n/station.####.html";
    public final String ncsUrl = "http://metrarail.com/metra/en/home/maps_schedules/metra_system_map/ncs/station.####.html";
    public final String upNwUrl = "http://metrarail.com/metra/en/home/maps_schedules/metra_system_map/up-nw/station.####.html";
    public final String mdWUrl = "http://metrarail.com/metra/en/home/maps_schedules/metra_system_map/md-w/station.####.html";
    public final String upWUrl = "http://metrarail.com/metra/en/home/maps_schedules/metra_system_map/up-w/station.####.html";
    public final String bnsfUrl = "http://metrarail.com/metra/en/home/maps_schedules/metra_system_map/bnsf/station.####.html";
    public final String hcUrl = "http://metrarail.com/metra/en/home/maps_schedules/metra_system_map/hc/station.####.html";
    public final String swsUrl = "http://metrarail.com/metra/en/home/maps_schedules/metra_system_map/sws/station.####.html";
    public final String riUrl = "http://metrarail.com/metra/en/home/maps_schedules/metra_system_map/ri/station.####.html";
    public final String meUrl = "http://metrarail.com/metra/en/home/maps_schedules/metra_system_map/me/station.####.html";
    /**
     * Filled with the lowercased station id by getStationImgUrl; the page URL uses the id
     * unchanged.
     */
    public final String stationImageUrlTemplate = "http://metrarail.com/content/metra/data/metra_stations/####/_jcr_content/image.img.jpg";

    public Context context;
    /**
     * Boxed and starts false; only the catch block below or setHasError sets it.
     */
    public Boolean hasError = false ;
    public String lineId;
    public String stationAddress;
    public String stationAgentHours;
    public String stationId;
    public String stationPhoneNumber;
    public String stationUrl;
    public String stationWaitingRoomHours;

    public MetraStationInfo(Context context, String lineId, String stationId) {
        this.stationId = stationId;
        this.lineId = lineId;
        this.context = context;

        // Line ids are matched exactly and case-sensitively. Any other id leaves stationUrl null,
        // so the replace below throws NullPointerException, which sets hasError.
        if(lineId.equals("UP-N")) stationUrl = upNUrl;
        else if(lineId.equals("MD-N")) stationUrl = mdNUrl;
        else if(lineId.equals("NCS")) stationUrl = ncsUrl;
        else if(lineId.equals("UP-NW")) stationUrl = upNwUrl;
        else if(lineId.equals("MD-W")) stationUrl = mdWUrl;
        else if(lineId.equals("UP-W")) stationUrl = upWUrl;
        else if(lineId.equals("BNSF")) stationUrl = bnsfUrl;
        else if(lineId.equals("HC")) stationUrl = hcUrl;
        else if(lineId.equals("SWS")) stationUrl = swsUrl;
        else if(lineId.equals("RI")) stationUrl = riUrl;
        else if(lineId.equals("ME")) stationUrl = meUrl;

        try {
            // For example, lineId "HC" with stationId "X" fetches
            // .../metra_system_map/hc/station.X.html. Jsoup's get throws IOException on connection
            // failure or a non-success HTTP status.
            Document stationsDoc = Jsoup.connect(stationUrl.replace("####",stationId)).get();
            Element wrapper = stationsDoc.select("div#stationInfoContent").first();
            // childNode indices count whitespace text nodes as well as elements. Any change in the
            // page markup shifts which node holds each field. An index beyond the children, or a
            // page without the div, throws and sets hasError.
            Document address = Jsoup.parse(wrapper.childNode(1).childNode(3).toString());
            // Each node is re-parsed on its own, so text() returns only that node's visible text,
            // with tags removed and whitespace collapsed.
            Document agent = Jsoup.parse(wrapper.childNode(1).childNode(6).toString());
            Document waiting= Jsoup.parse(wrapper.childNode(1).childNode(9).toString());
            Document phone = Jsoup.parse(wrapper.childNode(1).childNode(12).toString());

            // All four fields are assigned only after all four parses succeed, so a failure leaves
            // every field null and never fills some of them.
            stationAddress = address.text();
            stationAgentHours = agent.text();
            stationWaitingRoomHours = waiting.text();
            stationPhoneNumber = phone.text();

        } catch (IOException | RuntimeException e) {
            hasError = true;
            e.printStackTrace();
        }

    }

    public Boolean getHasError() {
        return hasError;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public String getStationAgentHours() {
        return stationAgentHours;
    }

    public String getStationImgUrl() {
        // Computed on each call and does not depend on whether the scrape succeeded; for stationId
        // "ABC" the path segment is "abc".
        return stationImageUrlTemplate.replace("####", stationId.toLowerCase());
    }

    public String getStationPhoneNumber() {
        return stationPhoneNumber;
    }

    public String getStationWaitingRoomHours() {
        return stationWaitingRoomHours;
    }

    /**
     * These setters let callers replace or fill in scraped values; the constructor does not call
     * them.
     */
    public void setHasError(Boolean hasError) {
        this.hasError = hasError;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
    }

    public void setStationAgentHours(String stationAgentHours) {
        this.stationAgentHours = stationAgentHours;
    }

    public void setStationPhoneNumber(String stationPhoneNumber) {
        this.stationPhoneNumber = stationPhoneNumber;
    }

    public void setStationWaitingRoomHours(String stationWaitingRoomHours) {
        this.stationWaitingRoomHours = stationWaitingRoomHours;
    }
}

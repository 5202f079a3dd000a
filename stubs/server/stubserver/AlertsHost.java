/*
 * Part of the stand-in server: stands in for alerts.example, the app's placeholder host for Metra
 * service alerts in GTFS-realtime JSON (alerts/alerts.json, read by MetraGtfsFeed). The alerts
 * are those of stubs/server/data/metra.txt that are in force now, each naming the line, station
 * or train it informs about, with the link of its description (an alert whose description has no
 * link has no url, as the url is optional in the format).
 */
package stubserver;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AlertsHost implements StubServer.Host {

    @Override
    public StubServer.Answer answer(StubServer.Request request) {
        if (!request.path.equals("/alerts/alerts.json")) {
            return StubServer.Answer.notFound();
        }
        DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
        ZonedDateTime now = ZonedDateTime.now(Data.CHICAGO);
        StringBuilder json = new StringBuilder("[");
        for (String[] a : active()) {
            MetraData.Trip trip = trip(a[4]);
            Matcher link = Pattern.compile("href=\"(.*?)\"").matcher(a[8]);
            String route = a[2].isEmpty() ? null : a[2], stop = a[3].isEmpty() ? null : a[3];
            json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(Data.q(a[1])).append(",\"is_deleted\":false,\"alert\":{")
                    .append("\"active_period\":[{\"start\":{\"low\":").append(Data.q(utc.format(now.minusHours(Long.parseLong(a[5])))))
                    .append("},\"end\":{\"low\":").append(Data.q(utc.format(now.plusHours(Long.parseLong(a[6]))))).append("}}]")
                    .append(",\"informed_entity\":[{")
                    // only an alert for all of Metra names the agency
                    .append(route == null && stop == null && trip == null ? "\"agency_id\":\"METRA\"," : "")
                    .append("\"trip\":").append(trip == null ? "null" : "{\"trip_id\":" + Data.q(trip.id) + ",\"route_id\":" + Data.q(trip.route) + "}")
                    .append(",\"route_id\":").append(Data.q(route)).append(",\"route_type\":").append(route == null ? "null" : "\"2\"")
                    .append(",\"stop_id\":").append(Data.q(stop)).append("}]")
                    .append(link.find() ? ",\"url\":" + text(link.group(1)) : "")
                    .append(",\"header_text\":").append(text(a[7])).append(",\"description_text\":").append(text(a[8])).append("}}");
        }
        return StubServer.Answer.json(json.append(']').toString());
    }

    /** The data set's alerts in force now (begun, not yet ended). */
    static List<String[]> active() {
        List<String[]> alerts = new ArrayList<>();
        for (String[] a : Data.rows(MetraData.DATA, "alert")) {
            if (Long.parseLong(a[5]) >= 0 && Long.parseLong(a[6]) > 0) {
                alerts.add(a);
            }
        }
        return alerts;
    }

    /** The trip of a train number of the data set, or null. */
    static MetraData.Trip trip(String train) {
        for (MetraData.Trip t : MetraData.TRIPS.values()) {
            if (!train.isEmpty() && t.number().equals(train)) {
                return t;
            }
        }
        return null;
    }

    static String text(String s) {
        return "{\"translation\":[{\"text\":" + Data.q(s) + ",\"language\":\"en\"}]}";
    }
}

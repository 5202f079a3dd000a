/*
 * Part of the stand-in server: stands in for tmweb.pacebus.com, the Pace bus tracker (TMWebWatch
 * page methods getRoutes, getStops, getVehicles, getRouteTrace, getStopTimes). Every answer is
 * computed from stubs/server/data/pace.txt and the time of day in Chicago (the clock the app's
 * own code reads, Joda's, so a test that moves it on finds the buses moved on too): trips leave
 * the first stop of a direction at the data set's headway, run late by the data set's delays, and
 * the stop times and bus positions follow from that.
 */
package stubserver;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTimeUtils;

final class PaceTrackerHost implements StubServer.Host {

    static final List<String[]> DATA = Data.load("pace.txt");

    /** One bus trip of a route direction on one day. */
    static final class Trip {
        final ZonedDateTime start;
        final int index, late;
        final boolean cancelled;

        Trip(ZonedDateTime start, int index, String late) {
            this.start = start; this.index = index;
            this.cancelled = late.equals("x");
            this.late = cancelled ? 0 : Integer.parseInt(late);
        }

        ZonedDateTime at(String[] stop, boolean predicted) {
            return start.plusMinutes(Integer.parseInt(stop[9]) + (predicted ? late : 0));
        }
    }

    /** The data set's rows of one kind whose leading fields equal keys. */
    static List<String[]> rows(String kind, String... keys) {
        return Data.rows(DATA, kind, keys);
    }

    static String q(String s) {
        return Data.q(s);
    }

    /** Now in Chicago, from the clock the app's own code reads. */
    static ZonedDateTime now() {
        return Instant.ofEpochMilli(DateTimeUtils.currentTimeMillis()).atZone(Data.CHICAGO);
    }

    @Override
    public StubServer.Answer answer(StubServer.Request request) {
        String path = request.path.toLowerCase(Locale.ROOT);
        if (path.equals("/tmwebwatch/arrivals.aspx/getroutes")) {
            return routes();
        }
        if (!request.method.equals("POST")) {
            return new StubServer.Answer(405, "text/plain", "page methods take POST".getBytes());
        }
        // the bodies are JavaScript literals: {routeID: 270, directionID: 1, ...}
        Map<String, String> body = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)\\s*:\\s*\"?([^,}\"]*)\"?").matcher(request.body);
        while (m.find()) {
            body.put(m.group(1), m.group(2).trim());
        }
        String routeId = String.valueOf(body.get("routeID"));
        switch (path) {
            case "/tmwebwatch/googlemap.aspx/getstops":
                return stops(routeId);
            case "/tmwebwatch/googlemap.aspx/getvehicles":
                return vehicles(routeId, now());
            case "/tmwebwatch/googlemap.aspx/getroutetrace":
                return trace(routeId);
            case "/tmwebwatch/arrivals.aspx/getstoptimes":
                return stopTimes(routeId, String.valueOf(body.get("directionID")), String.valueOf(body.get("stopID")),
                        "true".equals(body.get("useArrivalTimes")), now());
            default:
                return StubServer.Answer.notFound();
        }
    }

    private static StubServer.Answer routes() {
        StringBuilder json = new StringBuilder("{\"d\":[");
        for (String[] r : rows("route")) {
            json.append(json.length() > 6 ? "," : "").append("{\"name\":").append(q(r[1] + " - " + r[2]))
                    .append(",\"id\":").append(q(r[3])).append('}');
        }
        return StubServer.Answer.json(json.append("]}").toString());
    }

    private static StubServer.Answer stops(String routeId) {
        StringBuilder json = new StringBuilder("{\"d\":[");
        for (String[] s : rows("stop", routeId)) {
            json.append(json.length() > 6 ? "," : "").append("{\"stopName\":").append(q(s[5]))
                    .append(",\"stopID\":").append(q(s[4])).append(",\"directionID\":").append(q(s[2]))
                    .append(",\"directionName\":").append(q(s[3])).append(",\"lat\":").append(q(s[6]))
                    .append(",\"lon\":").append(q(s[7])).append(",\"timePointID\":").append(q(s[8])).append('}');
        }
        return StubServer.Answer.json(json.append("]}").toString());
    }

    /** Trips of one route direction that leave on the days around now, in order. */
    static List<Trip> trips(String routeId, String directionId, ZonedDateTime now) {
        List<Trip> trips = new ArrayList<>();
        String[] lates = rows("running", routeId).get(0)[2].split(",");
        for (String[] s : rows("service", routeId, directionId)) {
            int first = LocalTime.parse(s[3]).toSecondOfDay() / 60, last = LocalTime.parse(s[4]).toSecondOfDay() / 60;
            for (LocalDate day = now.toLocalDate().minusDays(1); !day.isAfter(now.toLocalDate().plusDays(1)); day = day.plusDays(1)) {
                for (int i = 0, min = first; min <= last; i++, min += Integer.parseInt(s[5])) {
                    trips.add(new Trip(day.atStartOfDay(Data.CHICAGO).plusMinutes(min), i, lates[i % lates.length]));
                }
            }
        }
        return trips;
    }

    private static StubServer.Answer stopTimes(String routeId, String directionId, String stopId, boolean arrivals, ZonedDateTime now) {
        List<String[]> stops = rows("stop", routeId, directionId);
        int at = -1;
        for (int i = 0; i < stops.size(); i++) {
            at = stops.get(i)[4].equals(stopId) ? i : at;
        }
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("hh:mm", Locale.US), period = DateTimeFormatter.ofPattern("a", Locale.US);
        String head = "{\"d\":{\"updateTime\":" + q(clock.format(now)) + ",\"updatePeriod\":" + q(period.format(now));
        if (at < 0) {
            return StubServer.Answer.json(head + ",\"errorMessage\":" + q("No stop times were found for route " + routeId
                    + ", direction " + directionId + " and stop " + stopId + ".") + ",\"routeStops\":[]}}");
        }
        String[] stop = stops.get(at);
        StringBuilder crossings = new StringBuilder();
        // the last stop of a direction only has arrivals; they are listed when the rider asks for them
        if (arrivals || at < stops.size() - 1) {
            String destination = stops.get(stops.size() - 1)[5];
            int listed = 0;
            for (Trip trip : trips(routeId, directionId, now)) {
                ZonedDateTime sched = trip.at(stop, false), pred = trip.at(stop, true);
                if (listed == 3 || pred.isBefore(now.minusMinutes(1))) {
                    continue;
                }
                // a bus is assigned, and so predicted, from a quarter of an hour before its trip starts
                boolean predicted = !trip.start.isAfter(now.plusMinutes(15));
                crossings.append(listed++ > 0 ? "," : "[").append("{\"cancelled\":").append(trip.cancelled)
                        .append(",\"schedTime\":").append(q(clock.format(sched))).append(",\"schedPeriod\":").append(q(period.format(sched)))
                        .append(",\"predTime\":").append(predicted ? q(clock.format(pred)) : "null")
                        .append(",\"predPeriod\":").append(predicted ? q(period.format(pred)) : "null")
                        .append(",\"countdown\":").append(q(Long.toString(Math.max(0, Duration.between(now, predicted ? pred : sched).toMinutes()))))
                        .append(",\"destination\":").append(q(destination)).append('}');
            }
        }
        String list = crossings.length() == 0 ? "null" : crossings + "]";
        return StubServer.Answer.json(head + ",\"errorMessage\":null,\"routeStops\":[{\"routeID\":" + q(routeId)
                + ",\"stops\":[{\"directionID\":" + q(directionId) + ",\"stopID\":" + q(stopId) + ",\"crossings\":" + list + "}]}]}}");
    }

    private static StubServer.Answer vehicles(String routeId, ZonedDateTime now) {
        StringBuilder json = new StringBuilder("{\"d\":[");
        List<String[]> route = rows("route");
        route.removeIf(r -> !r[3].equals(routeId));
        List<String[]> directions = rows("service", routeId);
        for (int d = 0; d < directions.size(); d++) {
            List<String[]> stops = rows("stop", routeId, directions.get(d)[2]);
            for (Trip trip : trips(routeId, directions.get(d)[2], now)) {
                // minutes the bus has run from its first stop
                double run = Duration.between(trip.start.plusMinutes(trip.late), now).getSeconds() / 60.0;
                int end = Integer.parseInt(stops.get(stops.size() - 1)[9]);
                if (trip.cancelled || run < 0 || run > end) {
                    continue;
                }
                int i = 0;
                while (i < stops.size() - 2 && Integer.parseInt(stops.get(i + 1)[9]) <= run) {
                    i++;
                }
                String[] a = stops.get(i), b = stops.get(i + 1);
                double f = (run - Integer.parseInt(a[9])) / (Integer.parseInt(b[9]) - Integer.parseInt(a[9]));
                double lat0 = Double.parseDouble(a[6]), lon0 = Double.parseDouble(a[7]);
                double lat1 = Double.parseDouble(b[6]), lon1 = Double.parseDouble(b[7]);
                int heading = (int) Math.round((Math.toDegrees(Math.atan2((lon1 - lon0) * Math.cos(Math.toRadians(lat0)), lat1 - lat0)) + 360) % 360);
                int bus = Integer.parseInt(rows("running", routeId).get(0)[3]) + d * 40 + trip.index % 40;
                json.append(json.length() > 6 ? "," : "").append("{\"bikeRack\":true,\"wheelChairAccessible\":true")
                        .append(",\"wheelChairLift\":").append(bus % 3 == 0).append(",\"wiFiAccess\":").append(bus % 2 == 0)
                        .append(",\"lat\":").append(String.format(Locale.ROOT, "%.6f", lat0 + (lat1 - lat0) * f))
                        .append(",\"lon\":").append(String.format(Locale.ROOT, "%.6f", lon0 + (lon1 - lon0) * f))
                        .append(",\"heading\":").append(heading).append(",\"propertyTag\":").append(q(Integer.toString(bus)))
                        .append(",\"routeName\":").append(q(route.get(0)[2])).append(",\"routeID\":").append(q(routeId))
                        .append(",\"routeAbbr\":").append(q(route.get(0)[1])).append('}');
            }
        }
        return StubServer.Answer.json(json.append("]}").toString());
    }

    private static StubServer.Answer trace(String routeId) {
        StringBuilder json = new StringBuilder("{\"d\":{\"polylines\":[");
        List<String[]> directions = rows("service", routeId);
        for (int d = 0; d < directions.size(); d++) {
            json.append(d > 0 ? ",[" : "[");
            List<String[]> stops = rows("stop", routeId, directions.get(d)[2]);
            for (int i = 0; i < stops.size(); i++) {
                json.append(i > 0 ? "," : "").append("{\"lat\":").append(stops.get(i)[6]).append(",\"lon\":").append(stops.get(i)[7]).append('}');
            }
            json.append(']');
        }
        return StubServer.Answer.json(json.append("]}}").toString());
    }
}

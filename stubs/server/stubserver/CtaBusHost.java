/*
 * Part of the stand-in server: stands in for the CTA bus tracker (www.ctabustracker.com, bustime
 * API v1). Routes, patterns, stops and buses come from stubs/server/data/cta-bus-*.txt; each bus
 * runs its pattern over and over, so its place and its arrival at each stop follow from the clock.
 * Also holds the small helpers the other CTA, Divvy and content hosts share.
 */
package stubserver;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers CTA bus tracker requests under /bustime/api/v1/ with XML bodies. Each request builds a
 * fresh Buses from the data files, so every bus position is worked out from the clock at that
 * moment. answer switches on the endpoint name and writes its elements with tag; getpredictions
 * goes to predictions, which orders arrivals by minutes. An empty body becomes an error element,
 * and response wraps every body in a bustime-response root.
 */
final class CtaBusHost implements StubServer.Host {

    /**
     * Minute precision, so the seconds of both timestamps and predicted times are dropped.
     */
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm");

    /** An element with its text escaped for XML. */
    static String tag(String name, Object value) {
        // The & is replaced first so the & of the entities added after it is not escaped twice; a
        // null value becomes the text "null".
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    /** Now in Chicago, from the clock the app's own code reads (Robolectric may stand in for it). */
    static ZonedDateTime now() {
        return Instant.ofEpochMilli(System.currentTimeMillis()).atZone(Data.CHICAGO);
    }

    /**
     * No trimming: "22, 36" gives "22" and " 36", and " 36" matches no route.
     */
    static List<String> list(String param) {
        return param == null || param.isEmpty() ? List.of() : Arrays.asList(param.split(","));
    }

    /** One point of a pattern; a stop when stpid is not empty. */
    static final class Point {
        /**
         * stpid is empty for a waypoint; pdist is the distance in feet from the pattern's first
         * point.
         */
        String stpid, stpnm;
        double lat, lon, pdist;
    }

    static final class Pattern {
        String pid, rt, rtdir, des;
        /**
         * minutes is how long one run of the pattern takes; ln is its length in feet, summed as
         * its points load.
         */
        double minutes, ln;
        final List<Point> points = new ArrayList<>();
    }

    /** A bus and where the clock puts it on its pattern. */
    static final class Bus {
        String vid;
        boolean dly;
        Pattern pattern;
        double pdist, lat, lon;
        int hdg;
    }

    static final class Buses {
        final Map<String, String[]> routes = new LinkedHashMap<>();
        final Map<String, Pattern> patterns = new LinkedHashMap<>();
        final List<Bus> buses = new ArrayList<>();
        /**
         * Fractional minutes since the epoch, read once, so all buses of one answer are placed at
         * the same instant.
         */
        final double minute = System.currentTimeMillis() / 60000.0;

        /**
         * Patterns must load before points and vehicles, whose rows look them up by pid.
         */
        Buses() {
            for (String[] r : Data.load("cta-bus-routes.txt")) {
                routes.put(r[0], r);
            }
            for (String[] r : Data.load("cta-bus-patterns.txt")) {
                Pattern p = new Pattern();
                p.pid = r[0]; p.rt = r[1]; p.rtdir = r[2]; p.des = r[3]; p.minutes = Double.parseDouble(r[4]);
                patterns.put(p.pid, p);
            }
            for (String[] r : Data.load("cta-bus-points.txt")) {
                Pattern p = patterns.get(r[0]);
                Point pt = new Point();
                pt.stpid = r[1]; pt.stpnm = r[2]; pt.lat = Double.parseDouble(r[3]); pt.lon = Double.parseDouble(r[4]);
                // The first point stays at 0; each later one adds its straight-line distance from
                // the one before.
                if (!p.points.isEmpty()) {
                    Point last = p.points.get(p.points.size() - 1);
                    p.ln += feet(last, pt);
                }
                pt.pdist = p.ln;
                p.points.add(pt);
            }
            for (String[] r : Data.load("cta-bus-vehicles.txt")) {
                Bus b = new Bus();
                b.vid = r[0]; b.pattern = patterns.get(r[1]); b.dly = Boolean.parseBoolean(r[3]);
                // Minutes into the current run, shifted by the row's offset: at minute 100 with
                // offset 10 and a 45-minute pattern, 110 % 45 = 20, so the bus is 20/45 of the way
                // along.
                double run = (minute + Double.parseDouble(r[2])) % b.pattern.minutes;
                b.pdist = run / b.pattern.minutes * b.pattern.ln;
                place(b);
                buses.add(b);
            }
        }

        /** Sets the bus's position and heading from its distance along the pattern. */
        static void place(Bus b) {
            List<Point> pts = b.pattern.points;
            int i = 1;
            // Stops at the first point from index 1 whose pdist reaches the bus, or at the last
            // point, so the bus lies between from and to; a pattern needs at least two points.
            while (i < pts.size() - 1 && pts.get(i).pdist < b.pdist) {
                i++;
            }
            Point from = pts.get(i - 1), to = pts.get(i);
            // Two points at the same place give f = 0 rather than a division by zero.
            double f = to.pdist == from.pdist ? 0 : (b.pdist - from.pdist) / (to.pdist - from.pdist);
            b.lat = Math.round((from.lat + f * (to.lat - from.lat)) * 1e6) / 1e6;
            b.lon = Math.round((from.lon + f * (to.lon - from.lon)) * 1e6) / 1e6;
            // East offset scaled by the cosine of the latitude so it matches the north offset;
            // atan2(east, north) is a bearing clockwise from north in -180..180, and adding 360
            // before % 360 gives 0..359: due east 90, due south 180, due west -90 + 360 = 270.
            double y = Math.toRadians(to.lon - from.lon) * Math.cos(Math.toRadians(from.lat));
            b.hdg = (int) Math.round(Math.toDegrees(Math.atan2(y, Math.toRadians(to.lat - from.lat))) + 360) % 360;
        }

        static double feet(Point a, Point b) {
            double dLat = Math.toRadians(b.lat - a.lat);
            double dLon = Math.toRadians(b.lon - a.lon) * Math.cos(Math.toRadians((a.lat + b.lat) / 2));
            // A flat-earth approximation, close enough over the short gaps between points.
            return Math.sqrt(dLat * dLat + dLon * dLon) * 20902231; // the earth's radius in feet
        }

        /** Minutes until the bus next reaches the point (it starts its pattern over at the end). */
        double minutesTo(Bus b, Point stop) {
            // A stop behind the bus is reached on the next run: with ln 10000, stop at 2000 and
            // bus at 8000, ahead is 4000 feet, so 0.4 of the pattern's minutes.
            double ahead = stop.pdist - b.pdist;
            if (ahead < 0) {
                ahead += b.pattern.ln;
            }
            return ahead / b.pattern.ln * b.pattern.minutes;
        }
    }

    @Override
    public StubServer.Answer answer(StubServer.Request request) {
        String prefix = "/bustime/api/v1/";
        if (!request.path.startsWith(prefix)) {
            return StubServer.Answer.notFound();
        }
        // Rebuilt for every request, so positions follow the clock.
        Buses data = new Buses();
        StringBuilder out = new StringBuilder();
        switch (request.path.substring(prefix.length())) {
            case "getroutes":
                for (String[] r : data.routes.values()) {
                    out.append("<route>").append(tag("rt", r[0])).append(tag("rtnm", r[1])).append(tag("rtclr", r[2])).append("</route>");
                }
                break;
            case "getdirections":
                for (Pattern p : data.patterns.values()) {
                    // A missing rt gives a null param, which matches no route, so the answer is
                    // the error.
                    if (p.rt.equals(request.param("rt"))) {
                        out.append(tag("dir", p.rtdir));
                    }
                }
                break;
            case "getstops":
                for (Pattern p : data.patterns.values()) {
                    if (p.rt.equals(request.param("rt")) && p.rtdir.equals(request.param("dir"))) {
                        for (Point pt : p.points) {
                            if (!pt.stpid.isEmpty()) {
                                out.append("<stop>").append(tag("stpid", pt.stpid)).append(tag("stpnm", pt.stpnm))
                                        .append(tag("lat", pt.lat)).append(tag("lon", pt.lon)).append("</stop>");
                            }
                        }
                    }
                }
                break;
            case "getpatterns":
                for (Pattern p : data.patterns.values()) {
                    if (p.rt.equals(request.param("rt"))) {
                        out.append("<ptr>").append(tag("pid", p.pid)).append(tag("ln", Math.round(p.ln))).append(tag("rtdir", p.rtdir));
                        int seq = 1;
                        for (Point pt : p.points) {
                            out.append("<pt>").append(tag("seq", seq++)).append(tag("lat", pt.lat)).append(tag("lon", pt.lon))
                                    .append(tag("typ", pt.stpid.isEmpty() ? "W" : "S"));
                            if (!pt.stpid.isEmpty()) {
                                out.append(tag("stpid", pt.stpid)).append(tag("stpnm", pt.stpnm)).append(tag("pdist", Math.round(pt.pdist)));
                            }
                            out.append("</pt>");
                        }
                        out.append("</ptr>");
                    }
                }
                break;
            case "getvehicles":
                String stamp = now().format(MINUTE);
                for (Bus b : data.buses) {
                    // A bus is listed if its route is in rt or its id is in vid.
                    if (list(request.param("rt")).contains(b.pattern.rt) || list(request.param("vid")).contains(b.vid)) {
                        out.append("<vehicle>").append(tag("vid", b.vid)).append(tag("tmstmp", stamp))
                                .append(tag("lat", b.lat)).append(tag("lon", b.lon)).append(tag("hdg", b.hdg))
                                .append(tag("pid", b.pattern.pid)).append(tag("rt", b.pattern.rt)).append(tag("des", b.pattern.des))
                                .append(tag("pdist", Math.round(b.pdist)));
                        if (b.dly) {
                            out.append(tag("dly", true));
                        }
                        out.append("</vehicle>");
                    }
                }
                break;
            case "getpredictions":
                return predictions(data, request);
            default:
                return StubServer.Answer.notFound();
        }
        // Output that stays empty, such as for an unknown route or direction, becomes an error
        // message instead of an empty response.
        return response(out.length() == 0 ? error("No data found for parameter") : out.toString());
    }

    /** Arrivals at the asked stops (of the asked routes, if any), soonest first. */
    private StubServer.Answer predictions(Buses data, StubServer.Request request) {
        List<String> stops = list(request.param("stpid")), routes = list(request.param("rt"));
        // Indexes are held as doubles so one array can be sorted by minutes; they are cast back
        // below.
        List<double[]> found = new ArrayList<>(); // minutes, bus index, point index
        boolean known = false;
        for (int b = 0; b < data.buses.size(); b++) {
            Bus bus = data.buses.get(b);
            List<Point> pts = bus.pattern.points;
            for (int i = 0; i < pts.size(); i++) {
                // A pattern that passes the stop twice gives the bus two predictions.
                if (stops.contains(pts.get(i).stpid)) {
                    // Set even when the route filter drops the bus, so the error below can tell a
                    // known stop from an unknown one.
                    known = true;
                    if (routes.isEmpty() || routes.contains(bus.pattern.rt)) {
                        found.add(new double[] {data.minutesTo(bus, pts.get(i)), b, i});
                    }
                }
            }
        }
        if (found.isEmpty()) {
            // "No arrival times" only when some pattern has an asked stop and every asked route
            // exists (no routes asked counts as all existing); otherwise "No data found for
            // parameter".
            return response(error(known && data.routes.keySet().containsAll(routes) ? "No arrival times" : "No data found for parameter"));
        }
        found.sort((x, y) -> Double.compare(x[0], y[0]));
        ZonedDateTime now = now();
        StringBuilder out = new StringBuilder();
        for (double[] f : found) {
            Bus bus = data.buses.get((int) f[1]);
            Point stop = bus.pattern.points.get((int) f[2]);
            out.append("<prd>").append(tag("tmstmp", now.format(MINUTE))).append(tag("typ", "A"))
                    .append(tag("stpnm", stop.stpnm)).append(tag("stpid", stop.stpid)).append(tag("vid", bus.vid))
                    .append(tag("dstp", Math.round(stop.pdist - bus.pdist + (stop.pdist < bus.pdist ? bus.pattern.ln : 0))))
                    .append(tag("rt", bus.pattern.rt)).append(tag("rtdir", bus.pattern.rtdir)).append(tag("des", bus.pattern.des))
                    .append(tag("prdtm", now.plusSeconds(Math.round(f[0] * 60)).format(MINUTE)));
            if (bus.dly) {
                out.append(tag("dly", true));
            }
            out.append("</prd>");
        }
        return response(out.toString());
    }

    static String error(String msg) {
        return "<error>" + tag("msg", msg) + "</error>";
    }

    /**
     * The response root the bustime API wraps every body in, errors included.
     */
    private static StubServer.Answer response(String body) {
        return StubServer.Answer.xml("<?xml version=\"1.0\"?>\n<bustime-response>" + body + "</bustime-response>");
    }
}

/*
 * Part of the stand-in server: stands in for the CTA train tracker (lapi.transitchicago.com:
 * ttarrivals, ttpositions, ttfollow). Platforms and stations are read from the app's asset
 * database cta_train_stops.db; the circuits and runs from stubs/server/data/cta-train-*.txt. Each
 * run goes round its circuit over and over, so its place and its arrivals follow from the clock.
 */
package stubserver;

import static stubserver.CtaBusHost.tag;

import java.sql.Connection;
import java.sql.ResultSet;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class CtaTrainHost implements StubServer.Host {

    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");

    /** A platform of the asset database. */
    static final class Stop {
        String stpid, mapid, staNm;
        double lat, lon;
    }

    /** One circuit: its stops in travel order, each with the leg it ends and its time into the circuit. */
    static final class Circuit {
        String rt;
        final List<Stop> stops = new ArrayList<>();
        final List<String[]> legs = new ArrayList<>(); // the leg (data row) each stop belongs to
        final List<Double> times = new ArrayList<>();
        double minutes;
    }

    /** A run and where the clock puts it: between stop next-1 and stop next of its circuit. */
    static final class Run {
        String rn;
        boolean dly;
        Circuit circuit;
        double at, lat, lon;
        int next, heading;
    }

    private static Map<String, Stop> stations;

    /** The platforms of cta_train_stops.db by stop id, read once. */
    private static synchronized Map<String, Stop> stations() throws Exception {
        if (stations == null) {
            Map<String, Stop> read = new HashMap<>();
            String file = System.getProperty("stub.assets", "src/main/assets") + "/databases/cta_train_stops.db";
            Properties readOnly = new Properties();
            readOnly.setProperty("open_mode", "1");
            try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, readOnly);
                 ResultSet rows = db.createStatement().executeQuery(
                         "SELECT STOP_ID, PARENT_STOP_ID, STATION_NAME, LAT, LON FROM train_stops")) {
                while (rows.next()) {
                    Stop s = new Stop();
                    s.stpid = rows.getString(1); s.mapid = rows.getString(2); s.staNm = rows.getString(3);
                    s.lat = rows.getDouble(4); s.lon = rows.getDouble(5);
                    read.put(s.stpid, s);
                }
            }
            stations = read;
        }
        return stations;
    }

    private static double distance(Stop a, Stop b) {
        double dLat = a.lat - b.lat, dLon = (a.lon - b.lon) * Math.cos(Math.toRadians(a.lat));
        return Math.sqrt(dLat * dLat + dLon * dLon);
    }

    private static List<Run> runs() throws Exception {
        Map<String, Stop> stops = stations();
        Map<String, Circuit> circuits = new HashMap<>();
        for (String[] leg : Data.load("cta-train-circuits.txt")) {
            Circuit c = circuits.computeIfAbsent(leg[0], k -> new Circuit());
            c.rt = leg[1];
            for (String id : leg[5].split(",")) {
                c.stops.add(stops.get(id));
                c.legs.add(leg);
            }
        }
        // each leg runs its minutes from the stop before it (the circuit's last, for the first leg)
        for (Circuit c : circuits.values()) {
            int n = c.stops.size();
            for (int first = 0; first < n; ) {
                int end = first;
                double length = 0;
                List<Double> along = new ArrayList<>();
                while (end < n && c.legs.get(end) == c.legs.get(first)) {
                    length += distance(c.stops.get((end + n - 1) % n), c.stops.get(end));
                    along.add(length);
                    end++;
                }
                double minutes = Double.parseDouble(c.legs.get(first)[4]);
                for (int i = 0; i < along.size(); i++) {
                    double share = length == 0 ? (i + 1.0) / along.size() : along.get(i) / length;
                    c.times.add(c.minutes + minutes * share);
                }
                c.minutes += minutes;
                first = end;
            }
        }
        double minute = System.currentTimeMillis() / 60000.0;
        List<Run> runs = new ArrayList<>();
        for (String[] r : Data.load("cta-train-runs.txt")) {
            Run run = new Run();
            run.rn = r[0]; run.circuit = circuits.get(r[1]); run.dly = r[3].equals("1");
            Circuit c = run.circuit;
            int n = c.stops.size();
            run.at = (minute + Double.parseDouble(r[2])) % c.minutes;
            while (c.times.get(run.next) <= run.at) {
                run.next++;
            }
            Stop to = c.stops.get(run.next), from = c.stops.get((run.next + n - 1) % n);
            double since = run.next == 0 ? 0 : c.times.get(run.next - 1);
            double f = (run.at - since) / (c.times.get(run.next) - since);
            run.lat = Math.round((from.lat + f * (to.lat - from.lat)) * 1e6) / 1e6;
            run.lon = Math.round((from.lon + f * (to.lon - from.lon)) * 1e6) / 1e6;
            for (int i = 0; i < n && distance(from, to) == 0; i++) { // heading of the next stretch that moves
                from = to;
                to = c.stops.get((run.next + i + 1) % n);
            }
            double y = (to.lon - from.lon) * Math.cos(Math.toRadians(from.lat));
            run.heading = (int) Math.round(Math.toDegrees(Math.atan2(y, to.lat - from.lat)) + 360) % 360;
            runs.add(run);
        }
        return runs;
    }

    /** Minutes until the run reaches stop k of its circuit. */
    private static double minutesTo(Run run, int k) {
        double m = run.circuit.times.get(k) - run.at;
        return m <= 0 ? m + run.circuit.minutes : m;
    }

    /** An eta element: run reaching stop k of its circuit in the given minutes. */
    private static String eta(Run run, int k, double minutes, ZonedDateTime now, boolean position) {
        Circuit c = run.circuit;
        Stop stop = c.stops.get(k);
        String[] leg = c.legs.get(k);
        String[] ids = leg[5].split(",");
        // isSch and isFlt are fixed at 0 and flags is always empty, so no prediction here is ever
        // schedule-based or marked as a fault, unlike the live feed, where such predictions occur.
        StringBuilder out = new StringBuilder("<eta>").append(tag("staId", stop.mapid)).append(tag("stpId", stop.stpid))
                .append(tag("staNm", stop.staNm)).append(tag("stpDe", "Service toward " + leg[3]))
                .append(tag("rn", run.rn)).append(tag("rt", c.rt)).append(tag("destSt", ids[ids.length - 1]))
                .append(tag("destNm", leg[3])).append(tag("trDr", leg[2])).append(tag("prdt", now.format(SECOND)))
                .append(tag("arrT", now.plusSeconds(Math.round(minutes * 60)).format(SECOND)))
                .append(tag("isApp", minutes <= 1 ? 1 : 0)).append(tag("isSch", 0)).append(tag("isDly", run.dly ? 1 : 0))
                .append(tag("isFlt", 0)).append("<flags/>");
        if (position) {
            out.append(tag("lat", run.lat)).append(tag("lon", run.lon)).append(tag("heading", run.heading));
        }
        return out.append("</eta>").toString();
    }

    @Override
    public StubServer.Answer answer(StubServer.Request request) throws Exception {
        ZonedDateTime now = CtaBusHost.now();
        String page = request.path.toLowerCase();
        StringBuilder out = new StringBuilder();
        String error = null;
        // No key parameter is checked, whereas the live train tracker answers a request without a
        // valid key with an error. The max and rt filters of ttarrivals are ignored as well, and
        // the cut-off is fixed at 30 minutes ahead.
        if (page.equals("/api/1.0/ttarrivals.aspx")) {
            String stpid = request.param("stpid"), mapid = request.param("mapid");
            boolean known = false;
            List<Object[]> found = new ArrayList<>(); // minutes, run, stop index
            for (Run run : runs()) {
                for (int k = 0; k < run.circuit.stops.size(); k++) {
                    Stop stop = run.circuit.stops.get(k);
                    if (stop.stpid.equals(stpid) || stpid == null && stop.mapid.equals(mapid)) {
                        known = true;
                        double minutes = minutesTo(run, k);
                        if (minutes <= 30) {
                            found.add(new Object[] {minutes, run, k});
                        }
                    }
                }
            }
            found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
            for (Object[] f : found) {
                out.append(eta((Run) f[1], (Integer) f[2], (Double) f[0], now, true));
            }
            error = known ? null : stpid != null ? "104|Invalid stpid specified: " + stpid : "103|Invalid mapid specified: " + mapid;
        } else if (page.equals("/api/1.0/ttpositions.aspx")) {
            List<Run> runs = runs();
            for (String rt : CtaBusHost.list(request.param("rt"))) {
                out.append("<route name=\"").append(rt.toLowerCase()).append("\">");
                for (Run run : runs) {
                    if (run.circuit.rt.equalsIgnoreCase(rt)) {
                        Circuit c = run.circuit;
                        Stop next = c.stops.get(run.next);
                        String[] leg = c.legs.get(run.next), ids = leg[5].split(",");
                        double minutes = minutesTo(run, run.next);
                        out.append("<train>").append(tag("rn", run.rn)).append(tag("destSt", ids[ids.length - 1]))
                                .append(tag("destNm", leg[3])).append(tag("trDr", leg[2])).append(tag("nextStaId", next.mapid))
                                .append(tag("nextStpId", next.stpid)).append(tag("nextStaNm", next.staNm))
                                .append(tag("prdt", now.format(SECOND)))
                                .append(tag("arrT", now.plusSeconds(Math.round(minutes * 60)).format(SECOND)))
                                .append(tag("isApp", minutes <= 1 ? 1 : 0)).append(tag("isDly", run.dly ? 1 : 0)).append("<flags/>")
                                .append(tag("lat", run.lat)).append(tag("lon", run.lon)).append(tag("heading", run.heading))
                                .append("</train>");
                    }
                }
                out.append("</route>");
            }
            error = out.length() == 0 ? "100|Required parameter 'rt' is missing." : null;
        } else if (page.equals("/api/1.0/ttfollow.aspx")) {
            for (Run run : runs()) {
                if (run.rn.equals(request.param("runnumber"))) {
                    out.append("<position>").append(tag("lat", run.lat)).append(tag("lon", run.lon))
                            .append(tag("heading", run.heading)).append("</position>");
                    // the stops left to this leg's destination
                    for (int k = run.next; k < run.circuit.stops.size() && run.circuit.legs.get(k) == run.circuit.legs.get(run.next); k++) {
                        out.append(eta(run, k, minutesTo(run, k), now, false));
                    }
                }
            }
            error = out.length() == 0 ? "502|No trains with runnumber " + request.param("runnumber") + " were found." : null;
        } else {
            return StubServer.Answer.notFound();
        }
        String head = tag("tmst", now.format(SECOND))
                + (error == null ? tag("errCd", 0) + "<errNm/>" : tag("errCd", error.split("\\|")[0]) + tag("errNm", error.split("\\|")[1]));
        return StubServer.Answer.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ctatt>" + head + out + "</ctatt>");
    }
}

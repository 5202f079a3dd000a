/*
 * Part of the stand-in server: stands in for the CTA customer alerts feeds on
 * www.transitchicago.com (routes.aspx: a route's status; alerts.aspx: the alerts touching a
 * route), computed from stubs/server/data/cta-alerts.txt, cta-lines.txt and cta-bus-routes.txt.
 */
package stubserver;

import static stubserver.CtaBusHost.tag;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

final class CtaSiteHost implements StubServer.Host {

    /** A route the feeds know: service id, name, colour, text colour, type (R rail, B bus). */
    private static List<String[]> routes() throws Exception {
        List<String[]> routes = new ArrayList<>();
        for (String[] l : Data.load("cta-lines.txt")) {
            routes.add(new String[] {l[0], l[1], l[2], l[3], "R"});
        }
        for (String[] r : Data.load("cta-bus-routes.txt")) {
            routes.add(new String[] {r[0], r[1], r[2].substring(1), "ffffff", "B"});
        }
        return routes;
    }

    private static boolean asked(StubServer.Request request, String id) {
        String param = request.param("routeid");
        return param == null || CtaBusHost.list(param.toLowerCase()).contains(id.toLowerCase());
    }

    private static List<String[]> alerts(String id) throws Exception {
        List<String[]> alerts = new ArrayList<>();
        for (String[] a : Data.load("cta-alerts.txt")) {
            if (CtaBusHost.list(a[1].toLowerCase()).contains(id.toLowerCase())) {
                alerts.add(a);
            }
        }
        return alerts;
    }

    private static String url(String[] route) {
        return "https://www.transitchicago.com/" + (route[4].equals("R") ? "traintracker/?sid=" : "bustracker/?rt=") + route[0];
    }

    @Override
    public StubServer.Answer answer(StubServer.Request request) throws Exception {
        ZonedDateTime now = CtaBusHost.now();
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
        StringBuilder out = new StringBuilder();
        if (request.path.equalsIgnoreCase("/api/1.0/routes.aspx")) {
            for (String[] r : routes()) {
                if (asked(request, r[0])) {
                    String status = "Normal Service", colour = "404040";
                    int worst = -1;
                    for (String[] a : alerts(r[0])) {
                        if (Integer.parseInt(a[5]) > worst) {
                            worst = Integer.parseInt(a[5]); status = a[7]; colour = a[6];
                        }
                    }
                    out.append("<RouteInfo>").append(tag("Route", r[1])).append(tag("RouteColorCode", r[2]))
                            .append(tag("RouteTextColor", r[3])).append(tag("ServiceId", r[0])).append(tag("RouteURL", url(r)))
                            .append(tag("RouteStatus", status)).append(tag("RouteStatusColor", colour)).append("</RouteInfo>");
                }
            }
            return StubServer.Answer.xml(head + "<CTARoutes>" + feedHead(now, out.length() > 0) + out + "</CTARoutes>");
        }
        // Only the routeid parameter is read here; other filters that the CTA alerts feed accepts,
        // such as activeonly or stationid, are ignored, so every alert in the data file for an
        // asked route is listed whatever its dates.
        if (request.path.equalsIgnoreCase("/api/1.0/alerts.aspx")) {
            boolean known = false;
            List<String> listed = new ArrayList<>();
            for (String[] r : routes()) {
                known |= asked(request, r[0]);
                for (String[] a : asked(request, r[0]) ? alerts(r[0]) : List.<String[]>of()) {
                    if (listed.contains(a[0])) {
                        continue;
                    }
                    listed.add(a[0]);
                    ZonedDateTime day = now.truncatedTo(ChronoUnit.DAYS);
                    out.append("<Alert>").append(tag("AlertId", a[0])).append(tag("Headline", a[2]))
                            .append(tag("ShortDescription", a[3])).append(tag("FullDescription", a[4]))
                            .append(tag("SeverityScore", a[5])).append(tag("SeverityColor", a[6]))
                            .append(tag("SeverityCSS", Integer.parseInt(a[5]) > 50 ? "major" : "normal")).append(tag("Impact", a[7]))
                            .append(tag("EventStart", day.plusDays(Long.parseLong(a[8])).plusHours(4).format(CtaBusHost.MINUTE)))
                            .append(a[9].isEmpty() ? "<EventEnd/>" : tag("EventEnd", day.plusDays(Long.parseLong(a[9])).plusHours(23).format(CtaBusHost.MINUTE)))
                            .append(tag("TBD", a[9].isEmpty() ? 1 : 0)).append(tag("MajorAlert", a[10]))
                            .append(tag("AlertURL", "https://www.transitchicago.com/alert/?AlertId=" + a[0]));
                    for (String[] s : routes()) {
                        if (CtaBusHost.list(a[1].toLowerCase()).contains(s[0].toLowerCase())) {
                            out.append("<ImpactedService>").append(tag("ServiceType", s[4]))
                                    .append(tag("ServiceTypeDescription", s[4].equals("R") ? "Rail Route" : "Bus Route"))
                                    .append(tag("ServiceName", s[1])).append(tag("ServiceId", s[0]))
                                    .append(tag("ServiceBackColor", s[2])).append(tag("ServiceTextColor", s[3]))
                                    .append(tag("ServiceURL", url(s))).append("</ImpactedService>");
                        }
                    }
                    out.append("</Alert>");
                }
            }
            return StubServer.Answer.xml(head + "<CTAAlerts>" + feedHead(now, known) + out + "</CTAAlerts>");
        }
        return StubServer.Answer.notFound();
    }

    /** The feeds' time stamp and error fields; an unknown route id gives error 500. */
    private static String feedHead(ZonedDateTime now, boolean known) {
        return tag("TimeStamp", now.truncatedTo(ChronoUnit.SECONDS).toLocalDateTime())
                + (known ? tag("ErrorCode", 0) + "<ErrorMessage/>" : tag("ErrorCode", 500) + tag("ErrorMessage", "Invalid parameter: routeid"));
    }
}

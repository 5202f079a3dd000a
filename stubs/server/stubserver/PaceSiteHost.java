/*
 * Part of the stand-in server: stands in for www.pacebus.com, the Pace web site. Answers the
 * route page /route/{number} (its passenger notices, in the node layout PaceTracker's scrapers
 * read, and the link to the schedule PDF), that schedule PDF and the route map PDF
 * /pdf/maps/{number}map.pdf. All are computed from stubs/server/data/pace.txt.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PaceSiteHost implements StubServer.Host {

    @Override
    public StubServer.Answer answer(StubServer.Request request) {
        Matcher page = Pattern.compile("/route/(\\w+)/?").matcher(request.path);
        Matcher schedule = Pattern.compile("/sites/default/files/schedules/(\\w+)\\.pdf").matcher(request.path);
        Matcher map = Pattern.compile("/pdf/maps/(\\w+)map\\.pdf").matcher(request.path);
        String number = page.matches() ? page.group(1) : schedule.matches() ? schedule.group(1) : map.matches() ? map.group(1) : "";
        List<String[]> route = PaceTrackerHost.rows("route", number);
        if (route.isEmpty()) {
            return StubServer.Answer.notFound();
        }
        String[] r = route.get(0);
        if (page.matches()) {
            return StubServer.Answer.html(routePage(r));
        }
        List<String> lines = new ArrayList<>();
        lines.add("Pace Route " + r[1] + " - " + r[2] + (map.matches() ? " route map" : " schedule"));
        for (String[] service : PaceTrackerHost.rows("service", r[3])) {
            List<String[]> stops = PaceTrackerHost.rows("stop", r[3], service[2]);
            if (map.matches()) {
                lines.add(stops.get(0)[3] + ":");
                for (String[] stop : stops) {
                    lines.add("  " + stop[5] + " (" + stop[6] + ", " + stop[7] + ")");
                }
            } else {
                DateTimeFormatter clock = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
                lines.add(stops.get(0)[3] + ": " + stops.get(0)[5] + " to " + stops.get(stops.size() - 1)[5]);
                lines.add("  every " + service[5] + " minutes, first trip " + clock.format(LocalTime.parse(service[3]))
                        + ", last trip " + clock.format(LocalTime.parse(service[4])));
            }
        }
        return new StubServer.Answer(200, "application/pdf", pdf(lines));
    }

    private static String routePage(String[] r) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html lang=\"en\">\n<head><title>").append(r[1]).append(" - ")
                .append(r[2]).append(" | Pace Bus</title></head>\n<body>\n<h1>").append(r[1]).append(" ").append(r[2]).append("</h1>\n")
                .append("<a aria-label=\"View the route schedule PDF\" href=\"/sites/default/files/schedules/").append(r[1])
                .append(".pdf\">Schedule</a>\n<section class=\"notices\">\n");
        DateTimeFormatter date = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);
        for (String[] n : PaceTrackerHost.rows("notice", r[1])) {
            // the scrapers walk child nodes by position: no whitespace inside a notice
            html.append("<div class=\"notice-info\"><div class=\"category\"><i></i><span>").append(n[2])
                    .append("</span></div><a class=\"passenger-notice-name\" href=\"").append(n[6]).append("\"><span>").append(n[3])
                    .append("</span></a><div class=\"date\"><i></i><span><time>")
                    .append(date.format(LocalDate.now(Data.CHICAGO).minusDays(Integer.parseInt(n[4]))))
                    .append("</time></span></div><div class=\"info\"><i></i><p>").append(n[5])
                    .append("</p></div><a class=\"more-link\" href=\"").append(n[6]).append("\">Read more</a></div>\n");
        }
        return html.append("</section>\n</body>\n</html>\n").toString();
    }

    /** A one-page PDF showing the given lines of text. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 750 Td 14 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            out.writeBytes(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int start = out.size();
        out.writeBytes((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }
}

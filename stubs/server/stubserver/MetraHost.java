/*
 * Part of the stand-in server: stands in for metrarail.com. Answers the station details
 * (/stations-get-json-nolink/{id}), the old train tracker
 * (.../trainTracker.get_train_data.json?line=&origin=&destination=) and the station photos
 * (.../maps-schedules/station-photos/{id}.png and .../maps-schedules/{id}.png). Stations and
 * trains come from the app's quicktrack-metra.db, details and delays from stubs/server/data/metra.txt;
 * a photo is a plain picture in a colour of its own station.
 */
package stubserver;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MetraHost implements StubServer.Host {

    private static final String[] DETAILS = {"Address", "field_station_city", "field_station_state", "field_station_zip",
            "field_station_phone", "Parking", "field_station_agent_hours", "field_station_waiting_room_hours",
            "field_station_accessibility", "field_station_related_website"};

    @Override
    public StubServer.Answer answer(StubServer.Request request) throws Exception {
        Matcher info = Pattern.compile("/stations-get-json-nolink/(.+)").matcher(request.path);
        Matcher photo = Pattern.compile("/sites/default/files/assets/maps-schedules/(station-photos/)?(.+)\\.png").matcher(request.path);
        if (info.matches()) {
            return stationInfo(info.group(1));
        }
        if (request.path.endsWith("trainTracker.get_train_data.json")) {
            return trainData(String.valueOf(request.param("line")), String.valueOf(request.param("origin")),
                    String.valueOf(request.param("destination")), ZonedDateTime.now(Data.CHICAGO));
        }
        if (photo.matches()) {
            for (MetraData.Station s : MetraData.STATIONS.values()) {
                if (s.id.toLowerCase(Locale.ROOT).replace("'", "").equals(photo.group(2))) {
                    return new StubServer.Answer(200, "image/png", ContentHost.png(320, 200, s.id.hashCode() & 0x7f7f7f | 0x404040));
                }
            }
        }
        return StubServer.Answer.notFound();
    }

    private static StubServer.Answer stationInfo(String id) {
        MetraData.Station s = MetraData.STATIONS.get(id.equalsIgnoreCase("GRAND-CIC") ? "GRAND/CIC" : id);
        if (s == null) {
            return StubServer.Answer.json("{\"nodes\":[]}");
        }
        StringBuilder node = new StringBuilder("{\"title\":").append(Data.q(s.name))
                .append(",\"field_station_zone\":").append(Data.q(s.zone))
                .append(",\"field_station_train_lines\":").append(Data.q(String.join(", ", s.lines)))
                .append(",\"field_station_photo\":").append(Data.q(MetraData.photoUrl(s.id)));
        List<String[]> details = Data.rows(MetraData.DATA, "station", s.id);
        for (int i = 0; !details.isEmpty() && i < DETAILS.length; i++) {
            node.append(",\"").append(DETAILS[i]).append("\":").append(Data.q(details.get(0)[i + 2]));
        }
        return StubServer.Answer.json("{\"nodes\":[{\"node\":" + node + "}}]}");
    }

    /** The next trains (today's, then tomorrow's) of a line from one station to another, up to three. */
    private static StubServer.Answer trainData(String line, String origin, String destination, ZonedDateTime now) {
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("hh:mm", Locale.US), half = DateTimeFormatter.ofPattern("a", Locale.US);
        List<String> trains = new ArrayList<>();
        for (LocalDate day = now.toLocalDate(); trains.size() < 3 && !day.isAfter(now.toLocalDate().plusDays(1)); day = day.plusDays(1)) {
            List<Object[]> found = new ArrayList<>();
            for (MetraData.Trip trip : MetraData.TRIPS.values()) {
                int from = trip.indexOf(origin), to = trip.indexOf(destination);
                if (trip.route.equalsIgnoreCase(line) && from >= 0 && from < to && MetraData.runs(trip, day)) {
                    found.add(new Object[] {MetraData.Trip.at(trip.calls.get(from).departure, day), trip, from, to});
                }
            }
            found.sort((a, b) -> ((ZonedDateTime) a[0]).compareTo((ZonedDateTime) b[0]));
            for (Object[] f : found) {
                MetraData.Trip trip = (MetraData.Trip) f[1];
                ZonedDateTime depart = (ZonedDateTime) f[0];
                ZonedDateTime arrive = MetraData.Trip.at(trip.calls.get((int) f[3]).arrival, day);
                int late = trip.late();
                if (trains.size() == 3 || depart.plusSeconds(late).isBefore(now)) {
                    continue;
                }
                trains.add("{\"train_num\":" + Data.q(trip.number()) + ",\"trip_id\":" + Data.q(trip.id) + ",\"status\":1,\"error\":\"\""
                        + ",\"timestamp\":" + Data.q(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now.withNano(0)))
                        + times("scheduled_dpt_time", "schDepartInTheAM", depart, clock, half)
                        + times("scheduled_arv_time", "schArriveInTheAM", arrive, clock, half)
                        + times("estimated_dpt_time", "estDepartInTheAM", depart.plusSeconds(late), clock, half)
                        + times("estimated_arv_time", "estArriveInTheAM", arrive.plusSeconds(late), clock, half)
                        + ",\"hasDelay\":" + (late >= 60) + ",\"isRed\":" + (late >= 300) + ",\"notDeparted\":true,\"hasData\":true"
                        + ",\"bikesText\":" + Data.q(trip.calls.get((int) f[2]).bikes ? "Yes" : "No") + "}");
            }
        }
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < trains.size(); i++) {
            json.append(i > 0 ? "," : "").append("\"train").append(i + 1).append("\":").append(trains.get(i));
        }
        return StubServer.Answer.json(json.append('}').toString());
    }

    private static String times(String time, String half, ZonedDateTime at, DateTimeFormatter clock, DateTimeFormatter ampm) {
        return ",\"" + time + "\":" + Data.q(clock.format(at)) + ",\"" + half + "\":" + Data.q(ampm.format(at).toLowerCase(Locale.ROOT));
    }
}

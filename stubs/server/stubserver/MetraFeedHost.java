/*
 * Part of the stand-in server: stands in for s3.amazonaws.com, where the Metra GTFS-realtime feeds
 * are kept as JSON (garterix/gtfs/metra-positions.json and metra-tripupdates.json, top-level
 * arrays). Every train of the data set's trips that runs today is in them: its position computed
 * from its schedule and the time now (before it leaves, at its first station; after it arrives,
 * at its last), and its trip update from how late the data set says it runs.
 */
package stubserver;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Locale;

final class MetraFeedHost implements StubServer.Host {

    MetraFeedHost() {
        // the Metra data set is read when the server starts
        MetraData.TRIPS.size();
    }

    @Override
    public StubServer.Answer answer(StubServer.Request request) {
        switch (request.path) {
            case "/garterix/gtfs/metra-positions.json":
                return positions(ZonedDateTime.now(Data.CHICAGO));
            case "/garterix/gtfs/metra-tripupdates.json":
                StringBuilder json = new StringBuilder("[");
                for (MetraData.Trip trip : MetraData.today()) {
                    json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(Data.q(trip.id))
                            .append(",\"trip_update\":").append(tripUpdate(trip, LocalDate.now(Data.CHICAGO))).append('}');
                }
                return StubServer.Answer.json(json.append(']').toString());
            default:
                return StubServer.Answer.notFound();
        }
    }

    private static StubServer.Answer positions(ZonedDateTime now) {
        StringBuilder json = new StringBuilder("[");
        List<MetraData.Trip> trips = MetraData.today();
        for (int i = 0; i < trips.size(); i++) {
            MetraData.Trip trip = trips.get(i);
            double[] at = MetraData.position(trip, now);
            if (at == null) {
                continue;
            }
            json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(i + 1).append(",\"is_deleted\":false")
                    .append(",\"vehicle\":{\"trip\":").append(trip(trip, now.toLocalDate()))
                    .append(",\"vehicle\":").append(vehicle(trip))
                    .append(",\"position\":{\"latitude\":").append(Data.q(String.format(Locale.ROOT, "%.6f", at[0])))
                    .append(",\"longitude\":").append(Data.q(String.format(Locale.ROOT, "%.6f", at[1])))
                    .append(",\"bearing\":").append(Data.q(Long.toString(Math.round(at[2]))))
                    .append("},\"timestamp\":{\"low\":").append(Data.q(Long.toString(now.toEpochSecond())))
                    .append(",\"high\":0,\"unsigned\":true}}}");
        }
        return StubServer.Answer.json(json.append(']').toString());
    }

    static String trip(MetraData.Trip trip, LocalDate day) {
        return "{\"trip_id\":" + Data.q(trip.id) + ",\"route_id\":" + Data.q(trip.route) + ",\"direction_id\":" + Data.q(trip.direction())
                + ",\"start_time\":" + Data.q(trip.calls.get(0).departure) + ",\"start_date\":" + Data.q(day.toString().replace("-", "")) + "}";
    }

    static String vehicle(MetraData.Trip trip) {
        // the engine number is made up from the train number; the label is the train number
        return "{\"id\":" + Data.q(Integer.toString(8500 + Integer.parseInt(trip.number()) % 100)) + ",\"label\":" + Data.q(trip.number()) + "}";
    }

    /** A GTFS-realtime trip update: every stop of the trip, late by the data set's delay. */
    static String tripUpdate(MetraData.Trip trip, LocalDate day) {
        StringBuilder json = new StringBuilder("{\"trip\":").append(trip(trip, day)).append(",\"vehicle\":").append(vehicle(trip))
                .append(",\"stop_time_update\":[");
        int late = trip.late();
        for (int i = 0; i < trip.calls.size(); i++) {
            MetraData.Call call = trip.calls.get(i);
            json.append(i > 0 ? "," : "").append("{\"stop_sequence\":").append(i + 1).append(",\"stop_id\":").append(Data.q(call.stopId))
                    .append(",\"arrival\":{\"delay\":").append(late).append(",\"time\":{\"low\":")
                    .append(Data.q(Long.toString(MetraData.Trip.at(call.arrival, day).toEpochSecond() + late)))
                    .append("}},\"departure\":{\"delay\":").append(late).append(",\"time\":{\"low\":")
                    .append(Data.q(Long.toString(MetraData.Trip.at(call.departure, day).toEpochSecond() + late))).append("}}}");
        }
        return json.append("]}").toString();
    }
}

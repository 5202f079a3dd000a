/*
 * Part of the stand-in server: stands in for PubNub (ps1..ps15.pubnub.com), where Metra trip
 * updates and alerts were published. Answers the history of a channel tripUpdate-{trip id} (the
 * trip's latest update, as in the s3 feed) and a subscribe to the alerts channel (the alerts of
 * stubs/server/data/metra.txt in force now, with their train's trip).
 */
package stubserver;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PubNubHost implements StubServer.Host {

    @Override
    public StubServer.Answer answer(StubServer.Request request) {
        Matcher history = Pattern.compile("/v2/history/sub-key/sub-c-[-0-9a-f]+/channel/tripUpdate-(.+)").matcher(request.path);
        Matcher subscribe = Pattern.compile("/subscribe/sub-c-[-0-9a-f]+/alerts/0/\\d+").matcher(request.path);
        ZonedDateTime now = ZonedDateTime.now(Data.CHICAGO);
        String timetoken = now.toInstant().toEpochMilli() + "0000";
        if (history.matches()) {
            MetraData.Trip trip = MetraData.TRIPS.get(history.group(1));
            return StubServer.Answer.json(trip == null || !MetraData.runs(trip, now.toLocalDate()) ? "[[],0,0]"
                    : "[[{\"trip_update\":" + MetraFeedHost.tripUpdate(trip, LocalDate.now(Data.CHICAGO)) + "}]," + timetoken + "," + timetoken + "]");
        }
        if (!subscribe.matches()) {
            return StubServer.Answer.notFound();
        }
        StringBuilder json = new StringBuilder("[[");
        for (String[] a : AlertsHost.active()) {
            MetraData.Trip trip = AlertsHost.trip(a[4]);
            String route = trip != null ? trip.route : a[2];
            json.append(json.length() > 2 ? "," : "").append("{\"id\":").append(Data.q(a[1])).append(",\"alert\":{")
                    .append("\"active_period\":[{\"start\":{\"low\":").append(Data.q(Long.toString(now.minusHours(Long.parseLong(a[5])).toEpochSecond())))
                    .append("},\"end\":{\"low\":").append(Data.q(Long.toString(now.plusHours(Long.parseLong(a[6])).toEpochSecond()))).append("}}]")
                    .append(",\"informed_entity\":[{\"trip\":{").append(route.isEmpty() ? "" : "\"route_id\":" + Data.q(route))
                    .append(trip == null ? "" : ",\"trip_id\":" + Data.q(trip.id) + ",\"start_time\":" + Data.q(trip.calls.get(0).departure)
                            + ",\"start_date\":" + Data.q(now.toLocalDate().toString().replace("-", "")))
                    .append("}").append(a[3].isEmpty() ? "" : ",\"stop_id\":" + Data.q(a[3])).append("}]")
                    .append(",\"header_text\":").append(AlertsHost.text(a[7]))
                    .append(",\"description_text\":").append(AlertsHost.text(a[8])).append("}}");
        }
        return StubServer.Answer.json(json.append("],").append(Data.q(timetoken)).append(']').toString());
    }
}

/*
 * Part of the stand-in server: stands in for Divvy's GBFS feed (gbfs.divvybikes.com), station
 * information and station status, from stubs/server/data/divvy-stations.txt.
 */
package stubserver;

import java.util.List;

final class DivvyHost implements StubServer.Host {

    @Override
    public StubServer.Answer answer(StubServer.Request request) throws Exception {
        boolean info = request.path.endsWith("/station_information.json");
        if (!info && !request.path.endsWith("/station_status.json")) {
            return StubServer.Answer.notFound();
        }
        long now = System.currentTimeMillis() / 1000;
        StringBuilder out = new StringBuilder();
        for (String[] s : Data.load("divvy-stations.txt")) {
            out.append(out.length() == 0 ? "" : ",").append("{\"station_id\":").append(str(s[0]));
            if (info) {
                out.append(",\"name\":").append(str(s[1])).append(",\"capacity\":").append(s[2])
                        .append(",\"lat\":").append(s[3]).append(",\"lon\":").append(s[4])
                        .append(",\"station_type\":").append(str(s[5]));
            } else {
                int docks = Integer.parseInt(s[2]);
                for (int i : List.of(6, 7, 9, 10)) {
                    docks -= Integer.parseInt(s[i]);
                }
                out.append(",\"station_status\":").append(str(s[11]))
                        .append(",\"last_reported\":").append(now - Long.parseLong(s[14]))
                        .append(",\"num_bikes_available\":").append(s[6]).append(",\"num_ebikes_available\":").append(s[7])
                        .append(",\"num_scooters_available\":").append(s[8]).append(",\"num_bikes_disabled\":").append(s[9])
                        .append(",\"num_docks_disabled\":").append(s[10]).append(",\"num_docks_available\":").append(Math.max(docks, 0))
                        .append(",\"is_renting\":").append(s[12]).append(",\"is_returning\":").append(s[13]);
            }
            out.append("}");
        }
        return StubServer.Answer.json("{\"last_updated\":" + now + ",\"ttl\":60,\"data\":{\"stations\":[" + out + "]}}");
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

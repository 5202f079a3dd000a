/*
 * Part of the stand-in server: reads the small data sets in stubs/server/data (one record a line,
 * fields split by "|", "#" starts a comment) and holds the Chicago zone and the JSON quoting the
 * hosts share. Used by AlertsHost, ContentHost, CtaBusHost, CtaSiteHost, CtaTrainHost, DivvyHost,
 * MetraFeedHost, MetraHost, PaceSiteHost, PaceTrackerHost, PubNubHost, WeatherHost and MetraData.
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

final class Data {

    static final ZoneId CHICAGO = ZoneId.of("America/Chicago");

    private Data() {
    }

    static Path dir() {
        return Path.of(System.getProperty("stub.data", "stubs/server/data"));
    }

    static List<String[]> load(String file) {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(dir().resolve(file))) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    rows.add(line.split("\\|", -1));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data " + file + " unreadable", e);
        }
        return rows;
    }

    /** The rows of one kind whose leading fields equal keys. */
    static List<String[]> rows(List<String[]> data, String kind, String... keys) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : data) {
            boolean match = row[0].equals(kind);
            for (int i = 0; match && i < keys.length; i++) {
                match = row[i + 1].equals(keys[i]);
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    /** A JSON string (or null). */
    static String q(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}

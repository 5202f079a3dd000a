/*
 * Part of the stand-in server: stands in for api.weather.gov, the National Weather Service API.
 * Answers /gridpoints/{office}/{x},{y}/forecast (the URLs the station databases hold, and
 * WeatherTracker's Chicago one) with fourteen day and night periods from now, computed from the
 * monthly normals and skies in stubs/server/data/weather.txt, varied by day and grid point.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a forecast from monthly normals and a seed made of the date and grid x,y, not from real
 * weather as api.weather.gov does; the three-letter office code must match but never changes the
 * result.
 */
final class WeatherHost implements StubServer.Host {

    private static final List<String[]> DATA = Data.load("weather.txt");
    private static final String[] WINDS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    @Override
    public StubServer.Answer answer(StubServer.Request request) {
        Matcher m = Pattern.compile("/gridpoints/([A-Z]{3})/(\\d+),(\\d+)/forecast").matcher(request.path);
        // Only the gridpoint forecast path is answered; other api.weather.gov paths, such as
        // /points or /forecast/hourly, get a 404 here.
        if (!m.matches()) {
            return StubServer.Answer.notFound();
        }
        int x = Integer.parseInt(m.group(2)), y = Integer.parseInt(m.group(3));
        ZonedDateTime now = ZonedDateTime.now(Data.CHICAGO).truncatedTo(ChronoUnit.HOURS);
        // NWS periods: day 6 am to 6 pm, night 6 pm to 6 am; the first one starts now
        boolean day = now.getHour() >= 6 && now.getHour() < 18;
        ZonedDateTime start = now;
        ZonedDateTime end = now.truncatedTo(ChronoUnit.DAYS).plusHours(day ? 18 : now.getHour() < 6 ? 6 : 30);
        StringBuilder json = new StringBuilder("{\"type\":\"Feature\",\"properties\":{\"units\":\"us\",\"generatedAt\":")
                .append(Data.q(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(now))).append(",\"periods\":[");
        for (int n = 1; n <= 14; n++) {
            ZonedDateTime date = day ? start : start.minusHours(6);
            String weekday = date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
            String name = n > 2 ? weekday + (day ? "" : " Night")
                    : n == 1 ? (day ? (now.getHour() >= 12 ? "This Afternoon" : "Today") : now.getHour() < 6 ? "Overnight" : "Tonight")
                    : day ? (now.getHour() < 6 ? "Today" : weekday) : "Tonight";
            long seed = Math.floorMod(date.toLocalDate().toEpochDay() * 31 + x * 7L + y * 13L + (day ? 0 : 5), 1009);
            String[] normal = Data.rows(DATA, "normal", Integer.toString(date.getMonthValue())).get(0);
            int temperature = Integer.parseInt(normal[day ? 2 : 3]) + (int) (seed % 11) - 5;
            List<String[]> skies = Data.rows(DATA, "sky");
            String[] sky = skies.get((int) (seed % skies.size()));
            String wind = WINDS[(int) (seed % WINDS.length)], speed = (5 + seed % 4 * 5) + " mph";
            // Every period here has a null temperatureTrend, while api.weather.gov can fill that
            // field.
            json.append(n > 1 ? "," : "").append("{\"number\":").append(n).append(",\"name\":").append(Data.q(name))
                    .append(",\"startTime\":").append(Data.q(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(start)))
                    .append(",\"endTime\":").append(Data.q(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(end)))
                    .append(",\"isDaytime\":").append(day).append(",\"temperature\":").append(temperature)
                    .append(",\"temperatureUnit\":\"F\",\"temperatureTrend\":null,\"windSpeed\":").append(Data.q(speed))
                    .append(",\"windDirection\":").append(Data.q(wind))
                    .append(",\"icon\":").append(Data.q("https://api.weather.gov/icons/land/" + (day ? "day/" : "night/") + sky[3] + "?size=medium"))
                    .append(",\"shortForecast\":").append(Data.q(sky[day ? 1 : 2]))
                    .append(",\"detailedForecast\":").append(Data.q(sky[day ? 1 : 2] + ", with a " + (day ? "high near " : "low around ")
                            + temperature + ". " + wind + " wind around " + speed + "."))
                    .append('}');
            start = end;
            end = end.plusHours(12);
            day = !day;
        }
        return new StubServer.Answer(200, "application/geo+json", json.append("]}}").toString().getBytes(StandardCharsets.UTF_8));
    }
}

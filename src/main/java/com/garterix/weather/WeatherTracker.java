/*
 * Fetches a weather forecast as JSON over HTTP and turns the first forecast period into a
 * WeatherResults. The station lookups open a train or Metra database handler to find the forecast
 * URL, pass it to fetchWeather, and close the handler after the request returns. getChicagoWeather
 * skips the lookup and uses a fixed gridpoint URL. Callers get null when the URL is empty, the
 * request fails, or the JSON lacks a required field, so every caller must handle null.
 */
package com.garterix.weather;

import android.content.Context;

import com.garterix.metra.results.MetraStationResults;
import com.jalnetix.jalnetix.database.MetraDatabaseHandler2;
import com.jalnetix.jalnetix.database.TrainDatabaseHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherTracker {
    public Context context;

    public WeatherTracker(Context c) {
        context = c;
    }

    /**
     * Sends a GET asking for JSON and reads the body only on 200 or 201. It then reads
     * properties.periods[0] and copies its fields into a WeatherResults. Every field except
     * temperatureTrend uses a getX call that throws when the key is missing. The catch turns that,
     * and any network error, into null.
     */
    public final WeatherResults fetchWeather(String weatherUrl) {
        WeatherResults weatherResults = null;

        // An empty URL returns null without opening a connection, for example when a station has
        // no stored forecast URL.
        if (!weatherUrl.equals("")) {
            try {
                HttpURLConnection client = (HttpURLConnection) new URL(weatherUrl).openConnection();

                client.setRequestMethod("GET");
                client.setRequestProperty("Accept", "application/json");
                client.setRequestProperty("User-Agent", "GarteRix (http://www.transit-app.example; contact@transit-app.example)");
                client.setRequestProperty("Content-Type", "application/json");

                client.connect();

                int status = client.getResponseCode();

                // Body is only read on success; otherwise parsing the empty text fails and null is returned
                StringBuilder sb = new StringBuilder();

                switch (status) {
                    case 200:
                    case 201:
                        BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));
                        String line;

                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }

                        br.close();
                }

                JSONObject json = new JSONObject(sb.toString());

                JSONObject properties = json.getJSONObject("properties");
                JSONArray periods = properties.getJSONArray("periods");
                // Only the first period is used. An empty periods array throws here, and the catch
                // returns null.
                JSONObject period = periods.getJSONObject(0);

                int number = period.getInt("number");
                String name = period.getString("name");
                String startTime = period.getString("startTime");
                String endTime = period.getString("endTime");
                boolean isDaytime = period.getBoolean("isDaytime");
                int temperature = period.getInt("temperature");
                String temperatureUnit = period.getString("temperatureUnit");
                // optString lets a forecast without a trend still parse, where getString would
                // throw and discard the whole result.
                String temperatureTrend = period.optString("temperatureTrend");
                String windSpeed = period.getString("windSpeed");
                String windDirection = period.getString("windDirection");
                String icon = period.getString("icon");
                String shortForecast = period.getString("shortForecast");
                String detailedForecast = period.getString("detailedForecast");

                weatherResults = new WeatherResults(number, name, startTime, endTime, isDaytime, temperature, temperatureUnit, temperatureTrend, windSpeed, windDirection, icon, shortForecast, detailedForecast);

            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        }

        return weatherResults;
    }

    /**
     * The request runs on the calling thread. On Android's main thread the connection throws, and
     * fetchWeather returns null from its catch.
     */
    public WeatherResults getCtaTrainWeather(String stationName) {
        TrainDatabaseHandler trainDB = new TrainDatabaseHandler(context);
        String weatherUrl = trainDB.getWeatherUrl(stationName);
        WeatherResults weatherResults = fetchWeather(weatherUrl);

        // The handler is closed only after fetchWeather returns, because the URL lookup above
        // needs it open.
        trainDB.close();

        return weatherResults;
    }

    public WeatherResults getMetraWeather(String stationName) {
        MetraStationResults metraStationResults = new MetraStationResults();
        metraStationResults.setStationId(stationName);

        MetraDatabaseHandler2 metraDatabaseHandler2 = new MetraDatabaseHandler2(context);
        // The station name is the lookup key for the stored forecast URL. The result goes straight
        // to fetchWeather, so an empty value yields null.
        String weatherUrl = metraDatabaseHandler2.getStationWeather(stationName);

        WeatherResults weatherResults = fetchWeather(weatherUrl);

        metraDatabaseHandler2.close();

        return weatherResults;
    }

    public WeatherResults getChicagoWeather() {
        // A fixed forecast URL from the public weather.gov API. No database lookup is needed here.
        String weatherUrl = "https://api.weather.gov/gridpoints/LOT/75,72/forecast";
        WeatherResults weatherResults = fetchWeather(weatherUrl);

        return weatherResults;
    }
}

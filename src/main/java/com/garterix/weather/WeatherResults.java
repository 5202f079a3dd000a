/*
 * Holds one forecast period as thirteen values that are fixed in the constructor, since every
 * field is final and there are no setters. Temperature is the only value with a getter, so it is
 * the only one a caller outside this class can read back.
 */
package com.garterix.weather;

/**
 * Stores one period of a weather.gov forecast, as WeatherTracker reads it.
 */
public class WeatherResults {
    private final int number;
    private final String name;
    private final String startTime;
    private final String endTime;
    private final boolean isDaytime;
    /**
     * A whole number in whatever unit temperatureUnit names; nothing here converts between units.
     */
    private final int temperature;
    private final String temperatureUnit;
    private final String temperatureTrend;
    /**
     * Wind speed and direction stay as the forecast's text, so any arithmetic on them needs
     * parsing first.
     */
    private final String windSpeed;
    private final String windDirection;
    private final String icon;
    private final String shortForecast;
    private final String detailedForecast;

    /**
     * The parameters are positional and repeat types (two ints, many Strings), so swapped
     * arguments compile without warning.
     */
    public WeatherResults(int number, String name, String startTime, String endTime, boolean isDaytime, int temperature, String temperatureUnit, String temperatureTrend, String windSpeed, String windDirection, String icon, String shortForecast, String detailedForecast) {
        this.number = number;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isDaytime = isDaytime;
        this.temperature = temperature;
        this.temperatureUnit = temperatureUnit;
        this.temperatureTrend = temperatureTrend;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
        this.icon = icon;
        this.shortForecast = shortForecast;
        this.detailedForecast = detailedForecast;
    }

    public int getTemperature() {
        return temperature;
    }
}

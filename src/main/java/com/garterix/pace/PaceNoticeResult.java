/*
 * Holds one scraped notice as seven strings that are set once in the constructor and read back
 * through matching getters. Nothing is checked or parsed, so any field keeps exactly what the
 * caller passed, null or empty included.
 */
package com.garterix.pace;

/**
 * Stores one service notice scraped from a Pace route page.
 * <p>
 * PaceTracker passes the route number as the first argument.
 */
public class PaceNoticeResult {
    private final String routeNum;
    private final String routeName;
    private final String category;
    private final String title;
    /**
     * Kept as the text that was scraped, not a parsed time, so callers cannot sort or compare
     * notices by it.
     */
    private final String dateTime;
    private final String info;
    private final String noticeUrl;

    /**
     * Every parameter is a String, so two swapped arguments still compile and silently land in the
     * wrong fields.
     */
    public PaceNoticeResult(String routeNum, String routeName, String category, String title, String dateTime, String info, String noticeUrl) {
        this.routeNum = routeNum;
        this.routeName = routeName;
        this.category = category;
        this.title = title;
        this.dateTime = dateTime;
        this.info = info;
        this.noticeUrl = noticeUrl;
    }

    public String getRouteNum() {
        return routeNum;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getInfo() {
        return info;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }
}

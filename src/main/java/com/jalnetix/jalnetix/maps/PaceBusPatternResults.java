package com.jalnetix.jalnetix.maps;

import java.util.ArrayList;

/**
 * Stores the points of one Pace route trace, in drawing order.
 */
public class PaceBusPatternResults {
    private ArrayList<PaceBusPointResults> paceBusPoints = new ArrayList<>();

    public ArrayList<PaceBusPointResults> getPaceBusPoints() {
        return paceBusPoints;
    }

    public void setPaceBusPoints(ArrayList<PaceBusPointResults> paceBusPoints) {
        this.paceBusPoints = paceBusPoints;
    }
}

/*
 * Holds the String id, feet and direction of one pattern together with its list of
 * PatternPointResults.
 */
package com.jalnetix.jalnetix.misc;

import java.util.ArrayList;

public class PatternRouteResults {

    public String id;
    public String feet;
    public String direction;
    public ArrayList<PatternPointResults> points;

    public PatternRouteResults(){}

    public String getDirection() {
        return direction;
    }

    public String getFeet() {
        return feet;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of this
     * object. It is null until setPoints runs.
     */
    public ArrayList<PatternPointResults> getPoints() {
        return points;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setFeet(String feet) {
        this.feet = feet;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPoints(ArrayList<PatternPointResults> points) {
        this.points = points;
    }

}

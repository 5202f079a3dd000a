/*
 * Holds one route direction's name, used for rows and intent extras.
 */
package com.jalnetix.jalnetix.bus.directions;

public class DirectionResults {
    public String dir;
    public String getDirection() {
        return dir;
    }
    public void setDirection(String direction) {
        this.dir = direction;
    }
}

package com.garterix.metra;

/**
 * Pairs a lookup name with a display station name. Both are null until set.
 */
public class MetraTrainStationsResults {

    public String lookupName;
    public String stationName;


    public String getLookupName() {
        return this.lookupName;
    }

    public String getStationName() {
        return this.stationName;
    }

    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

}

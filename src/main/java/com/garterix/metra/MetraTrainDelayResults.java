package com.garterix.metra;

/**
 * Plain holder for one delay entry. Times, timestamps and train numbers are all kept as unparsed
 * strings, so sorting or comparing them needs parsing by the caller.
 */
public class MetraTrainDelayResults {

    public String corridor;
    public String delayTime;
    public String lastUpdate;
    public String metraLine;
    public String timestamp;
    public String trainNum;


    public String getCorridor() {
        return this.corridor;
    }

    public String getDelayTime() {
        return this.delayTime;
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    public String getMetraLine() {
        return this.metraLine;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getTrainNum() {
        return this.trainNum;
    }

    public void setCorridor(String str) {
        this.corridor = str;
    }

    public void setDelayTime(String str) {
        this.delayTime = str;
    }

    public void setLastUpdate(String str) {
        this.lastUpdate = str;
    }

    public void setMetraLine(String str) {
        this.metraLine = str;
    }

    public void setTimestamp(String str) {
        this.timestamp = str;
    }

    public void setTrainNum(String str) {
        this.trainNum = str;
    }
}

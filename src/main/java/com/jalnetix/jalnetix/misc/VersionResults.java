/*
 * Plain holder for the three version strings read from the versions file: Metra database, header
 * images and app. Any field may be null when its tag was missing or reading failed.
 */
package com.jalnetix.jalnetix.misc;

public class VersionResults {

    public String metraDbVersion;
    public String imagesVersion;
    public String appVersion;

    public String getAppVersion() {
        return appVersion;
    }

    public String getImagesVersion() {
        return imagesVersion;
    }

    public String getMetraDbVersion() {
        return metraDbVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setImagesVersion(String imagesVersion) {
        this.imagesVersion = imagesVersion;
    }

    public void setMetraDbVersion(String metraDbVersion) {
        this.metraDbVersion = metraDbVersion;
    }
}

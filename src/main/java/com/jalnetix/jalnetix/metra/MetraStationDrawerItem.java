/*
 * Drawer item for a Metra station. Each setter records the value in a public field and then
 * delegates to PrimaryDrawerItem, so callers can read back what was set. The two withDescription
 * overloads keep only one description source active at a time.
 */
package com.jalnetix.jalnetix.metra;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

public class MetraStationDrawerItem extends PrimaryDrawerItem {

    public int descriptionTextColor = 0;
    public String badge;
    /**
     * -1 means no resource is set; withDescription(String) puts it back to -1.
     */
    public int descriptionRes = -1;

    public int textColor = 0;
    public int badgeColor = 0;

    @Override
    public MetraStationDrawerItem withDescriptionTextColor(int descriptionTextColor){
        this.descriptionTextColor = descriptionTextColor;
        super.withDescriptionTextColor(descriptionTextColor);
        return this;
    }

    @Override
    public MetraStationDrawerItem withBadge(String badge) {
        this.badge = badge;
        super.withBadge(badge);
        return this;
    }

    @Override
    public MetraStationDrawerItem withDescription(int descriptionRes) {
        // Clears any earlier string, so only the resource id remains in effect.
        this.description = null;
        this.descriptionRes = descriptionRes;
        super.withDescription(descriptionRes);
        return this;
    }

    @Override
    public MetraStationDrawerItem withDescription(String description) {
        this.descriptionRes = -1;
        this.description = description;
        super.withDescription(description);
        return this;
    }

    public String description;
}

/*
 * HOLDS ONE BUS ROUTE'S NUMBER, NAME AND COLOR. RoutesActivity FILLS IT FROM THE ROUTE XML, AND
 * THE LIST ROWS AND CLICK HANDLERS READ IT.
 */
package com.jalnetix.jalnetix.bus.routes;

// ROUTE OBJECT
public class RouteResults {
    /**
     * PUBLIC, AND ALSO SET THROUGH THE SETTERS. A FIELD LEFT UNSET STAYS NULL.
     */
    public String routeNum, routeName, routeColor;

    public String getRouteColor() {
        return routeColor;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getRouteNum() {
        return routeNum;
    }

    public void setRouteColor(String routeColor) {
        this.routeColor = routeColor;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setRouteNum(String routeNum) {
        this.routeNum = routeNum;
    }

    // ROW TEXT AND SEARCH TEXT OF RoutesActivity'S LIST, e.g. "22 Clark"
    @Override
    public String toString() {
        return routeNum + " " + routeName;
    }
}

/*
 * Robolectric tests that walk the CTA bus screens from the main screen through routes, directions,
 * stops, predictions and the bus map, checking list contents, database writes, dialogs and
 * snackbars. Each helper under "the way there" builds on the one before: predictions() calls
 * stops(), which calls directions(), which calls busTab(). Each step taps a row and then hands the
 * started Intent to next(), which builds the following activity from it. Row positions are looked
 * up in adapters' static lists. Background work is awaited by waitFor, which sleeps and runs the
 * main looper in turns, and row() lays a list out tall so far positions get view holders.
 */
package com.jalnetix.jalnetix.bus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.Marker;
import com.jalnetix.jalnetix.MainActivity;
import com.jalnetix.jalnetix.MainActivityTest;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.bus.directions.DirectionActivity;
import com.jalnetix.jalnetix.bus.predictions.PredictionAdapter;
import com.jalnetix.jalnetix.bus.predictions.PredictionResults;
import com.jalnetix.jalnetix.bus.predictions.PredictionsActivity;
import com.jalnetix.jalnetix.bus.routes.RouteResults;
import com.jalnetix.jalnetix.bus.routes.RoutesActivity;
import com.jalnetix.jalnetix.bus.routes.RoutesAdapter;
import com.jalnetix.jalnetix.bus.stops.StopsActivity;
import com.jalnetix.jalnetix.bus.stops.StopResults;
import com.jalnetix.jalnetix.bus.stops.StopsAdapter;
import com.jalnetix.jalnetix.database.CacheHandler;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.misc.FavoriteResults;
import com.jalnetix.jalnetix.maps.BusMapActivity;
import com.jalnetix.jalnetix.ui.MainListFragment;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4-9 (CTA bus): stop search, routes, directions, stops, predictions and the bus map, each
 * from the screen the user starts it on, against the stand-in server; then the no-predictions and
 * unknown-stop branches.
 */
@RunWith(RobolectricTestRunner.class)
public class BusJobsTest {

    @Before
    public void host() throws Exception {
        Host.start();
        // Material's snackbar queue is a process-wide singleton: one left showing by an earlier
        // test (whose looper is gone) would hold back this test's snackbars.
        Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        // The field is static, so set takes null as its receiver; setAccessible lets reflection
        // write it even where it is not public.
        queue.setAccessible(true);
        queue.set(null, null);
    }

    /** Job 4: a stop number opens its predictions; a number off the CTA's range shows the snackbar. */
    @Test
    public void stopSearchOpensPredictionsOrWarns() throws Exception {
        // setup() drives the activity through create, start and resume, so its toolbar and tabs
        // exist before the search is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // menu() waits until the toolbar's menu has items, since the search action is only there
        // once it is inflated.
        SearchView search = (SearchView) menu(main).findItem(R.id.action_cta_search).getActionView();

        // Submitting (true) runs the search at once; for this number the screen must start no
        // activity and show the snackbar instead.
        search.setQuery("40000", true);
        idle();
        // Robolectric returns null here when nothing was started since the last read.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertHas(main.getWindow().getDecorView(), 
                "Look up and check the CTA sign again, you're way off on that stop number.");

        search.setQuery("1802", true);
        // next() consumes the Intent the valid submit started, checks its target and builds that
        // activity.
        PredictionsActivity predictions = next(PredictionsActivity.class);
        assertEquals("CTA Stop #1802", predictions.getTitle().toString());
        // The header is filled only after the predictions download posts back, so the test polls
        // instead of reading it once.
        waitFor(() -> "Clark & Madison".equals(predictions.headerText.getText().toString()));
        List<String> routes = new ArrayList<>();
        for (PredictionResults p : predictions.predictions) {
            routes.add(p.getRouteNum());
        }
        assertTrue(routes + " serve 1802", routes.contains("22") && routes.contains("36"));
        // Recent entries come back as comma-joined strings; a stop opened from the search is
        // stored with route "0" and "All routes at this stop", and only this prefix is compared
        // because further fields follow.
        assertTrue(new DatabaseHandler(predictions).getRecent().get(0).startsWith("1802,Clark & Madison,0,All routes at this stop,"));
    }

    /** Job 5: the Bus tab downloads the routes, stores them and lists them. */
    @Test
    public void busTabListsRoutes() throws Exception {
        RecyclerView list = busTab();
        // The same three routes must be in the adapter and in the database the tab wrote.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, new DatabaseHandler(list.getContext()).getAllCtaRoutes().size());
        // Just after the tab stored the routes, the test expects no refresh to be called for.
        assertFalse(new DatabaseHandler(list.getContext()).refreshCtaBusRoutes());
        // routeRow looks the route up by number, so the check holds whatever order the routes are
        // listed in.
        assertHas(row(list, routeRow("77")), "Belmont");
    }

    /** Job 6: a route row opens its directions, downloaded, stored and listed. */
    @Test
    public void routeRowListsDirections() throws Exception {
        DirectionActivity directions = directions("22");
        ListView list = directions.directionListView;
        // Route 22 has two directions; position 1 must be Southbound.
        assertEquals(2, list.getAdapter().getCount());
        assertHas(list.getAdapter().getView(1, null, list), "Southbound");
        // Directions are stored as one string, joined by colons in the order listed.
        assertEquals("Northbound:Southbound", new DatabaseHandler(directions).getCtaBusRouteDir("22"));
    }

    /** Job 7: a direction row lists its stops (stored); the search filters them. */
    @Test
    public void directionRowListsAndFiltersStops() throws Exception {
        StopsActivity stops = stops("22", "Northbound");
        // Eight stops are expected for route 22 Northbound, and they must also be in the database.
        assertEquals(8, stops.recyclerView.getAdapter().getItemCount());
        assertTrue(new DatabaseHandler(stops).doCtaStopsExist("22", "Northbound"));

        SearchView search = (SearchView) menu(stops).findItem(R.id.action_search).getActionView();
        // With submit false the filter runs as the text is typed; the count is polled because the
        // filtered list can arrive later.
        search.setQuery("howard", false);
        waitFor(() -> stops.recyclerView.getAdapter().getItemCount() == 1);
        // "howard" matches case-insensitively, so one row, Clark & Howard, remains.
        assertHas(row(stops.recyclerView, 0), "Clark & Howard");
    }

    /** Job 7: the search typed while the stops still load breaks nothing; the stops load. */
    @Test
    public void searchBeforeStopsLoad() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopsActivity.class)
                .putExtra("ROUTE_NUM", "22").putExtra("ROUTE_DIR", "Northbound").putExtra("ROUTE_NAME", "Clark");
        // The activity is built straight from the extras, with a single short idle, so the stops
        // may still be loading when the query is typed.
        StopsActivity stops = Robolectric.buildActivity(StopsActivity.class, intent).setup().get();
        idle();
        Menu menu = ((Toolbar) stops.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("howard", false);
        // The adapter appearing shows the load finished after the query without throwing.
        waitFor(() -> stops.recyclerView.getAdapter() != null);
    }

    /** Job 7: stops with names of fewer than five characters get their icons. */
    @Test
    public void shortStopNamesBind() throws Exception {
        ArrayList<StopResults> stored = new ArrayList<>();
        // Names of two and four characters give stop ids "1999" and "194800".
        for (String name : new String[] {"99", "4800"}) {
            StopResults stop = new StopResults();
            stop.setRouteNum("22");
            stop.setRouteDir("Southbound");
            stop.setStopId("19" + name);
            stop.setStopName(name);
            stop.setLat("41.9");
            stop.setLon("-87.6");
            stored.add(stop);
        }
        // The stops are stored before the screen opens; the row checks below expect the screen to
        // list these stored Southbound stops.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addCtaBusStops(stored);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopsActivity.class)
                .putExtra("ROUTE_NUM", "22").putExtra("ROUTE_DIR", "Southbound").putExtra("ROUTE_NAME", "Clark");
        StopsActivity stops = Robolectric.buildActivity(StopsActivity.class, intent).setup().get();
        waitFor(() -> stops.recyclerView.getAdapter() != null);
        assertHas(row(stops.recyclerView, 0), "99");
        assertHas(row(stops.recyclerView, 1), "4800");
    }

    /** Job 8: a stop row lists that route's predictions with their buses; recent and favorite are written. */
    @Test
    public void stopRowListsPredictionsAndKeepsFavorite() throws Exception {
        PredictionsActivity predictions = predictions();
        assertEquals("Northbound on Clark & Harrison", predictions.headerText.getText().toString());
        // Route 22 at stop 1801 gives three predictions, each tied to its bus by the same vehicle
        // id.
        assertEquals(3, predictions.predictions.size());
        for (PredictionResults p : predictions.predictions) {
            assertEquals("22", p.getRouteNum());
            assertEquals("1801", p.getStopId());
            assertEquals(p.getVehicleId(), p.getVehicleInfo().getVehicleId());
        }
        assertHas(row(predictions.predictionsList, 0), "#22");

        DatabaseHandler db = new DatabaseHandler(predictions);
        // The recent entry carries the stop, route, direction, colour and coordinates in this
        // comma-joined order.
        assertTrue(db.getRecent().get(0).startsWith("1801,Clark & Harrison,22,Clark,Northbound,#336633,41.87433,-87.63114,"));
        // The button toggles: the first click stores the favorite, the second (below) removes it
        // again.
        predictions.fabFavorite.performClick();
        FavoriteResults favorite = db.getFavorites().get(0);
        assertEquals("1801|Clark & Harrison|22|Clark|Northbound|#336633", favorite.getStopId() + "|" + favorite.getStopName()
                + "|" + favorite.getRouteNum() + "|" + favorite.getRouteName() + "|" + favorite.getRouteDir() + "|" + favorite.getRouteColor());
        predictions.fabFavorite.performClick();
        assertTrue(db.getFavorites().isEmpty());
    }

    /** Job 9: a prediction card opens the route's map: stops, buses, shapes; refresh lock; change stop. */
    @Test
    public void predictionCardOpensBusMap() throws Exception {
        PredictionsActivity predictions = predictions();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        // A package under the Maps app's name is registered with Robolectric's package manager
        // before the map is opened.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        row(predictions.predictionsList, 0).performClick();
        BusMapActivity map = next(BusMapActivity.class);
        assertEquals("#22 - Northbound", map.getTitle().toString());

        // Stats text and the two polylines are checked in one condition, so the wait lasts until
        // both have arrived.
        waitFor(() -> "8 bus stops / 5 active buses".equals(map.routeStatsView.getText().toString())
                && map.googleMap.getPolylines().size() == 2);
        // Markers are told apart by title: stops 1801 to 1808 start with "CTA Stop #18", buses
        // with "Route #22 (#"; String.valueOf turns a missing title into "null", which matches
        // neither.
        int stopMarkers = 0, busMarkers = 0;
        for (Marker m : map.googleMap.getMarkers()) {
            String title = String.valueOf(m.getTitle());
            stopMarkers += title.startsWith("CTA Stop #18") ? 1 : 0;
            busMarkers += title.startsWith("Route #22 (#") ? 1 : 0;
        }
        assertEquals(8, stopMarkers);
        assertEquals(5, busMarkers);
        assertEquals("Clark & Harrison", map.stopNameView.getText().toString());

        // A second refresh inside 30 seconds of the map's own load must be refused with the
        // snackbar.
        shadowOf(map).clickMenuItem(R.id.action_map_cta_bus_refresh);
        idle();
        assertHas(map.getWindow().getDecorView(), "Please wait 30 seconds between refresh attempts");

        map.changeStopButton.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The stop chooser's list is the older support-library RecyclerView, not the androidx one
        // used elsewhere.
        android.support.v7.widget.RecyclerView items = dialog.getRecyclerView();
        // Measuring and laying out 1080 by 5000 px makes the holder for position 7 exist;
        // findViewHolderForAdapterPosition would return null otherwise.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 5000);
        // Position 7 is the eighth stop, which must become Clark & Howard, stop #1808.
        items.findViewHolderForAdapterPosition(7).itemView.performClick();
        idle();
        assertEquals("Clark & Howard", map.stopNameView.getText().toString());
        assertEquals("#1808 / Northbound", map.stopIdView.getText().toString());
    }

    /** Job 8: a card tapped as the refreshed list replaces it opens nothing and breaks nothing. */
    @Test
    public void cardTappedAsListRefreshes() throws Exception {
        PredictionsActivity predictions = predictions();
        // The card is taken from the first adapter and kept after that adapter is replaced.
        View card = row(predictions.predictionsList, 0);
        RecyclerView.Adapter<?> first = predictions.predictionsList.getAdapter();
        predictions.loadPredictions();
        // Polling for a new adapter instance shows the reload has swapped the list in.
        waitFor(() -> predictions.predictionsList.getAdapter() != first);
        // Laying the new list out detaches the old card from it before the tap.
        row(predictions.predictionsList, 0);
        card.performClick();
        // Tapping the stale card must start nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A favorite whose route no longer stops there: the CTA's "no arrival times" row, which opens no map. */
    @Test
    public void noPredictionsShowsTheMessageRow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PredictionsActivity.class)
                .putExtra("STOP_ID", "1801").putExtra("STOP_NAME", "Clark & Harrison").putExtra("ROUTE_NUM", "36")
                .putExtra("ROUTE_NAME", "Broadway").putExtra("ROUTE_DIR", "Northbound").putExtra("ROUTE_COLOR", "#cc3300")
                .putExtra("STOP_LAT", "41.87433").putExtra("STOP_LON", "-87.63114");
        // Route 36 at stop 1801 has no arrivals, so the list shows one message row.
        PredictionsActivity predictions = Robolectric.buildActivity(PredictionsActivity.class, intent).setup().get();
        waitFor(() -> predictions.predictionsList.getAdapter() != null);
        View row = row(predictions.predictionsList, 0);
        assertHas(row, "No arrival times");
        assertHas(row, "• No data from CTA");
        row.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The message row's holder, bound again to an arrival, shows its time badge and status.
        PredictionResults due = new PredictionResults();
        due.setRouteNum("36");
        // The time is set five minutes ahead in the yyyyMMdd HH:mm form the adapter reads.
        due.setPredictTime(DateTime.now().plusMinutes(5).toString("yyyyMMdd HH:mm"));
        // The adapter's list is static, so the added arrival lands at index 1, after the message
        // row.
        PredictionAdapter.predictions.add(due);
        PredictionAdapter.ViewHolder holder = (PredictionAdapter.ViewHolder) predictions.predictionsList.findViewHolderForAdapterPosition(0);
        ((PredictionAdapter) predictions.predictionsList.getAdapter()).onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.timeView.getVisibility());
        assertEquals(View.VISIBLE, holder.statusView.getVisibility());
    }

    /** A searched stop the CTA doesn't know: "Unknown CTA Bus Stop ID" and nothing kept in recents. */
    @Test
    public void unknownStopIsReportedAndNotKept() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SearchView) menu(main).findItem(R.id.action_cta_search).getActionView()).setQuery("12345", true);
        PredictionsActivity predictions = next(PredictionsActivity.class);
        waitFor(() -> predictions.predictionsList.getAdapter() != null);
        // The error message arrives as the first prediction's error field and is also shown on its
        // row.
        assertEquals("Unknown CTA Bus Stop ID", predictions.predictions.get(0).getErrorMsg());
        assertHas(row(predictions.predictionsList, 0), "Unknown CTA Bus Stop ID");
        assertEquals("Stop #12345", predictions.headerText.getText().toString());
        // The unknown stop must leave the recent list empty.
        assertTrue(new DatabaseHandler(predictions).getRecent().isEmpty());
    }

    /** The routes screen lists the downloaded route list; the search narrows it; a row opens its directions. */
    @Test
    public void routesScreenListsAndFiltersRoutes() throws Exception {
        RoutesActivity routes = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        waitFor(() -> routes.routesList.getAdapter() != null);
        assertEquals(3, routes.routesList.getAdapter().getCount());
        // Once the routes are listed, the progress dialog must be hidden.
        assertFalse(routes.progressDialog.isShowing());

        ((SearchView) menu(routes).findItem(R.id.action_search).getActionView()).setQuery("77", false);
        waitFor(() -> routes.routesList.getAdapter().getCount() == 1);
        // The click is made by position only, with no row view, and must start DirectionActivity
        // for route 77.
        routes.routesList.performItemClick(null, 0, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DirectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("77", next.getStringExtra("ROUTE_NUM"));
    }

    /** The recent routes screen: a search matching nothing lists nothing; a later screen searches its own list. */
    @Test
    public void recentRoutesSearch() throws Exception {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addRecent("1801", "Clark & Harrison", "22", "Clark", "Northbound", "#336633", "41.87433", "-87.63114");
        // LOAD_RECENT makes the routes screen list the recent entries instead of the downloaded
        // routes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutesActivity.class).putExtra("LOAD_RECENT", true);
        RoutesActivity first = Robolectric.buildActivity(RoutesActivity.class, intent).setup().get();
        ((SearchView) menu(first).findItem(R.id.action_search).getActionView()).setQuery("broadway", false);
        // Only a Clark entry exists, so "broadway" leaves nothing.
        waitFor(() -> first.routesList.getAdapter().getCount() == 0);

        db.addRecent("3601", "Broadway & Diversey", "36", "Broadway", "Northbound", "#cc3300", "41.9326", "-87.6445");
        // The same Intent builds a second screen, which reads the recents again and now finds the
        // Broadway entry.
        RoutesActivity second = Robolectric.buildActivity(RoutesActivity.class, intent).setup().get();
        ((SearchView) menu(second).findItem(R.id.action_search).getActionView()).setQuery("broadway", false);
        waitFor(() -> second.routesList.getAdapter().getCount() == 1);
        // Recent items are comma-joined strings starting with the stop id.
        assertTrue(second.routesList.getItemAtPosition(0).toString().startsWith("3601,"));
    }

    /** Clearing the cache before its folder exists clears nothing. */
    @Test
    public void cacheClearedBeforeItsFolderExists() {
        // The call is expected to return without throwing; the test has no other check.
        new CacheHandler(RuntimeEnvironment.getApplication()).clearCache(RuntimeEnvironment.getApplication());
    }

    // ---- the way there, as the user goes ----

    static RecyclerView busTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Tab index 1 is the Bus tab.
        main.tabLayout.getTabAt(1).select();
        idle();
        MainListFragment tab = null;
        // All fragments are scanned and the last with position 1 is kept; if none matches, tab
        // stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainListFragment && ((MainListFragment) f).position == 1) {
                tab = (MainListFragment) f;
            }
        }
        RecyclerView list = tab.recyclerView;
        // The wait needs a RoutesAdapter with more than one item before the list counts as loaded.
        waitFor(() -> list.getAdapter() instanceof RoutesAdapter && list.getAdapter().getItemCount() > 1);
        return list;
    }

    static int routeRow(String routeNum) {
        // The adapter's routes are static, so this reads what the last RoutesAdapter holds.
        List<?> routes = RoutesAdapter.getRoutes();
        for (int i = 0; i < routes.size(); i++) {
            if (((RouteResults) routes.get(i)).getRouteNum().equals(routeNum)) {
                return i;
            }
        }
        // A missing route fails the test here instead of with a wrong position later.
        throw new AssertionError("no route " + routeNum);
    }

    static DirectionActivity directions(String routeNum) throws Exception {
        RecyclerView routes = busTab();
        row(routes, routeRow(routeNum)).performClick();
        DirectionActivity directions = next(DirectionActivity.class);
        waitFor(() -> directions.directionListView.getAdapter() != null);
        return directions;
    }

    static StopsActivity stops(String routeNum, String direction) throws Exception {
        DirectionActivity directions = directions(routeNum);
        ListView list = directions.directionListView;
        // Each direction row whose texts contain the name is clicked, with a fresh view from
        // getView for the click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (MainActivityTest.texts(list.getAdapter().getView(i, null, list)).contains(direction)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        StopsActivity stops = next(StopsActivity.class);
        waitFor(() -> stops.recyclerView.getAdapter() != null);
        return stops;
    }

    /** Route 22 Northbound, stop 1801 (Clark & Harrison). */
    static PredictionsActivity predictions() throws Exception {
        StopsActivity stops = stops("22", "Northbound");
        int index = 0;
        // Index runs until stop 1801 is found; if it is absent, get throws
        // IndexOutOfBoundsException.
        while (!StopsAdapter.stopResults.get(index).getStopId().equals("1801")) {
            index++;
        }
        row(stops.recyclerView, index).performClick();
        PredictionsActivity predictions = next(PredictionsActivity.class);
        waitFor(() -> predictions.predictionsList.getAdapter() != null);
        return predictions;
    }

    // ---- helpers ----

    static <T extends Activity> T next(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Reading the started Intent consumes it, so the next call sees only later starts; with
        // none started, intent is null and the next line throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Menu menu(Activity activity) throws InterruptedException {
        // The toolbar's menu is filled after the activity is set up, so callers wait here before
        // finding an item.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        waitFor(() -> menu.size() > 0);
        return menu;
    }

    /** Lets the main looper run, frames included. */
    static void idle() {
        // Each call advances the main looper's clock by 50 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms sleep and 50 ms looper time, about 20 s of each, before the
        // final assert fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The row view of a list position, laid out as the screen shows it. */
    static View row(RecyclerView list, int position) {
        // A 20000 px height lays out rows far down the list, so findViewHolderForAdapterPosition
        // has a holder for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // The idle lets posted layout work finish before the holder is read.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void assertHas(View view, String text) {
        // The failure message lists every text found under the view next to the one expected.
        assertTrue(MainActivityTest.texts(view) + " has " + text, MainActivityTest.texts(view).contains(text));
    }
}

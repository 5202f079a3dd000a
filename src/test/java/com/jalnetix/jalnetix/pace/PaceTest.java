/*
 * Walks the Pace screens the way a rider moves through the app: routes on MainActivity's Pace tab,
 * then PaceDirectionsActivity, PaceStopsActivity, PaceStopTimesActivity and PaceMapActivity. Each
 * step taps a row, reads the intent the shadow application recorded (next or click), and builds
 * the next activity from it with start, which first checks that the intent names the expected
 * class. Loading happens on the app's background threads, so waitFor and idle alternate real 50 ms
 * sleeps with 50 ms advances of the main looper's clock. Some tests fix Joda's clock; the @After
 * method returns it to system time. Several assertions read static lists on the adapters (routes,
 * stops, crossings) rather than a particular adapter instance.
 */
package com.jalnetix.jalnetix.pace;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.jalnetix.jalnetix.MainActivity;
import com.jalnetix.jalnetix.MainActivityTest;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.database.PaceDatabaseHandler;
import com.jalnetix.jalnetix.helpers.RefreshTimer;
import com.jalnetix.jalnetix.maps.PaceMapActivity;
import com.jalnetix.jalnetix.pace.directions.PaceDirectionsActivity;
import com.jalnetix.jalnetix.pace.routes.PaceRoutesAdapter;
import com.jalnetix.jalnetix.pace.stops.PaceStopsActivity;
import com.jalnetix.jalnetix.pace.stops.PaceStopsAdapter;
import com.jalnetix.jalnetix.pace.stops.PaceStopsResult;
import com.jalnetix.jalnetix.pace.stoptimes.PaceCrossingResults;
import com.jalnetix.jalnetix.pace.stoptimes.PaceStopTimesActivity;
import com.jalnetix.jalnetix.pace.stoptimes.PaceStopTimesAdapter;
import com.jalnetix.jalnetix.ui.MainListFragment;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-24: Pace routes, directions and stops, stop times, map; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PaceTest {

    @Before
    public void host() throws Exception {
        Host.start();
        // the device has Google Maps, as the Pace screens ask before drawing a map
        PackageInfo maps = new PackageInfo();
        // Only a package name is registered here, which is enough for the package manager to
        // report Maps as installed.
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        // as on a device, the public folders (Documents) sit in the external storage directory
        File storage = Environment.getExternalStorageDirectory();
        // Points the public directories at the external storage root, so the schedule PDF ends up
        // under storage/Documents/GarteRix, where job 23 reads it back.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        new File(storage, Environment.DIRECTORY_DOCUMENTS).mkdirs();
    }

    @After
    public void clock() {
        // Puts Joda's clock back on system time, so a clock fixed by one test does not carry into
        // the next.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void job21PaceTabListsDownloadedRoutes() {
        MainListFragment pace = paceTab();
        // Routes are stored as "number - name,id" strings. Here 208 is the route number, Golf Road
        // the name, and 57 the route id that hasStops and the favorite's ROUTE_ID extra use.
        assertEquals("208 - Golf Road,57", PaceRoutesAdapter.routes.get(0));
        assertEquals(3, new PaceDatabaseHandler(RuntimeEnvironment.getApplication()).getAllPaceRoutes().size());
        View row = row(pace.recyclerView, 0);
        // The row splits the stored string: the number goes on the colour badge and the name on
        // its own line.
        assertEquals("208", text(row, R.id.pace_line_color));
        assertEquals("Golf Road", text(row, R.id.pace_route_name));

        // a search while the placeholder row showed, then the routes in a new adapter: a shorter
        // query widens the list again, and an empty one shows these routes
        filter(new PaceRoutesAdapter(pace.getContext(), new ArrayList<>(List.of("LLL - Downloading routes,0"))), "golf");
        PaceRoutesAdapter routes = new PaceRoutesAdapter(pace.getContext(), new PaceDatabaseHandler(pace.getContext()).getAllPaceRoutes());
        // "20" matches one of the three routes, and "2" matches all three, so the count goes back
        // up when the query shortens.
        filter(routes, "20");
        assertEquals(1, routes.getItemCount());
        filter(routes, "2");
        assertEquals(3, routes.getItemCount());
        filter(routes, "");
        // Filtering rewrites the shared static list. After an empty query it holds the full routes
        // again, headed by 208.
        assertEquals("208 - Golf Road,57", PaceRoutesAdapter.routes.get(0));
    }

    /** A routes refresh while Pace's tracker is down keeps the routes stored, and stays due. */
    @Test
    public void failedRoutesRefreshKeepsTheStoredRoutes() {
        // The first load stores the routes in the database.
        paceTab();
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // The true flag leaves the routes due for a refresh, so the next paceTab tries to download
        // them again.
        db.updatePaceTimestamp(true);
        // stub.down names the tracker host whose requests should fail. It is cleared in finally so
        // later tests reach the host again.
        System.setProperty("stub.down", "tmweb.pacebus.com");
        try {
            paceTab();
        } finally {
            System.clearProperty("stub.down");
        }
        assertEquals("208 - Golf Road,57", PaceRoutesAdapter.routes.get(0));
        assertEquals(3, new PaceDatabaseHandler(RuntimeEnvironment.getApplication()).getAllPaceRoutes().size());
        // The failed refresh recorded no new check, so the routes are still due.
        assertTrue(db.refreshPaceRoutes());
    }

    @Test
    public void job22RouteRowToDirectionsAndStopsWithSearch() {
        PaceDirectionsActivity directions = start(PaceDirectionsActivity.class, routeRow("208"));
        ListView list = directions.findViewById(R.id.pace_directions);
        // Route 208 has two directions. Items are "name,id" strings; Eastbound has id 3, the same
        // ROUTE_DIR_ID that favorites carry.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Eastbound,3", list.getAdapter().getItem(0));
        // Opening the directions screen also stores route 57's stops, which the stops screen
        // reads.
        assertTrue(new PaceDatabaseHandler(directions).hasStops("57"));

        // a query typed while the stops still load (the menu built as its first frame would) filters
        // nothing yet, and the stops then load in full
        ActivityController<PaceStopsActivity> opening = Robolectric.buildActivity(PaceStopsActivity.class, click(list, 0)).create();
        PaceStopsActivity stops = opening.get();
        // Only create() has run at this point, so the menu is built by hand to get a SearchView
        // while the stops are still loading.
        stops.onCreateOptionsMenu(((Toolbar) stops.findViewById(R.id.toolbar)).getMenu());
        ((SearchView) ((Toolbar) stops.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView())
                .setQuery("golf", false);
        // The rest of the lifecycle runs after the query is set, which is when the load completes.
        opening.start().postCreate(null).resume().visible();
        ListView stopList = stops.findViewById(R.id.pace_stops);
        // All five stops show even though "golf" was typed earlier.
        waitFor(() -> stopList.getAdapter() != null && stopList.getAdapter().getCount() == 5);
        search(stops, "golf r", 2);
        search(stops, "golf", 3); // a shorter query widens the list again
        search(stops, "elmhurst", 1);
        // After "elmhurst", position 0 is the single remaining match, stop 10419. Click positions
        // count within the filtered list.
        Intent stopTimes = click(stopList, 0);
        assertEquals(PaceStopTimesActivity.class.getName(), stopTimes.getComponent().getClassName());
        assertEquals("10419", stopTimes.getStringExtra("STOP_ID"));
        assertEquals("Eastbound", stopTimes.getStringExtra("ROUTE_DIR_NAME"));

        // another route's stops, searched and cleared, come back as that route's own
        PaceStopsActivity other = stops("270", 0);
        search(other, "golf", 1);
        search(other, "", 5);
        // The static stops list now starts with route 270's own stop 20311, not one of 208's.
        assertEquals("20311", ((PaceStopsResult) PaceStopsAdapter.stops.get(0)).getStopId());
    }

    /** With Settings' pref_pace_bus_arrivals on, the screen loads every arrival at the stop, and the drawer has the toggle. */
    @Test
    public void arrivalsSettingLoadsEveryArrivalAtTheStop() {
        // commit() writes synchronously, so the preference is already set when the screen reads it
        // during creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_pace_bus_arrivals", true).commit();
        // favoriteIntent sends the extras directly, without going through the earlier screens.
        PaceStopTimesActivity times = start(PaceStopTimesActivity.class, favoriteIntent("10433"));
        RecyclerView list = times.findViewById(R.id.pace_stoptimes);
        // With the preference off, lastStopWithNoCrossingsShowsNoUpcomingStopTimes gets a single
        // error row for this same stop; with it on, this stop shows three arrivals.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        RecyclerView drawerList = times.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Drawer row 6 holds the arrivals toggle.
        assertEquals("Show all trains that arrive at this station", text(row(drawerList, 6), com.mikepenz.materialdrawer.R.id.material_drawer_name));
    }

    /** The drawer's arrivals toggle reloads while the refresh lock counts; one count of seconds goes on. */
    @Test
    public void arrivalsToggleRestartsTheOneRefreshCount() throws Exception {
        PaceStopTimesActivity times = start(PaceStopTimesActivity.class, favoriteIntent("10425"));
        RecyclerView drawerList = times.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Clicks the toggle widget inside the row rather than the row itself.
        row(drawerList, 6).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_toggle).performClick();
        Thread.sleep(5500);
        int elapsed = ((RefreshTimer) field(times, "refreshTimer")).getElapsedTime();
        // A real 5.5 s sleep should count about 5 or 6 seconds. If toggling left a second count
        // running beside the first, the total would approach 11, which fails the limit of 7.
        assertTrue(elapsed + " seconds counted in 5.5", elapsed <= 7);
    }

    @Test
    public void job23StopTimesRefreshFavoriteNoticesPdfAndPreviewMap() throws Exception {
        // stopRow taps route 208, direction 0, then the stop with this exact name (stop 10425),
        // and returns the intent that tap sends.
        PaceStopTimesActivity times = start(PaceStopTimesActivity.class, stopRow("208", 0, "Golf Mill Shopping Center"));
        RecyclerView list = times.findViewById(R.id.pace_stoptimes);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("Pace #208", times.getTitle().toString());
        assertEquals("Eastbound on Golf Mill Shopping Center", text(times.getWindow().getDecorView(), R.id.pace_header_text));
        // An empty error message marks a real crossing rather than the "No Service" error row.
        assertEquals("", PaceStopTimesAdapter.crossings.get(0).getErrorMessage());
        // Departure times read like "05:13 PM".
        assertTrue(text(row(list, 0), R.id.pace_depart_time).matches("\\d\\d:\\d\\d [AP]M"));

        // a swipe once the 30 seconds have passed (the timer's count moved on; the listener the
        // screen gave its SwipeRefreshLayout) reloads the times and the notices, which stay 2
        ((RefreshTimer) field(times, "refreshTimer")).elapsedSeconds = 30;
        ((SwipeRefreshLayout.OnRefreshListener) field(times.findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
        // The wait lasts until the swipe's spinner stops, which is when the reload has finished.
        waitFor(() -> !((SwipeRefreshLayout) times.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        // The list is read once, so the size wait below relies on the screen filling this same
        // list object rather than assigning a new one.
        List<?> loaded = (List<?>) field(times, "notices");
        waitFor(() -> loaded.size() == 2);
        ((Toolbar) times.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_pace_notice, 0);
        MaterialDialog notices = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("2 notices", text(notices.getCustomView(), R.id.alert_info));
        assertEquals(2, ((RecyclerView) notices.getCustomView().findViewById(R.id.alert_list)).getAdapter().getItemCount());
        notices.dismiss();

        // favorite, then opened again from the Favorites tab
        times.findViewById(R.id.fabFavorite).performClick();
        // The favorite button's label switches once the stop is saved.
        assertEquals("Remove Favorite", ((FloatingActionButton) times.findViewById(R.id.fabFavorite)).getLabelText());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5);
        // Adapter item 0 is the Favorites tab; the five idle rounds give it time to read the saved
        // favorite.
        MainListFragment favorites = (MainListFragment) MainActivity.getMainUIAdapter(main).getItem(0);
        row(favorites.recyclerView, 0).performClick();
        Intent fromFavorite = next();
        assertEquals(PaceStopTimesActivity.class.getName(), fromFavorite.getComponent().getClassName());
        assertEquals("10425", fromFavorite.getStringExtra("STOP_ID"));
        // The favorite keeps stop 10425 and direction id 3, which is Eastbound.
        assertEquals("3", fromFavorite.getStringExtra("ROUTE_DIR_ID"));

        // the schedule PDF, downloaded and handed to a viewer through the app's FileProvider
        times.findViewById(R.id.fabMoreOptions).performClick();
        // Twenty rounds, about 1 s of real and looper time, let the drawer open.
        idle(20);
        RecyclerView drawerList = times.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        assertEquals("View Pace Schedule (Pace PDF)", text(row(drawerList, 4), com.mikepenz.materialdrawer.R.id.material_drawer_name));
        row(drawerList, 4).performClick();
        // The PDF downloads on a background thread before the viewer intent starts, so this polls
        // instead of reading the queue once.
        Intent viewer = waitForNext();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        Uri pdf = viewer.getData();
        assertEquals("com.jalnetix.jalnetix.com.jalnetix.jalnetix.provider", pdf.getAuthority());
        // The provider's schedules path names the file written under Documents/GarteRix.
        assertEquals("/schedules/PACE208schedule.pdf", pdf.getPath());
        File file = new File(Environment.getExternalStorageDirectory(), "Documents/GarteRix/PACE208schedule.pdf");
        // ISO-8859-1 maps each byte to one char, so binary PDF bytes read without decode errors
        // and the "%PDF" header can be checked.
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF") && content.contains("Pace Route 208 - Golf Road schedule"));

        // preview map: the stop's pin and the route's shape; a tap opens the full map
        GoogleMap map = map(times);
        // The route's shape is drawn as two polylines.
        waitFor(() -> map.getPolylines().size() == 2);
        assertEquals(1, map.getMarkers().size());
        // The single marker is the stop's pin.
        assertEquals(new LatLng(42.0528, -87.8347), map.getMarkers().get(0).getPosition());
        // Tapping the map anywhere opens the full map.
        map.clickMap(map.getCameraPosition().target);
        assertEquals(PaceMapActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void job24MapShowsStopsBusesAndShapeRefreshAndChangeStop() throws Exception {
        // visible() is held back, so the preview map is not ready yet.
        ActivityController<PaceStopTimesActivity> opening = Robolectric.buildActivity(PaceStopTimesActivity.class,
                stopRow("270", 0, "Milwaukee Ave & Touhy Ave")).create().start().postCreate(null).resume();
        PaceStopTimesActivity times = opening.get();
        // the drawer's route map item, tapped before the map is ready, opens nothing yet
        row(times.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view), 1).performClick();
        // No activity was queued by the early tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        opening.visible();
        // each stop time's badge takes its own row's colour (a bus on its way, then scheduled ones)
        RecyclerView list = times.findViewById(R.id.pace_stoptimes);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Rows cover a bus on its way and then scheduled ones; each badge background must match
        // its own status text colour.
        for (int i = 0; i < 3; i++) {
            View stopTime = row(list, i);
            assertEquals(((TextView) stopTime.findViewById(R.id.pace_status)).getCurrentTextColor(),
                    ((GradientDrawable) stopTime.findViewById(R.id.pace_status_time).getBackground()).getColor().getDefaultColor());
        }
        // Tapping this point opens PaceMapActivity, which must centre on the same point, as
        // checked below.
        map(times).clickMap(new LatLng(42.0120, -87.8060));
        PaceMapActivity paceMap = start(PaceMapActivity.class, next());
        GoogleMap map = map(paceMap);
        TextView stats = paceMap.findViewById(R.id.map_bus_route_stats);
        // The regex needs a nonzero leading digit, so at least one active bus must be reported,
        // for example "5 bus stops / 3 active buses".
        waitFor(() -> stats.getText().toString().matches("5 bus stops / [1-9]\\d* active buses") && map.getPolylines().size() == 2);
        idle(5);
        assertEquals("Pace Route #270", paceMap.getTitle().toString());
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            titles.add(String.valueOf(m.getTitle()));
        }
        // Marker titles take the form "Pace Stop #id" for stops and "Bus #…" for buses.
        assertTrue(titles.toString(), titles.contains("Pace Stop #20311") && titles.contains("Pace Stop #20336"));
        assertTrue(titles.toString(), titles.stream().anyMatch(t -> t.startsWith("Bus #")));
        assertEquals(new LatLng(42.0120, -87.8060), map.getCameraPosition().target);
        assertEquals("#20324 / Northbound", text(paceMap.getWindow().getDecorView(), R.id.map_bus_stop_id));

        // refresh right after a load waits its 30 seconds
        ((Toolbar) paceMap.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_map_pace_bus_refresh, 0);
        idle(5);
        // MainActivityTest.texts collects every text in the window, including the one telling the
        // user to wait.
        assertTrue(MainActivityTest.texts(paceMap.getWindow().getDecorView()).contains("Please wait 30 seconds between refresh attempts"));

        // change stop
        ((Button) paceMap.findViewById(R.id.map_bus_change_stop)).performClick();
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The change-stop dialog lists the route's five stops.
        assertEquals(5, choose.getItems().size());
        android.support.v7.widget.RecyclerView items = choose.getRecyclerView();
        // The dialog's list is laid out by hand so that a view holder exists for position 0.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 1920);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(5);
        // The first stop in the change-stop list is Jefferson Park Transit Center, and the header
        // now names it.
        assertEquals("Jefferson Park Transit Center", text(paceMap.getWindow().getDecorView(), R.id.map_bus_stop_name));

        // forty minutes on, the buses shown have ended their trips: a refresh, once its 30 seconds
        // have passed, takes their markers off
        List<String> earlier = buses(map);
        // Only code that reads Joda's clock sees this time 40 minutes ahead; the looper and thread
        // sleeps keep real time.
        DateTimeUtils.setCurrentMillisFixed(DateTime.now().plusMinutes(40).getMillis());
        Field refreshAllowed = PaceMapActivity.class.getDeclaredField("refreshAllowed");
        refreshAllowed.setAccessible(true);
        // Setting refreshAllowed skips the 30-second wait that the earlier refresh ran into.
        refreshAllowed.set(paceMap, true);
        ((Toolbar) paceMap.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_map_pace_bus_refresh, 0);
        // Passes once none of the earlier bus titles remain among the markers.
        waitFor(() -> Collections.disjoint(buses(map), earlier));
    }

    @Test
    public void errorMessageOfAnUnknownStopShowsAnErrorRow() {
        // An unknown stop gives one "No Service" row whose error message is "Error".
        assertEquals("Error", onlyRow(favoriteIntent("99999")));
    }

    @Test
    public void lastStopWithNoCrossingsShowsNoUpcomingStopTimes() {
        assertEquals("No upcoming stop times", onlyRow(favoriteIntent("10433")));
    }

    /** A stop name shorter than the characters its icon label takes is the label itself. */
    @Test
    public void shortStopNamesLabelTheirIcons() {
        ArrayList<PaceStopsResult> stops = new ArrayList<>();
        // Names of two and four characters, each of which becomes the icon label unchanged.
        for (String name : new String[]{"95", "1234"}) {
            PaceStopsResult stop = new PaceStopsResult();
            stop.setStopName(name);
            stop.setStopId("20311");
            stops.add(stop);
        }
        PaceStopsAdapter adapter = new PaceStopsAdapter(RuntimeEnvironment.getApplication(), stops);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        assertEquals("95", text(adapter.getView(0, null, list), R.id.stop_icon));
        assertEquals("1234", text(adapter.getView(1, null, list), R.id.stop_icon));
    }

    /** A recycled row that showed "No Service" shows a minute countdown at the badge's own size. */
    @Test
    public void recycledRowShowsMinuteCountdownAtTheBadgeSize() {
        // The clock is fixed at noon, so a crossing at 12:10 pm is ten minutes ahead.
        DateTimeUtils.setCurrentMillisFixed(DateTime.now().withTime(12, 0, 0, 0).getMillis());
        PaceCrossingResults error = new PaceCrossingResults();
        error.setErrorMessage("Error");
        // Position 0 is the error row, position 1 has a prediction, and position 2 is
        // schedule-only ("null" prediction).
        PaceStopTimesAdapter adapter = new PaceStopTimesAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(List.of(error, crossing("12:10"), crossing("null"))));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A holder bound only to a countdown gives the reference badge text size.
        PaceStopTimesAdapter.ViewHolder fresh = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(fresh, 1);
        PaceStopTimesAdapter.ViewHolder recycled = adapter.onCreateViewHolder(parent, 0);
        // a predicted, then a scheduled minute countdown
        for (int position = 1; position <= 2; position++) {
            // Binding the error row first leaves "No Service" styling on the holder, so the next
            // bind must restore the badge size.
            adapter.onBindViewHolder(recycled, 0);
            adapter.onBindViewHolder(recycled, position);
            assertEquals(fresh.statusTimeView.getTextSize(), recycled.statusTimeView.getTextSize(), 0);
        }
    }

    /** A time just before noon or midnight has just passed; a bus late across midnight is late. */
    @Test
    public void timesAcrossNoonAndMidnight() {
        PaceStopTimesAdapter adapter = new PaceStopTimesAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>());
        DateTime today = DateTime.now();
        DateTimeUtils.setCurrentMillisFixed(today.withTime(12, 2, 0, 0).getMillis());
        // At 12:02, 11:58 AM is 4 minutes past and shows "-4m", not a time about 12 hours ahead.
        assertEquals("-4m", adapter.formatDuration("11:58 AM", null));
        DateTimeUtils.setCurrentMillisFixed(today.withTime(0, 1, 0, 0).getMillis());
        // At 00:01, 11:59 PM belongs to the day before: 2 minutes past, not nearly 24 hours ahead.
        assertEquals("-2m", adapter.formatDuration("11:59 PM", null));
        DateTimeUtils.setCurrentMillisFixed(today.withTime(23, 50, 0, 0).getMillis());
        // At 23:50, 12:10 AM is 20 minutes ahead, in the next day.
        assertEquals("20m", adapter.formatDuration("12:10 AM", null));
        // Across midnight, 12:01 AM counts as three minutes after 11:58 PM. So the first pair is
        // delayed and the reversed pair is not.
        assertTrue(adapter.isDelayed("11:58 PM", "12:01 AM"));
        assertFalse(adapter.isDelayed("12:01 AM", "11:58 PM"));
    }

    @Test
    public void routesRefreshAfter14DaysOrWhenWeekdayAndWeekendChange() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // The false flag records a check made now that leaves no refresh due.
        db.updatePaceTimestamp(false);
        DateTime checked = DateTime.now();
        // the first day after the check that is a weekend day where the check was a weekday, or back
        int other = 1;
        while (checked.plusDays(other).getDayOfWeek() >= 6 == checked.getDayOfWeek() >= 6) {
            other++;
        }
        DateTimeUtils.setCurrentMillisFixed(checked.plusDays(7).getMillis());
        // Seven days on is the same weekday class and under 14 days, so no refresh is due.
        assertFalse(db.refreshPaceRoutes());
        DateTimeUtils.setCurrentMillisFixed(checked.plusDays(other).getMillis());
        assertTrue(db.refreshPaceRoutes());
        DateTimeUtils.setCurrentMillisFixed(checked.plusDays(14).getMillis());
        assertTrue(db.refreshPaceRoutes());
    }

    // --- the app's own ways between screens

    private MainListFragment paceTab() {
        // Each call builds a new MainActivity, so a second call loads the routes again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        idle(5);
        MainListFragment pace = (MainListFragment) MainActivity.getMainUIAdapter(main).getItem(4);
        // The wait lasts until the "LLL" placeholder row has given way to the downloaded routes.
        waitFor(() -> pace.recyclerView != null && pace.recyclerView.getAdapter() != null
                && PaceRoutesAdapter.routes.size() > 0 && !PaceRoutesAdapter.routes.get(0).startsWith("LLL"));
        return pace;
    }

    private Intent routeRow(String number) {
        MainListFragment pace = paceTab();
        int at = 0;
        // Scans by number prefix; an absent route runs past the end and throws.
        while (!PaceRoutesAdapter.routes.get(at).startsWith(number)) {
            at++;
        }
        row(pace.recyclerView, at).performClick();
        return next();
    }

    private PaceStopsActivity stops(String route, int direction) {
        PaceDirectionsActivity directions = start(PaceDirectionsActivity.class, routeRow(route));
        ListView list = directions.findViewById(R.id.pace_directions);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        PaceStopsActivity stops = start(PaceStopsActivity.class, click(list, direction));
        ListView stopList = stops.findViewById(R.id.pace_stops);
        waitFor(() -> stopList.getAdapter() != null && stopList.getAdapter().getCount() > 0);
        return stops;
    }

    private Intent stopRow(String route, int direction, String stopName) {
        ListView stopList = stops(route, direction).findViewById(R.id.pace_stops);
        int at = 0;
        // Scans the static stops list for an exact name match; a missing name runs past the end
        // and throws.
        while (!((PaceStopsResult) PaceStopsAdapter.stops.get(at)).getStopName().equals(stopName)) {
            at++;
        }
        return click(stopList, at);
    }

    /** The intent a Pace favorite row sends (route 208 eastbound). */
    private static Intent favoriteIntent(String stopId) {
        // The route and direction extras match route 208 eastbound, so only the stop id varies
        // between tests.
        return new Intent(RuntimeEnvironment.getApplication(), PaceStopTimesActivity.class)
                .putExtra("STOP_ID", stopId).putExtra("STOP_NAME", "Stop " + stopId)
                .putExtra("ROUTE_NUM", "208").putExtra("ROUTE_ID", "57").putExtra("ROUTE_NAME", "Golf Road")
                .putExtra("ROUTE_DIR_NAME", "Eastbound").putExtra("ROUTE_DIR_ID", "3").putExtra("ROUTE_COLOR", "#0055A5");
    }

    /** Opens stop times and gives the error message of the one row shown. */
    private String onlyRow(Intent intent) {
        PaceStopTimesActivity times = start(PaceStopTimesActivity.class, intent);
        RecyclerView list = times.findViewById(R.id.pace_stoptimes);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // The only row's badge reads "No Service"; the returned message tells the error case from
        // the no-crossings case.
        assertEquals("No Service", text(row(list, 0), R.id.pace_status_time));
        return PaceStopTimesAdapter.crossings.get(0).getErrorMessage();
    }

    /** A crossing scheduled at 12:10 PM, predicted at the given time ("null": none). */
    private static PaceCrossingResults crossing(String predicted) {
        PaceCrossingResults crossing = new PaceCrossingResults();
        // The time and its am/pm period are set separately, for both the schedule and the
        // prediction.
        crossing.setScheduledTime("12:10");
        crossing.setScheduledPeriod("pm");
        crossing.setPredictionTime(predicted);
        crossing.setPredictionPeriod("pm");
        return crossing;
    }

    private static void filter(PaceRoutesAdapter routes, String query) {
        boolean[] done = new boolean[1];
        // The one-element array lets the lambda flag completion of the asynchronous filter.
        routes.getFilter().filter(query, count -> done[0] = true);
        waitFor(() -> done[0]);
    }

    private static List<String> buses(GoogleMap map) {
        List<String> buses = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // String.valueOf turns a null title into "null", so untitled markers are skipped
            // instead of throwing.
            if (String.valueOf(m.getTitle()).startsWith("Bus #")) {
                buses.add(m.getTitle());
            }
        }
        return buses;
    }

    private static void search(PaceStopsActivity stops, String query, int expected) {
        ListView stopList = stops.findViewById(R.id.pace_stops);
        ((SearchView) ((Toolbar) stops.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView())
                .setQuery(query, false);
        // setQuery without submitting still filters as text changes; the wait lasts until the
        // count matches.
        waitFor(() -> stopList.getAdapter().getCount() == expected);
    }

    // --- host helpers

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails early if the tap opened a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    private static Intent waitForNext() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the array holds it once
        // found and the short-circuit stops further polling.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Intent click(ListView list, int position) {
        // Passes a freshly inflated row view, with both position and id set to the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next();
    }

    private static GoogleMap map(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The getMapAsync callback runs on the main looper, which waitFor advances.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Lays the list out and gives the row view at the adapter position. */
    private static View row(RecyclerView list, int position) {
        // A 4000-pixel height lays out many rows. Layout runs once to size the list, then again
        // after scrolling so the holder for the position exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks up the class chain, so a private field declared in a superclass is also found.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Lets rounds of 50 ms pass, for the app's threads and the main looper alike. */
    private static void idle(int rounds) {
        // Each round is a 50 ms real sleep for background threads plus a 50 ms advance of the main
        // looper's clock.
        for (int i = 0; i < rounds; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the app's background threads finish and post back, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds, about 10 s of real sleeping, before the final assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // the clock moves on too, so frames (and the layout pass that holds posts back) run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}

/*
 * Robolectric tests drive the app's train screens end to end: they build activities from intents,
 * click list rows and dialog items, and check the shown text, database rows and the intents that
 * clicks start. Each screen is reached by taking the intent the previous click started and
 * building the next activity with it. The static helpers share one pattern: move the main looper's
 * clock on, measure and lay out a RecyclerView at a fixed size so its view holders exist, then
 * read or click a row. waitUntil polls with real sleeps and looper time, so work that finishes off
 * the main thread can land before an assertion.
 */
package com.jalnetix.jalnetix.train;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.jalnetix.jalnetix.MainActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.database.TrainDatabaseHandler;
import com.jalnetix.jalnetix.maps.TrainMapActivity;
import com.jalnetix.jalnetix.train.arrivals.TrainArrivalsActivity;
import com.jalnetix.jalnetix.train.arrivals.TrainArrivalsAdapter;
import com.jalnetix.jalnetix.train.arrivals.TrainArrivalsResults;
import com.jalnetix.jalnetix.train.routes.TrainRoutesAdapter;
import com.jalnetix.jalnetix.train.stations.TrainStationActivity;
import com.jalnetix.jalnetix.ui.MainListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10-13: train lines and stations, arrivals, run schedule, train map; then their branches. */
@RunWith(RobolectricTestRunner.class)
public class TrainJobsTest {

    @Before
    public void host() throws Exception {
        // Every test starts Host first; an exception here fails the test before its body runs.
        Host.start();
    }

    @Test
    public void trainTabLineListsItsStationsAndSearchFilters() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab position 2 is the one whose list holds the train lines; its row 2 is the Brown Line.
        RecyclerView lines = tab(main, 2).recyclerView;
        View brown = row(lines, 2);
        assertEquals("Brown Line", text(brown, R.id.train_route_name));
        assertEquals("B", text(brown, R.id.train_id));

        // click returns the intent the row started, and stations builds the station screen from
        // it.
        TrainStationActivity stations = stations(click(main, brown));
        assertEquals("CTA Brown Line", stations.getTitle().toString());
        assertEquals(14, stations.adapter.getItemCount());
        assertEquals("Kimball", text(row(stations.recyclerView, 5), R.id.stop_name));
        // "western" leaves 2 stations and then "w" leaves 3, which can only happen if each query
        // filters the line's full list rather than the previous result.
        search(stations, "western", 2);
        search(stations, "w", 3); // a shorter query widens the list again

        // another line searched and cleared comes back whole, not as the first line's list
        TrainStationActivity red = stations(click(main, row(lines, 0)));
        search(red, "dan ryan", 2);
        // The empty query must restore all 20 Red Line stations, not the 14 of the Brown Line
        // opened earlier.
        search(red, "", 20);

        // the line list filtered: a remaining row opens its own line, and a shorter query widens it again
        TrainRoutesAdapter routes = (TrainRoutesAdapter) lines.getAdapter();
        filter(routes, "pink", 1);
        // After filtering, row 0 is Pink, so its intent carries "6" rather than the unfiltered row
        // 0's color; clicks must follow the filtered items.
        assertEquals("6", click(main, row(lines, 0)).getStringExtra("LINE_COLOR"));
        filter(routes, "p", 2);
    }

    @Test
    public void paceRoutesInTheStationDatabaseAreListedOncePerRoute() {
        TrainDatabaseHandler db = new TrainDatabaseHandler(RuntimeEnvironment.getApplication());
        // Adds a second row for route 208; the count stays 5 only if routes sharing an id are
        // merged.
        db.getWritableDatabase().execSQL("INSERT INTO pace_stops VALUES ('208', 'Golf Road')"); // a second stop of route 208
        assertEquals(5, db.getPaceRoutes().size());
    }

    @Test
    public void stationRowShowsArrivalsAlertsAndWritesFavoriteAndRecent() {
        // LINE_COLOR "0" is the Red Line, as the title check below shows; its station row 1 is the
        // Howard platform with stop 30174.
        TrainStationActivity stations = stations(new Intent().putExtra("LINE_COLOR", "0"));
        TrainArrivalsActivity arrivals = arrivals(click(stations, row(stations.recyclerView, 1)));
        assertEquals("CTA Red Line", arrivals.getTitle().toString());
        assertEquals("Howard (95th-bound)", arrivals.headerText.getText().toString());
        assertTrue(arrivals.arrivals.size() > 0);
        // Every arrival must belong to the clicked stop, none from another platform.
        for (TrainArrivalsResults a : arrivals.arrivals) {
            assertEquals("30174", a.getStopId());
        }
        View card = row(arrivals.arrivalsList, 0);
        // A card shows the run number with a '#' in the stop-name field and the line name in the
        // status field.
        assertEquals("#" + arrivals.arrivals.get(0).getRunNum(), text(card, R.id.arrival_stopname));
        assertEquals("Red Line", text(card, R.id.arrival_status));
        DatabaseHandler db = new DatabaseHandler(arrivals);
        // Opening the screen writes a recent entry: stop id, platform, T0, station, direction S,
        // then the '#' run number.
        assertTrue(db.getRecent().get(0).startsWith("30174,Howard (95th-bound),T0,Howard (Red Purple & Yellow Lines),S,#"));

        arrivals.fabAlerts.performClick();
        RecyclerView alerts = ShadowDialog.getLatestDialog().findViewById(R.id.train_alerts_list);
        assertEquals("Red Line trains share one track between Belmont and Addison", text(row(alerts, 0), R.id.alert_title));
        // another line's alerts shown meanwhile leave this list its own when it binds again
        arrivals(new Intent().putExtra("STOP_ID", "30172").putExtra("STOP_NAME", "O'Hare (Forest Pk-bound)")
                .putExtra("STATION_NAME", "O'Hare (Blue Line)").putExtra("TRAIN_DIRECTION", "S").putExtra("LINE_COLOR", "1")).fabAlerts.performClick();
        // Forcing the Red list to rebind after the Blue Line dialog opened checks that its row 0
        // still shows the Red Line alert.
        alerts.getAdapter().notifyDataSetChanged();
        assertEquals("Red Line trains share one track between Belmont and Addison", text(row(alerts, 0), R.id.alert_title));

        arrivals.fabFavorite.performClick();
        assertTrue(db.isFavorite("30174", "T0", "S"));
        // The favorite button's label flips once the favorite is stored.
        assertEquals("Remove Favorite", arrivals.fabFavorite.getLabelText());

        // opened again as a favorite: the label says so and no recent is written
        db.clearRecentList();
        TrainArrivalsActivity again = arrivals(click(stations, row(stations.recyclerView, 1)));
        assertEquals("Remove Favorite", again.fabFavorite.getLabelText());
        assertTrue(db.getRecent().isEmpty());
    }

    @Test
    public void arrivalCardMapOpensTheRunSchedule() {
        TrainArrivalsActivity arrivals = arrivals(jackson());
        String run = arrivals.arrivals.get(0).getRunNum();
        // Item 0 of the card map's menu loads the run's schedule, which arrives in a later dialog.
        pick(tapCardMap(arrivals.arrivalsList), 0);
        // The menu dialog has no custom view, so waiting for one tells the schedule dialog apart
        // from the menu.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null);
        Dialog schedule = ShadowDialog.getLatestDialog();
        assertEquals("Run " + run, ((TextView) schedule.findViewById(R.id.metra_schedule_info)).getText().toString());
        RecyclerView stops = schedule.findViewById(R.id.metra_schedule_list);
        assertTrue(stops.getAdapter().getItemCount() > 1);
        // The schedule adapter's first result is the run's next stop; the rows below are checked
        // against it.
        TrainArrivalsResults next = (TrainArrivalsResults) ((TrainArrivalsAdapter) stops.getAdapter()).getArrivalResults().get(0);
        View first = row(stops, 0);
        assertEquals("#" + run, text(first, R.id.arrival_stopname));
        assertEquals(next.getStopName(), text(first, R.id.arrival_status)); // the run's next stop, by name

        // a schedule row's map item opens the line map on that stop, with no train position
        installMaps();
        pick(tapCardMap(stops), 1);
        Intent intent = shadowOf(arrivals).getNextStartedActivity();
        assertEquals(next.getLat(), intent.getStringExtra("LAT"));
        // A schedule stop carries only the stop's position, so no train latitude is sent.
        assertNull(intent.getStringExtra("TRAIN_LAT"));

        // the second card's own dialog opens its run's schedule; the first card still reads its own run
        String second = arrivals.arrivals.get(1).getRunNum();
        // Clicking the card itself opens that card's own dialog.
        row(arrivals.arrivalsList, 1).performClick();
        pick((MaterialDialog) ShadowDialog.getLatestDialog(), 0);
        // Matching the run text keeps the first run's schedule, which is still showing, from
        // satisfying the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.metra_schedule_info)).getText().toString().equals("Run " + second));
        row(arrivals.arrivalsList, 0).performClick();
        // The first card's dialog title still names its own run after the second card's schedule
        // was shown.
        assertEquals("CTA Train " + run, ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void arrivalMapDialogOpensTheLineMapWithStopAndTrain() {
        installMaps();
        TrainArrivalsActivity arrivals = arrivals(jackson());
        TrainArrivalsResults train = arrivals.arrivals.get(0);
        pick(tapCardMap(arrivals.arrivalsList), 1);
        Intent intent = shadowOf(arrivals).getNextStartedActivity();
        // LAT is the Jackson platform's latitude, the same point the stop marker is checked
        // against below.
        assertEquals("41.878153", intent.getStringExtra("LAT"));

        TrainMapActivity map = Robolectric.buildActivity(TrainMapActivity.class, intent).setup().get();
        // Route statistics fill in asynchronously; the word "trains" marks that they have loaded.
        waitUntil(() -> map.routeStatsView.getText().toString().contains("trains"));
        assertEquals("CTA Red Line", map.getTitle().toString());
        assertEquals("20 stations / 8 active trains", map.routeStatsView.getText().toString());
        assertEquals("Jackson (95th-bound)", map.stopNameView.getText().toString());
        GoogleMap m = map.map;
        // The first marker added is the one on the stop.
        assertEquals(new LatLng(41.878153, -87.627596), m.getMarkers().get(0).getPosition()); // pegman on the stop
        LatLng at = new LatLng(Double.parseDouble(train.getLat()), Double.parseDouble(train.getLon()));
        Marker trainMarker = null;
        // The loop keeps the last marker titled as the train, which should sit at the arrival's
        // own coordinates.
        for (Marker marker : m.getMarkers()) {
            if ("CTA Train".equals(marker.getTitle())) {
                trainMarker = marker;
            }
        }
        assertEquals(at, trainMarker.getPosition());
        // The camera is centred on the train, not on the stop.
        assertEquals(at, m.getCameraPosition().target);
        // The last marker is a live train titled "Train #"; clicking it writes the next station
        // into the stop id line.
        Marker live = m.getMarkers().get(m.getMarkers().size() - 1);
        assertTrue(live.getTitle().startsWith("Train #"));
        m.clickMarker(live);
        assertTrue(map.stopIdView.getText().toString().contains("| Next Station: "));
    }

    @Test
    public void aStopTheFeedDoesNotKnowShowsNoServiceAndNoAlerts() {
        // Stop 39999 with line color 7 is a stop the arrivals feed returns nothing for.
        TrainArrivalsActivity arrivals = arrivals(new Intent().putExtra("STOP_ID", "39999").putExtra("STOP_NAME", "Nowhere")
                .putExtra("STATION_NAME", "Nowhere").putExtra("TRAIN_DIRECTION", "N").putExtra("LINE_COLOR", "7"));
        // An empty feed still yields one placeholder result, so the list shows one row saying no
        // data.
        assertEquals("No arrival times provided by CTA", arrivals.arrivals.get(0).getStopName());
        assertEquals("No data available from CTA", text(row(arrivals.arrivalsList, 0), R.id.arrival_stopname));
        // The alert count settles at 0, and tapping the button then opens no dialog.
        waitUntil(() -> arrivals.fabAlerts.getLabelText().equals("Line Alerts (0)"));
        arrivals.fabAlerts.performClick();
        idle();
        assertNull(ShadowDialog.getLatestDialog()); // a snackbar says there are none
    }

    /** As TrainStationsAdapter sends the Red Line's Jackson (95th-bound) platform. */
    static Intent jackson() {
        // The platform's parent station id is sent along with the stop id.
        return new Intent().putExtra("STOP_ID", "30110").putExtra("PARENT_STOP_ID", "40560")
                .putExtra("STOP_NAME", "Jackson (95th-bound)").putExtra("STATION_NAME", "Jackson (Red Line)")
                .putExtra("TRAIN_DIRECTION", "S").putExtra("LINE_COLOR", "0");
    }

    static MainListFragment tab(MainActivity main, int position) {
        // Idling before selecting lets the tab layout and fragments attach, and idling after lets
        // the chosen fragment build its list.
        idle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
        // The fragment whose position field matches is returned; if none does, the AssertionError
        // names the missing tab.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainListFragment && ((MainListFragment) f).position == position) {
                return (MainListFragment) f;
            }
        }
        throw new AssertionError("no tab " + position);
    }

    static TrainStationActivity stations(Intent intent) {
        TrainStationActivity a = Robolectric.buildActivity(TrainStationActivity.class, intent).setup().get();
        // The adapter is set only once the stations have loaded, so a non-null adapter means the
        // list is ready.
        waitUntil(() -> a.adapter != null);
        return a;
    }

    static TrainArrivalsActivity arrivals(Intent intent) {
        TrainArrivalsActivity a = Robolectric.buildActivity(TrainArrivalsActivity.class, intent).setup().get();
        // Both the arrivals list and the alert count load separately; the label gains its count
        // only when alerts are in.
        waitUntil(() -> a.arrivalsList.getAdapter() != null && a.fabAlerts.getLabelText().startsWith("Line Alerts ("));
        return a;
    }

    static void search(TrainStationActivity a, String query, int expected) {
        idle();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        waitUntil(() -> a.adapter.getItemCount() == expected);
        assertEquals(expected, a.adapter.getItemCount());
    }

    static void filter(TrainRoutesAdapter routes, String query, int expected) {
        // Filtering is asynchronous, so the count is polled until it matches.
        routes.getFilter().filter(query);
        waitUntil(() -> routes.getItemCount() == expected);
    }

    static void installMaps() {
        // A bare PackageInfo with matching package names is enough for the shadow package manager
        // to list the maps app as installed.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
    }

    /** Taps the first arrival card's map and returns the dialog it opens. */
    static MaterialDialog tapCardMap(RecyclerView list) {
        MapView mapView = row(list, 0).findViewById(R.id.arrival_train_map);
        // Clicking the map at its camera target stands in for a tap on the card's map.
        mapView.getMapAsync(m -> m.clickMap(m.getCameraPosition().target));
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void pick(MaterialDialog dialog, int item) {
        // material-dialogs uses the support-library RecyclerView, a different class from the
        // androidx one, so row cannot be reused.
        android.support.v7.widget.RecyclerView list = dialog.getRecyclerView(); // material-dialogs' own
        // Without a measure and layout, no view holders are bound and
        // findViewHolderForAdapterPosition returns null; 1080 wide and up to 4000 high fits the
        // few menu items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(item).itemView.performClick();
        idle();
    }

    static Intent click(Activity from, View row) {
        // Intents started before this click are drained so the one returned is this row's.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // earlier starts are not this click's
        }
        row.performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    static View row(RecyclerView list, int position) {
        // The 100 ms of looper time lets pending adapter updates apply before layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void idle() {
        idle(100);
    }

    /** Runs the main looper with its clock moving on, as on a device. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitUntil(BooleanSupplier condition) {
        // At most 300 rounds of a 50 ms sleep, which lets background threads run, plus 50 ms of
        // looper time: about 15 seconds each of real and looper time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle(50);
        }
        // A final check fails with this message if the condition never held.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}

/*
 * Robolectric tests that drive the Divvy station map. Each test starts MainActivity, opens
 * DivvyActivity from the intent a drawer click starts, and inspects the GoogleMap that the
 * layout's MapFragment hands back asynchronously. The helpers run in a fixed order:
 * installGoogleMaps registers the maps package, startFromDrawer builds the activity from the
 * captured intent, map waits for the async callback, and reload presses the floating button and
 * waits for it to be enabled before it reads marker titles. One test edits a copy of the stub data
 * to blank a bike count, points the stub.data system property at that copy and clears the property
 * afterwards.
 */
package com.jalnetix.jalnetix;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalnetix.jalnetix.divvy.DivvyActivity;
import com.jalnetix.jalnetix.database.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the Divvy station map from MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class DivvyTest {

    @Before
    public void host() throws Exception {
        // Runs before each test, so Host is started for every test in this class.
        Host.start();
    }

    /**
     * Registers a package under the Google Maps app's name in Robolectric's shadow package
     * manager; only the package name is set. A test that skips this call sees the no-map behaviour
     * that withoutGoogleMapsRefreshAndHomeDoNothing checks.
     */
    private static void installGoogleMaps() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
    }

    /**
     * getNextStartedActivity consumes the captured intent, so each call needs a fresh drawer
     * click. The activity is built from that same intent, so any extras the drawer adds reach
     * DivvyActivity.
     */
    private static DivvyActivity startFromDrawer(MainActivity main) throws Exception {
        Ui.clickDrawerItem(main, "View Divvy Station Map");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DivvyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DivvyActivity.class, intent).setup().get();
    }

    /**
     * getMapAsync reports through a callback, so the lambda writes the map into a one-element
     * array and the test waits until the slot is filled.
     */
    private static GoogleMap map(DivvyActivity divvy) throws InterruptedException {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) divvy.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Ui.waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Titles follow getMarkers order, so indexOf on this list gives the position of the first
     * marker with that title in getMarkers.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /**
     * The loop tests each parent rather than the text view itself, so the switch it clicks is the
     * first CompoundButton in the nearest ancestor that holds one. That button can sit beside the
     * text rather than inside it.
     */
    private static void toggle(DivvyActivity divvy, String option) {
        View row = Ui.withText(divvy.getWindow().getDecorView(), option);
        while (MainActivityTest.find((View) row.getParent(), CompoundButton.class) == null) {
            row = (View) row.getParent();
        }
        MainActivityTest.find((View) row.getParent(), CompoundButton.class).performClick();
    }

    /**
     * Titles are read only after the fab is enabled again, so they come from the markers drawn
     * after the click.
     */
    private static List<String> reload(DivvyActivity divvy, GoogleMap map) throws Exception {
        divvy.findViewById(R.id.fab).performClick();
        Ui.waitFor(() -> divvy.findViewById(R.id.fab).isEnabled());
        return titles(map);
    }

    @Test
    public void stationsShowTheirCountsReloadFilterAndSetHome() throws Exception {
        installGoogleMaps();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DivvyActivity divvy = startFromDrawer(main);
        GoogleMap map = map(divvy);
        // The stub data yields five markers; waiting for that count means the load has drawn them
        // before the camera and marker checks run.
        Ui.waitFor(() -> map.getMarkers().size() == 5);

        // Before any home is saved, the camera starts at this position, which is the same value
        // getDivvyHome returns after the version 12 upgrade in FavoritesRecentsTest.
        assertEquals(new LatLng(41.8677904, -88.0432747), map.getCameraPosition().target);
        Marker streeter = map.getMarkers().get(titles(map).indexOf("Streeter Dr & Grand Ave"));
        assertEquals("Bikes Available: 12\neBikes Available: 3\nScooters Available: 0\n"
                + "Available/Total Docks: 31 of 47\nStatus: active", streeter.getSnippet());
        // The hue tells stations apart: Streeter Dr & Grand Ave, with 12 bikes, must be cyan, and
        // Clark St & Lake St must be red.
        assertEquals(BitmapDescriptorFactory.HUE_CYAN, streeter.getIcon().getHue(), 0f);
        assertEquals(BitmapDescriptorFactory.HUE_RED,
                map.getMarkers().get(titles(map).indexOf("Clark St & Lake St")).getIcon().getHue(), 0f);
        // Clicking the marker opens its info window, and the title view of its custom layout shows
        // the station name.
        map.clickMarker(streeter);
        assertEquals("Streeter Dr & Grand Ave", ((TextView) map.getInfoWindowView().findViewById(R.id.title)).getText().toString());

        // reload draws the stations again
        assertEquals(5, reload(divvy, map).size());

        // the filters apply on the next reload
        toggle(divvy, "Show all Divvy Stations");
        // After Show all and then Only available bikes are toggled, the reload returns exactly
        // these three titles in this order, and Clark St & Lake St is not among them.
        toggle(divvy, "Only available bikes");
        assertEquals(List.of("Streeter Dr & Grand Ave", "DuSable Lake Shore Dr & Monroe St", "Michigan Ave & Washington St"),
                reload(divvy, map));
        // Swapping the bikes filter for the docks filter brings Clark St & Lake St back, so the
        // two filters select different stations.
        toggle(divvy, "Only available bikes");
        toggle(divvy, "Only available docks");
        assertTrue(reload(divvy, map).contains("Clark St & Lake St"));
        toggle(divvy, "Only available docks");
        // With both filters toggled back and Show all still toggled once, the reload draws no
        // markers.
        assertEquals(0, reload(divvy, map).size());

        // the camera's centre becomes the home the next visit starts at
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.8819, -87.6278), 15));
        // Set Home Position stores the camera target as latitude and longitude joined by a comma,
        // for example 41.8819,-87.6278.
        View home = Ui.withText(divvy.getWindow().getDecorView(), "Set Home Position");
        Ui.row(home).performClick();
        // The idle gives the save and its confirmation message time to run before the database is
        // read.
        Ui.idle(500);
        assertEquals("41.8819,-87.6278", new DatabaseHandler(divvy).getDivvyHome());
        assertNotNull(Ui.withText(divvy.getWindow().getDecorView(), "Your home position has been updated"));

        // the next visit, from the same start, draws the stations and starts at that home
        DivvyActivity again = startFromDrawer(main);
        GoogleMap next = map(again);
        Ui.waitFor(() -> next.getMarkers().size() == 5);
        assertEquals(new LatLng(41.8819, -87.6278), next.getCameraPosition().target);
        assertEquals(15f, next.getCameraPosition().zoom, 0f);
    }

    /** The status feed answers a server error (it lacks a station's bike count): no station has counts to draw. */
    @Test
    public void stationsWithoutStatusAreLeftOff() throws Exception {
        // Every stub data file is copied into a new temporary directory, so the edit below leaves
        // the original stubs unchanged.
        Path data = Files.createTempDirectory("stub-data");
        for (Path file : Files.list(Path.of("stubs/server/data")).toList()) {
            Files.copy(file, data.resolve(file.getFileName()));
        }
        Path stations = data.resolve("divvy-stations.txt");
        // Blanks the classic bike count of the row that reads 12, leaving an empty field between
        // the separators.
        Files.writeString(stations, Files.readString(stations).replace("|classic|12|", "|classic||"));
        // The stub.data property names the edited copy as the data directory; the finally block
        // clears it so later tests read the default data again.
        System.setProperty("stub.data", data.toString());
        try {
            installGoogleMaps();
            DivvyActivity divvy = startFromDrawer(Robolectric.buildActivity(MainActivity.class).setup().get());
            GoogleMap map = map(divvy);
            // No markers appear here, so the wait watches for the zoom to reach 15, which the test
            // treats as the end of the load.
            Ui.waitFor(() -> map.getCameraPosition().zoom == 15f); // the load has ended
            assertEquals(0, map.getMarkers().size());
        } finally {
            System.clearProperty("stub.data");
        }
    }

    /** Without Google Maps there is no map: the refresh button and Set Home Position leave the screen as it is. */
    @Test
    public void withoutGoogleMapsRefreshAndHomeDoNothing() throws Exception {
        // Google Maps is not installed here, so the fab and Set Home Position run without a map.
        // The test checks only that the fab is enabled again and that the stored home is
        // unchanged.
        DivvyActivity divvy = startFromDrawer(Robolectric.buildActivity(MainActivity.class).setup().get());
        String home = new DatabaseHandler(divvy).getDivvyHome();
        divvy.findViewById(R.id.fab).performClick();
        Ui.waitFor(() -> divvy.findViewById(R.id.fab).isEnabled());
        Ui.clickDrawerItem(divvy, "Set Home Position");
        assertEquals(home, new DatabaseHandler(divvy).getDivvyHome());
    }
}

/*
 * Robolectric test for the Metra line map opened from MetraActivity's drawer. It waits for the
 * trains to load, then checks the line's polyline, the station and train markers against the
 * counts the screen shows, and the refresh lock. It also checks a train's schedule dialog against
 * the schedules table and the station change, which moves the camera. markers tells trains from
 * stations by the "Train " title prefix, and text reads a TextView on the screen by id.
 */
package com.jalnetix.jalnetix.metra;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.MetraDatabaseHandler2;
import com.jalnetix.jalnetix.maps.MetraMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the line map opened from MetraActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class MetraMapActivityTest {

    @Before
    public void host() throws Exception {
        MetraRun.host();
        // The map screen is only tested once MetraRun.mapsInstalled has run in setup.
        MetraRun.mapsInstalled();
    }

    @Test
    public void lineStationsAndTrainsDrawnRefreshedAndStationChanged() throws Exception {
        MetraActivity metra = MetraRun.open(MetraRun.pair("UP-N,Union Pacific North", "OTC:WAUKEGAN", "Chicago OTC:Waukegan"));
        // Drawer item 4 starts the map screen. The intent is only recorded, and the next lines
        // build the activity from it.
        MetraRun.drawer(metra.navDrawer, 4);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MetraMapActivity screen = Robolectric.buildActivity(MetraMapActivity.class, intent).setup().get();
        // A one-element array holds the map, because the getMapAsync lambda cannot assign a local
        // variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        MetraRun.until("the trains", () -> text(screen, R.id.map_metra_train_stats).endsWith(" active trains"));

        assertEquals("Metra UP-N Map", screen.getTitle().toString());
        assertEquals("Chicago OTC to Waukegan", text(screen, R.id.map_metra_station_id));
        Polyline line = map[0].getPolylines().get(0);
        assertEquals(ContextCompat.getColor(screen, R.color.up_n), line.getColor());
        // The UP-N polyline is expected to have 31 points, drawn in the line's colour resource.
        assertEquals(31, line.getPoints().size());
        assertEquals("11 stations", text(screen, R.id.map_metra_station_stats));
        assertEquals(11, markers(map[0], false).size());
        // The stats text reads "N active trains", and its first word is the train count, which
        // must match the number of train markers.
        int trains = Integer.parseInt(text(screen, R.id.map_metra_train_stats).split(" ")[0]);
        assertTrue(trains > 0);
        assertEquals(trains, markers(map[0], true).size());

        // the refresh button unlocks 30 s after the trains were drawn
        FloatingActionButton refresh = screen.findViewById(R.id.fabRefresh);
        MetraRun.until("the refresh button", 45, refresh::isEnabled);
        refresh.performClick();
        // Clicking locks the button again until the next unlock.
        assertFalse(refresh.isEnabled());
        MetraRun.until("the refreshed trains", () -> !refresh.isProgressBackgroundShown());
        assertEquals(trains, markers(map[0], true).size());

        // a train's info window offers the train's schedule: its trip's stops
        Marker train = markers(map[0], true).get(0);
        String trip = train.getSnippet();
        map[0].clickMarker(train);
        map[0].clickInfoWindow();
        MetraRun.pick("Show Train Schedule");
        View schedule = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        RecyclerView stops = schedule.findViewById(R.id.metra_schedule_list);
        // Marker titles start with "Train ", which is 6 characters, so substring(6) leaves the
        // number, e.g. "Train 1203" gives "1203". The snippet is the trip id.
        assertTrue(MetraRun.texts(schedule).startsWith("Metra " + train.getTitle().substring(6) + " Schedule|" + trip + "|"));
        // The dialog lists exactly the rows of the schedules table whose trip_id is the train's
        // trip.
        assertEquals(DatabaseUtils.queryNumEntries(new MetraDatabaseHandler2(screen).getReadableDatabase(),
                "schedules", "trip_id = ?", new String[]{trip}), stops.getAdapter().getItemCount());

        screen.findViewById(R.id.map_metra_change_station).performClick();
        MetraRun.pick("Evanston Davis St.");
        // Choosing Evanston Davis St. centres the camera on the station, and its latitude is
        // checked to within 1e-5.
        assertEquals(42.04644, map[0].getCameraPosition().target.latitude, 1e-5);
        assertEquals("Evanston Davis St.", text(screen, R.id.map_metra_station_id));
    }

    private static String text(MetraMapActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The train markers ("Train <number>") or the station markers (snippet: the station id). */
    private static List<Marker> markers(GoogleMap map, boolean trains) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // Markers without a title are skipped. Comparing startsWith with the flag selects
            // train markers when trains is true and all other titled markers otherwise.
            if (m.getTitle() != null && m.getTitle().startsWith("Train ") == trains) {
                found.add(m);
            }
        }
        return found;
    }
}

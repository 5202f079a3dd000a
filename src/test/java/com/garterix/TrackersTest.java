/*
 * Robolectric tests that run the app's version check, header images, route alerts, weather, Metra
 * and bus trackers, with Host.start called before each test, and check how the parsers handle
 * error and empty replies. Tests that wait on asynchronous work poll with waitFor, which
 * alternately advances the paused main looper and sleeps briefly. The one test that steers replies
 * through a system property clears it in finally, so later tests see the default reply.
 */
package com.garterix;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.garterix.cta.CTABusTracker;
import com.garterix.cta.CTACustomerAlerts;
import com.garterix.cta.CTACustomerAlertsResult;
import com.garterix.metra.MetraTracker;
import com.garterix.metra.results.MetraStationResults;
import com.garterix.weather.WeatherResults;
import com.garterix.weather.WeatherTracker;
import com.jalnetix.jalnetix.MainActivity;
import com.jalnetix.jalnetix.MainActivityTest;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.metra.MetraPositionsResult;
import com.jalnetix.jalnetix.metra.MetraPubNubAlertsResult;
import com.jalnetix.jalnetix.metra.MetraTripUpdateResult;
import com.jalnetix.jalnetix.misc.ImageHandler;
import com.jalnetix.jalnetix.misc.MapVehicleResults;
import com.jalnetix.jalnetix.misc.VersionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 33-37 through the app's own tracker code, and the parsers' error paths. */
@RunWith(RobolectricTestRunner.class)
public class TrackersTest {

    /**
     * The Robolectric application, used by tests that call trackers and handlers without an
     * activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        // Runs before every test, so each test finds the host started whatever order JUnit picks.
        Host.start();
    }

    /** Job 33: a served version other than the installed one brings the update dialog. */
    @Test
    public void updateCheckOffersTheNewVersion() {
        // This property makes the served app version differ from the installed one, which is the
        // case that brings up the update dialog.
        System.setProperty("stub.versions.app", "6.0.400");
        try {
            // setup() runs create, start and resume, which starts the check. The dialog appears
            // only after background work, hence the wait.
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(waitFor(() -> dialogTexts().contains("New version of QuickTrack Chicago")));
        } finally {
            // Cleared even when the assertion fails, so the next test reads the default versions.
            System.clearProperty("stub.versions.app");
        }
    }

    /** The start's checks read the versions file at the same time; each still gets the versions. */
    @Test
    public void versionsReadAtTheSameTimeEachGetTheirVersions() throws Exception {
        // The list is synchronized so the three threads can add at the same time without losing
        // entries; the size check depends on that.
        List<String> read = java.util.Collections.synchronizedList(new ArrayList<>());
        Thread[] checks = new Thread[3];
        for (int t = 0; t < checks.length; t++) {
            checks[t] = new Thread(() -> {
                for (int i = 0; i < 10; i++) {
                    // Three threads times ten reads gives the 30 entries checked below. A null
                    // entry marks a read that returned no app version.
                    read.add(new VersionHandler(context).getVersionsXML().getAppVersion());
                }
            });
            checks[t].start();
        }
        for (Thread check : checks) {
            check.join();
        }
        assertEquals(30, read.size());
        assertFalse(read.toString(), read.contains(null));
    }

    /** Job 34: the image list is read, an image cached and shown in the header. */
    @Test
    public void headerImagesAreCachedAndShown() {
        // visible() attaches the activity's window, so the header views are laid out and can
        // receive their drawables.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TextView copyright = activity.findViewById(R.id.image_copyright);
        assertTrue(waitFor(() -> copyright.getText().toString().endsWith("\n© Stand-in Studio")));
        // Three rows means the image list read from the host was stored in full.
        assertEquals(3, new DatabaseHandler(activity).getImages().size());
        // Cached images land in a "GarteRix" folder under the app's external files directory. A
        // .png appearing there shows that a download finished.
        File cache = new File(activity.getExternalFilesDir(null), "GarteRix");
        assertTrue(waitFor(() -> cache.list((dir, name) -> name.endsWith(".png")).length > 0));
        ImageView first = activity.findViewById(R.id.image0), second = activity.findViewById(R.id.image1);
        // Either header view may hold the image, so the test accepts whichever one got a drawable.
        assertTrue(first.getDrawable() != null || second.getDrawable() != null);
    }

    /** Job 34: a stored list of a single image shows that image. */
    @Test
    public void aSingleStoredHeaderImageIsShown() {
        DatabaseHandler db = new DatabaseHandler(context);
        // The row is stored before the activity starts, so the header has exactly this one image
        // to show.
        db.addImage("https://images.example/header/2.png", "https://images.example/credits/2.html", "Stand-in Studio", "Loop elevated tracks");
        // The check timestamp is set before launch, so the list the activity shows is this one-row
        // list; the exact text asserted below confirms that.
        db.updateImagesCheckTimestamp(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TextView copyright = activity.findViewById(R.id.image_copyright);
        assertTrue(waitFor(() -> copyright.getText().toString().equals("Loop elevated tracks\n© Stand-in Studio")));
    }

    /** Job 34: an image whose download breaks off is not taken as cached. */
    @Test
    public void imageDownloadThatBreaksOffIsNotCached() throws Exception {
        // Port 0 picks any free port, a backlog of 1 is enough for the app's single request, and
        // the loopback address keeps the socket local to the test.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads lines up to the empty one that ends the request headers, so the reply
                    // is sent only after the whole request has arrived.
                    while (!request.readLine().isEmpty()) {
                        // the request's headers
                    }
                    // a 4096-byte chunk of which the connection carries 100 bytes before it drops
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".getBytes());
                    // The size line above is hex, so "1000" announces 4096 bytes. After these 100
                    // bytes the try block closes the socket, and the reader sees the stream end
                    // mid-chunk.
                    client.getOutputStream().write(new byte[100]);
                } catch (IOException ignored) {
                    // the app went away
                }
            }).start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/header/4.png";
            ImageHandler images = new ImageHandler(context);
            // The download is expected to break off. checkImageCache returning false shows the
            // partial bytes were not kept as this URL's image.
            images.saveImageToCache(url);
            assertFalse(images.checkImageCache(url));
        }
    }

    /** Job 35: a route's status from the routes feed. */
    @Test
    public void routeStatus() {
        // Queried by the short name "Red"; the result carries the full route name, the status and
        // its color as parsed from the feed. An error code of "0" is what the parser reports for
        // this normal reply.
        CTACustomerAlertsResult red = new CTACustomerAlerts().getRouteAlerts("Red");
        assertEquals("0", red.getErrorCode());
        assertEquals("Red Line", red.getRouteName());
        assertEquals("Planned Work", red.getRouteStatus());
        assertEquals("e68a00", red.getRouteStatusColor());
    }

    /** Job 36: a CTA station's and Chicago's forecast temperature. */
    @Test
    public void forecastTemperatures() {
        WeatherTracker weather = new WeatherTracker(context);
        // Runs the same checks on a station forecast and the city forecast. The wide bounds only
        // prove that a plausible number was parsed.
        for (WeatherResults forecast : new WeatherResults[] {weather.getCtaTrainWeather("30173"), weather.getChicagoWeather()}) {
            assertNotNull(forecast);
            assertTrue(forecast.getTemperature() > -30 && forecast.getTemperature() < 110);
        }
    }

    /** Job 37: positions, a trip's update, the alerts channel and a station's details. */
    @Test
    public void metraFeeds() {
        MetraTracker metra = new MetraTracker(context);
        List<MetraPositionsResult> positions = metra.getAllTrainPositions();
        assertFalse(positions.isEmpty());
        MetraPositionsResult train = positions.get(0);
        // Trip ids begin with the route id and an underscore, which ties each position to its
        // route.
        assertTrue(train.getTripId().startsWith(train.getTripRouteId() + "_"));
        assertNotNull(train.getPositionLat());

        // The update is fetched with the first position's trip id, so its trip id and vehicle
        // label must match that train.
        MetraTripUpdateResult update = metra.getTripUpdate(train.getTripId());
        assertEquals(train.getTripId(), update.getTripId());
        assertEquals(train.getVehicleLabel(), update.getVehicleLabel());
        assertFalse(update.getStopTimes().isEmpty());

        List<String> headers = new ArrayList<>();
        // Each alert is flattened to "id header", so one contains check covers both fields, and
        // the list is printed on failure.
        for (MetraPubNubAlertsResult alert : metra.getMetraAlerts()) {
            headers.add(alert.getId() + " " + alert.getHeader());
        }
        assertTrue(headers.toString(), headers.contains("A1002 Holiday schedule on all lines"));

        // Station details are looked up by the upper-case station name.
        MetraStationResults naperville = metra.getMetraStationInfo("NAPERVILLE");
        assertEquals("105 E. 4th Ave.", naperville.getAddress());
        assertEquals("630-355-2800", naperville.getPhone());
        assertTrue(naperville.getPhoto().endsWith(".png"));
    }

    /** The bus tracker's {@code <error>} reply: a route with no buses. */
    @Test
    public void busErrorReply() {
        // A route with no buses gets an error reply. The tracker turns it into one result carrying
        // the message, not an empty list.
        List<MapVehicleResults> vehicles = new CTABusTracker(context).getVehicles("999");
        assertEquals(1, vehicles.size());
        assertEquals("No data found for parameter", vehicles.get(0).getErrorMsg());
    }

    /** An empty trip-update history leaves the result unset. */
    @Test
    public void emptyMetraFeed() {
        // This trip id has no entries in the update history, so the result keeps its defaults: no
        // trip id and an empty stop list.
        MetraTripUpdateResult update = new MetraTracker(context).getTripUpdate("BNSF_BN9999_V1_A");
        assertNull(update.getTripId());
        assertTrue(update.getStopTimes().isEmpty());
    }

    /**
     * Polls up to 100 times. Each round runs main-looper tasks due within one second of shadow
     * time, then sleeps 50 ms of real time so background threads can progress. A condition
     * therefore gets about 5 seconds of real time and 100 seconds of looper time before this
     * returns false.
     */
    private static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption ends the wait as an error instead of being ignored.
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /**
     * Collects the texts of every dialog shown so far, using MainActivityTest.texts on each
     * dialog's decor view, so a test can look for a message in any of them.
     */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            texts.addAll(MainActivityTest.texts(dialog.getWindow().getDecorView()));
        }
        return texts;
    }
}

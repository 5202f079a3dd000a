/*
 * Robolectric tests for MetraActivity, driven through the MetraRun helpers: the lines tab and its
 * search, station choice from the drawer, the refresh throttle, swapping, another date and
 * favorites. Other tests cover live positions and delays merged into train rows, the service
 * alerts dialog with links and swipe-to-ignore, the last-pair restore with topic subscription, and
 * station weather in the header. Each test opens its screen through MetraRun.open with a
 * line-and-stations pair, or through an intent, and waits for asynchronous results with
 * MetraRun.until before it asserts. assertTrains and the alert helpers showAlerts and swipe are
 * shared by several tests.
 */
package com.jalnetix.jalnetix.metra;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garterix.metra.gtfs.MetraGtfsAlertResults;
import com.garterix.metra.gtfs.MetraGtfsFeed;
import com.jalnetix.jalnetix.FavoritesAdapter;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-17 on MetraActivity, and the ignore rule of its alerts. */
@RunWith(RobolectricTestRunner.class)
public class MetraActivityTest {

    /**
     * The line is given as code and name separated by a comma, the form MetraRun.pair takes as its
     * first argument, as the BNSF pair below shows.
     */
    private static final String UP_N = "UP-N,Union Pacific North";

    @Before
    public void host() throws Exception {
        // Runs before every test, so each test starts from MetraRun's host setup.
        MetraRun.host();
    }

    /** Job 14: Metra tab row, stations from the drawer, refresh throttle, swap, another date, favorite. */
    @Test
    public void lineRowStationsSwapDateAndFavorite() throws Exception {
        // Tab 3 is expected to hold the Metra lines list, backed by MetraLinesAdapter.
        RecyclerView lines = MetraRun.tab(3, MetraLinesAdapter.class);
        // the lines' search: a shorter query widens the list again, one with no match empties it
        search(lines, "union pacific north", 2);
        search(lines, "union pacific", 3);
        search(lines, "zzz", 0);
        search(lines, "", 11);
        // Row texts are joined with "|", so "UP-N|" matches the row that begins with the UP-N
        // code.
        Intent row = MetraRun.tapRow(lines, "UP-N|");
        MetraActivity metra = Robolectric.buildActivity(MetraActivity.class, row).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no stations chosen yet, the screen opens its drawer and shows a single placeholder
        // row.
        assertTrue(metra.navDrawer.isDrawerOpen());
        assertTrue(MetraRun.texts(MetraRun.row(metra.trainList, 0)).contains("Please select departure and arrival stations"));
        // its info line opens no schedule (nor the schedule download offer)
        Dialog shown = ShadowDialog.getLatestDialog();
        MetraRun.row(metra.trainList, 0).findViewById(R.id.metra_train_info).performClick();
        // The same dialog object is still the latest, which proves the info click showed no new
        // dialog.
        assertSame(shown, ShadowDialog.getLatestDialog());

        // Drawer item 1 picks the departure station and item 2 the arrival station.
        MetraRun.drawer(metra.navDrawer, 1);
        MetraRun.pick("Chicago OTC");
        MetraRun.drawer(metra.navDrawer, 2);
        MetraRun.pick("Waukegan");
        MetraRun.loaded(metra);
        assertEquals("Chicago OTC to Waukegan", metra.collapsingToolbar.getTitle().toString());
        // Outbound trains from Chicago OTC carry odd numbers, so the parity is 1.
        assertTrains(metra.trains, "OTC", 1);

        metra.refreshButton.performClick();
        // A refresh right after the load is throttled and only shows this snackbar.
        MetraRun.snackbar(metra.rootLayout, "Please wait 45 seconds between attempts");
        metra.swapButton.performClick();
        MetraRun.loaded(metra);
        assertEquals("Waukegan to Chicago OTC", metra.collapsingToolbar.getTitle().toString());
        // After the swap the trips run inbound from Waukegan and their train numbers are even.
        assertTrains(metra.trains, "WAUKEGAN", 0);

        // another date: the coming Saturday's trains, as scheduled
        LocalDate saturday = MetraRun.saturday();
        MetraRun.chooseDate(metra, saturday);
        MetraRun.snackbar(metra.rootLayout, "Showing Metra schedule for " + saturday.toString("M/d/yyyy"));
        MetraTrainAdapter dated = (MetraTrainAdapter) metra.trainList.getAdapter();
        List<MetraTrainResults> saturdays = new ArrayList<>();
        for (int i = 0; i < dated.getItemCount(); i++) {
            saturdays.add((MetraTrainResults) dated.getItem(i));
            // A chosen date lists scheduled rows. Each one is expected to carry status 200 and the
            // same service id.
            assertEquals(200, saturdays.get(i).getStatus());
            assertEquals("A2", saturdays.get(i).getServiceId());
        }
        assertTrains(saturdays, "WAUKEGAN", 0);
        // The first row shows the date in MM/dd/yy, e.g. 06/14/25 for a Saturday of 6/14/2025, as
        // the snackbar's M/d/yyyy.
        assertTrue(MetraRun.texts(MetraRun.row(metra.trainList, 0)).contains("Scheduled\n" + saturday.toString("MM/dd/yy")));

        metra.favoriteButton.performClick();
        MetraRun.snackbar(metra.rootLayout, "Added selected Metra stations to your favorites");

        // the favorite, from the app's start, opens the pair straight to today's trains
        Intent favorite = MetraRun.tapRow(MetraRun.tab(0, FavoritesAdapter.class), "Waukegan");
        MetraActivity again = MetraRun.open(favorite);
        assertEquals("Waukegan to Chicago OTC", again.collapsingToolbar.getTitle().toString());
        assertEquals("Remove Favorite", again.favoriteButton.getLabelText());
        // The favorite opens straight to today's trains, so its list is expected to match the
        // count loaded for the same direction above.
        assertEquals(metra.trains.size(), again.trains.size());
    }

    private static void search(RecyclerView lines, String query, int count) throws InterruptedException {
        ((MetraLinesAdapter) lines.getAdapter()).getFilter().filter(query);
        MetraRun.until(count + " lines for '" + query + "'", () -> lines.getAdapter().getItemCount() == count);
    }

    /** Trains between the stations, in departure order, on trips of one direction (odd numbers run outbound). */
    private static void assertTrains(List<MetraTrainResults> trains, String departId, int parity) {
        assertFalse(trains.isEmpty());
        String previous = "";
        for (MetraTrainResults t : trains) {
            assertEquals(departId, t.getDepartStationId());
            // A train number that isn't numeric makes parseInt throw. The parity is the number mod
            // 2, e.g. train 2117 is 1 and train 2114 is 0.
            assertEquals(parity, Integer.parseInt(t.getTrainNum()) % 2);
            // Times are compared as strings starting from "", so each time must be strictly
            // greater than the one before it. Two trains at the same time fail.
            assertTrue(t.getSchDepartTime24Hour().compareTo(previous) > 0);
            previous = t.getSchDepartTime24Hour();
        }
    }

    /** Job 15: today's trains carry their positions, and a late train its delay and new time. */
    @Test
    public void positionsAndTripUpdatesMergeIntoTheRows() throws Exception {
        MetraActivity metra = MetraRun.open(MetraRun.pair(UP_N, "OTC:KENOSHA", "Chicago OTC:Kenosha"));
        MetraTrainResults late = null, onTime = null;
        for (MetraTrainResults t : metra.trains) {
            // Every row is expected to carry a live position.
            assertTrue(t.getTrainNum(), t.getHasGpsPosition());
            // getHasDelay is compared with Boolean.TRUE, so a null counts as not late. The loop
            // keeps the last late train and the last on-time train.
            late = Boolean.TRUE.equals(t.getHasDelay()) ? t : late;
            onTime = Boolean.TRUE.equals(t.getHasDelay()) ? onTime : t;
        }
        assertNotNull("a late train", late);
        int minutes = Integer.parseInt(late.getDelayMinutes());
        assertTrue(minutes > 0);
        LocalTime scheduled = LocalTime.parse(late.getSchDepartTime(), DateTimeFormat.forPattern("hh:mm a"));
        // The estimated time is the scheduled time plus the delay in the same hh:mm a format, e.g.
        // 05:10 PM with 7 minutes gives 05:17 PM.
        assertEquals(scheduled.plusMinutes(minutes).toString("hh:mm a"), late.getEstDepartTime());
        String row = MetraRun.texts(MetraRun.row(metra.trainList, metra.trains.indexOf(late)));
        assertTrue(row, row.contains(minutes + " min delay\nOrig. "));

        // a row recycled from the late train's shows another train in the plain colours
        MetraTrainAdapter.ViewHolder holder = metra.trainAdapter.onCreateViewHolder(metra.trainList, 0);
        int plain = holder.departTime.getCurrentTextColor();
        metra.trainAdapter.onBindViewHolder(holder, metra.trains.indexOf(late));
        // Binding an on-time train into the holder the late train used must reset its colours. If
        // every train were late, onTime would stay null and indexOf would return -1.
        metra.trainAdapter.onBindViewHolder(holder, metra.trains.indexOf(onTime));
        assertEquals(plain, holder.departTime.getCurrentTextColor());
        assertEquals(plain, holder.arrivalTime.getCurrentTextColor());
    }

    /** Job 16: the line's and stations' alerts are listed; a row opens its link; a swipe ignores one. */
    @Test
    public void alertsListedLinkedAndIgnored() throws Exception {
        MetraActivity metra = MetraRun.open(MetraRun.pair(UP_N, "OTC:EVANSTON", "Chicago OTC:Evanston Davis St."));
        RecyclerView list = showAlerts(metra);
        View dialog = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // The dialog's texts, joined with "|", give the header, the count of 2 alerts and the line
        // code.
        assertTrue(MetraRun.texts(dialog).contains("Metra Service Alerts|2 alerts|for UP-N|"));
        String first = MetraRun.texts(MetraRun.row(list, 0)) + MetraRun.texts(MetraRun.row(list, 1));
        assertTrue(first, first.contains("Holiday schedule on all lines") && first.contains("Evanston Davis St. elevator out of service"));

        MetraRun.row(list, 0).performClick();
        // The row's click starts an ACTION_VIEW intent that the shadow records, carrying the
        // alert's link.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://metrarail.com/service-alerts/holiday", link.getDataString());

        swipe(list, 0);
        MetraRun.snackbar(list, "You will no longer see this service alert");
        // Ignoring one alert removes it from the list, leaving 1 of the 2.
        assertEquals(1, list.getAdapter().getItemCount());
        swipe(list, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(metra.bulletinItem.isVisible());
    }

    /** An alert sent without a link is skipped; the alerts after it in the feed are still read. */
    @Test
    public void alertsAfterOneWithoutLinkAreRead() {
        List<String> ids = new ArrayList<>();
        // Reads the feed directly, without the activity, and collects every alert id it yields.
        for (MetraGtfsAlertResults alert : new MetraGtfsFeed().getAlerts()) {
            ids.add(alert.getId());
        }
        assertTrue(ids.toString(), ids.containsAll(Arrays.asList("A1001", "A1002", "A1003", "A1004")));
    }

    /** Opened with no extras, the screen restores the last pair and subscribes to its line's topic. */
    @Test
    public void lastPairSubscribesToItsLine() throws Exception {
        // The first open saves this pair as the last one viewed.
        MetraRun.open(MetraRun.pair(UP_N, "OTC:EVANSTON", "Chicago OTC:Evanston Davis St."));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("notifications_enabled", true).commit();
        // An intent with no extras makes the screen restore the saved pair.
        MetraActivity last = MetraRun.open(new Intent(RuntimeEnvironment.getApplication(), MetraActivity.class));
        assertEquals("Chicago OTC to Evanston Davis St.", last.collapsingToolbar.getTitle().toString());
        last.subscribeButton.performClick();
        // The UP-N line maps to the topic "metra-upn" stored by DatabaseHandler.
        assertTrue(new DatabaseHandler(last).isSubscribedToTopic("metra-upn"));
    }

    /** Job 17: each station's name in the header, bold, with its temperature, over its zone. */
    @Test
    public void headerShowsEachStationsTemperature() throws Exception {
        MetraActivity metra = MetraRun.open(MetraRun.pair("BNSF,BNSF Railway", "CUS:AURORA", "Chicago Union Station:Aurora"));
        MetraRun.until("the weather", () -> metra.departNameView.getText().toString().contains("F)"));
        String depart = metra.departNameView.getText().toString();
        // The header reads name, temperature in whole degrees F (which may be negative), a newline
        // and the zone.
        assertTrue(depart, depart.matches("Chicago Union Station \\(-?\\d+\u00B0F\\)\nZone 1"));
        assertTrue(metra.arriveNameView.getText().toString().matches("Aurora \\(-?\\d+\u00B0F\\)\nZone 4"));
        // The bold span is looked for over the first 7 characters, the length of "Chicago".
        StyleSpan[] bold = ((Spanned) metra.departNameView.getText()).getSpans(0, 7, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());

        // a swap first draws the new pair without the previous pair's temperatures (or with its
        // own, if the new forecasts came first)
        String aurora = metra.arriveNameView.getText().toString();
        metra.swapButton.performClick();
        String first = metra.departNameView.getText().toString();
        // Right after the swap, the departure header shows either Aurora without a temperature or
        // Aurora's text as it was before the swap, if its forecast already arrived.
        assertTrue(first, first.equals("Aurora\nZone 4") || first.equals(aurora));
        MetraRun.until("the swapped pair's weather", () -> metra.departNameView.getText().toString().contains("F)"));
    }

    /** An alert swiped away stays hidden the next time the line is opened; the others still show. */
    @Test
    public void ignoredAlertStaysHidden() throws Exception {
        MetraActivity metra = MetraRun.open(MetraRun.pair(UP_N, "OTC:EVANSTON", "Chicago OTC:Evanston Davis St."));
        RecyclerView list = showAlerts(metra);
        List<String> ids = new ArrayList<>();
        for (MetraGtfsAlertResults alert : metra.alerts) {
            ids.add(alert.getId());
        }
        // Ignores the second alert. ids.remove(1) takes the int overload, which removes by index,
        // so the expected list keeps the others in their order.
        swipe(list, 1);
        ids.remove(1);

        MetraActivity again = MetraRun.open(MetraRun.pair(UP_N, "OTC:EVANSTON", "Chicago OTC:Evanston Davis St."));
        showAlerts(again);
        List<String> shown = new ArrayList<>();
        for (MetraGtfsAlertResults alert : again.alerts) {
            shown.add(alert.getId());
        }
        // Reopening the same pair must list the same alerts in the same order, minus the ignored
        // one.
        assertEquals(ids, shown);
    }

    private static RecyclerView showAlerts(MetraActivity metra) throws InterruptedException {
        // The alerts button is used only once the alerts menu item is visible, which signals that
        // the alerts have loaded.
        MetraRun.until("alerts", () -> metra.bulletinItem.isVisible());
        metra.alertsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.alert_list);
    }

    /** A swipe on an alert row ends in the list's ItemTouchHelper callback. */
    private static void swipe(RecyclerView list, int position) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            // When attached, an ItemTouchHelper adds itself as an item decoration, which is how
            // the helper finds it among the list's decorations.
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The callback is a private field of ItemTouchHelper, read by reflection so that
                // onSwiped can be called without simulating a drag.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                View row = MetraRun.row(list, position);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.getChildViewHolder(row), ItemTouchHelper.LEFT);
                // Idling lets the work the callback posted, such as the snackbar or the dialog,
                // run before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // If the list has no ItemTouchHelper, the test fails here instead of passing without a
        // swipe.
        throw new AssertionError("no swipe on the list");
    }
}

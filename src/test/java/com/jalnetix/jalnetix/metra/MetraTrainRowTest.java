/*
 * Drives a Metra train row the way a rider does, using MetraRun's shared steps. Each tap on the
 * row opens a new options dialog, and each pick either starts an activity or opens another dialog.
 * A started activity is read back from the shadow application's queue of started intents. The
 * first test checks the calendar, quick schedule, route map and train map picks against the first
 * loaded train. The second test reaches the no-schedule row by choosing a Saturday on the Heritage
 * Corridor, accepts the offered download, and waits until the stored schedule version reads "2".
 */
package com.jalnetix.jalnetix.metra;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.maps.MetraMapActivity;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: a train row's dialogs; job 20 from a row: the schedule update it offers. */
@RunWith(RobolectricTestRunner.class)
public class MetraTrainRowTest {

    @Before
    public void host() throws Exception {
        MetraRun.host();
        // Registers a package under the Maps package name so the row's options include the two map
        // entries that the first test picks.
        MetraRun.mapsInstalled();
        // External storage is reported as mounted before any screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void rowOptionsCalendarQuickScheduleRouteMapAndTrainMap() throws Exception {
        // Station ids and names are colon-separated and paired by position, so OTC goes with
        // Chicago OTC and WAUKEGAN with Waukegan. The "UP-N" before the comma reappears in the
        // calendar title.
        MetraActivity metra = MetraRun.open(MetraRun.pair("UP-N,Union Pacific North", "OTC:WAUKEGAN", "Chicago OTC:Waukegan"));
        // Row 0 is assumed to show trains.get(0), so every expected value below comes from this
        // object.
        MetraTrainResults train = metra.trains.get(0);
        View row = MetraRun.row(metra.trainList, 0);

        // The same row view is clicked before each pick, and each click shows a new options dialog
        // that becomes the latest dialog.
        row.performClick();
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Metra " + train.getTrainNum() + " Options", options.getTitleView().getText().toString());
        // pick looks the entry up by its text, so a renamed label fails with the dialog's full
        // item list in the message.
        MetraRun.pick("Add To Calendar");
        Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Metra UP-N " + train.getTrainNum(), calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The description holds one "station @ time" line per stop: ten stops from Chicago OTC to
        // Waukegan. The first line carries the scheduled departure and the last carries the
        // scheduled arrival.
        String[] stops = calendar.getStringExtra(CalendarContract.Events.DESCRIPTION).split("\n");
        assertEquals(10, stops.length);
        assertEquals("Chicago OTC @ " + train.getSchDepartTime(), stops[0]);
        assertEquals("Waukegan @ " + train.getSchArriveTime(), stops[9]);
        // The begin time is rebuilt from the displayed time and the train's yyyyMMdd date, for
        // example "05:30 PM 20261216". Both sides are divided by 60000, so only whole minutes are
        // compared.
        DateTime departs = DateTimeFormat.forPattern("hh:mm a yyyyMMdd").parseDateTime(train.getSchDepartTime() + " " + train.getDate());
        assertEquals(departs.getMillis() / 60000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) / 60000);

        row.performClick();
        MetraRun.pick("View Quick Schedule");
        View schedule = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // texts joins visible texts with "|", so the custom view must start with the title, then
        // the trip id followed by " (A".
        assertTrue(MetraRun.texts(schedule).startsWith("Metra " + train.getTrainNum() + " Schedule|" + train.getTripId() + " (A"));
        RecyclerView stopList = schedule.findViewById(R.id.metra_schedule_list);
        assertEquals(10, stopList.getAdapter().getItemCount());
        // Position 9 is the last of the ten stops. row scrolls it into view and lays the list out
        // so its holder exists.
        assertTrue(MetraRun.texts(MetraRun.row(stopList, 9)).contains("Waukegan|" + train.getSchArriveTime()));

        row.performClick();
        MetraRun.pick("View Full Schedule On Map");
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MetraMapActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(train.getTripId(), route.getStringExtra("TRIP_ID"));
        assertEquals("OTC:WAUKEGAN", route.getStringExtra("METRA_STATIONS"));
        // The route map intent leaves TRAIN_POSITION unset or false, which is what separates it
        // from the GPS entry below.
        assertFalse(route.getBooleanExtra("TRAIN_POSITION", false));

        row.performClick();
        MetraRun.pick("View Train On Map (GPS Available)");
        Intent position = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(position.getBooleanExtra("TRAIN_POSITION", false));
        assertEquals(train.getLat().toString(), position.getStringExtra("TRAIN_LAT"));
        assertEquals(train.getLon().toString(), position.getStringExtra("TRAIN_LON"));
    }

    /** Job 20 from a row: no stops for the row, the update is offered, downloaded and recorded. */
    @Test
    public void rowOfferDownloadsTheNewerSchedule() throws Exception {
        // offerUpdate returns once the offer is accepted. The download then continues while until
        // sleeps and idles the main looper, for up to 20 seconds, until the "An update…" dialog
        // appears.
        offerUpdate();
        MetraRun.until("the update", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith("An update"));
        // The version record changes only after the download completes; "2" is the same value
        // MetraScheduleTest waits for after the Bus tab refresh.
        assertEquals("2", new DatabaseHandler(RuntimeEnvironment.getApplication()).getMetraDbVersion());
    }

    /** The Heritage Corridor runs on weekdays only: a Saturday gives the no-schedule row, whose quick schedule offers the update. */
    private static void offerUpdate() throws Exception {
        MetraActivity metra = MetraRun.open(MetraRun.pair("HC,Heritage Corridor", "CUS:JOLIET", "Chicago Union Station:Joliet"));
        // saturday gives the next Saturday after today. chooseDate opens drawer item 5's date
        // picker, confirms the date and idles, so the trains reload for that day.
        MetraRun.chooseDate(metra, MetraRun.saturday());
        View row = MetraRun.row(metra.trainList, 0);
        assertTrue(MetraRun.texts(row).contains("No Schedule Data"));
        row.performClick();
        MetraRun.pick("View Quick Schedule");
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Metra Schedule Data", offer.getTitleView().getText().toString());
        // The positive button accepts the download. idle runs the main looper's pending work once;
        // the download itself is only waited for by the caller.
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

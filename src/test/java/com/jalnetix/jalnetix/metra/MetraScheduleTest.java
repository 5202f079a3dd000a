package com.jalnetix.jalnetix.metra;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.garterix.metra.MetraTracker;
import com.jalnetix.jalnetix.MainActivity;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.database.MetraDatabaseHandler2;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 20 from the Bus tab, and the schedule rules the Metra screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class MetraScheduleTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        MetraRun.host();
    }

    /** The Bus tab's refresh reads the versions file, downloads the newer schedule database and opens it. */
    @Test
    public void busTabRefreshDownloadsAndUsesTheNewerSchedule() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the installed schedule is an older one, without the UP-N trips
        SQLiteDatabase installed = new MetraDatabaseHandler2(app).getWritableDatabase();
        installed.execSQL("DELETE FROM trips WHERE route_id = ?", new Object[] {"UP-N"});
        installed.close();
        assertTrue(upNorth().isEmpty());

        Robolectric.buildActivity(MainActivity.class).setup();
        MetraRun.until("the schedule update", 30, () -> "2".equals(new DatabaseHandler(app).getMetraDbVersion()));
        assertFalse(upNorth().isEmpty());
    }

    private List<MetraTrainResults> upNorth() {
        return new MetraDatabaseHandler2(app).getPreviousSchedules("UP-N", "OTC", "KENOSHA",
                new ArrayList<>(Collections.singletonList("")), LocalDate.now().toString("yyyyMMdd"));
    }

    /** Weekday and weekend services come from the calendar; a calendar exception replaces them. */
    @Test
    public void serviceIdsForWeekdayWeekendAndCalendarException() {
        assertService("20261216", "A1", false); // a Wednesday
        assertService("20261219", "A2", false); // a Saturday
        assertService("20261225", "A3", true);  // Christmas, a Friday, runs the Sunday service
    }

    private void assertService(String date, String serviceId, boolean exception) {
        List<MetraTrainResults> trains = new MetraDatabaseHandler2(app).getPreviousSchedules("UP-N", "OTC", "KENOSHA",
                new ArrayList<>(Collections.singletonList("")), date);
        assertFalse(date, trains.isEmpty());
        for (MetraTrainResults t : trains) {
            assertEquals(date, serviceId, t.getServiceId());
            assertEquals(date, exception, t.hasException());
        }
    }

    /** A trip's departure times, one per stop in stop order. */
    @Test
    public void tripDepartureTimes() {
        List<String> times = new MetraDatabaseHandler2(app).getDepartureTimes("BNSF_BN1202_V1_A");
        assertEquals(Arrays.asList("04:55:00", "05:06:00", "05:13:00"), times.subList(0, 3));
    }

    /** Hours 24 to 26 of a service day are the early hours of the next one. */
    @Test
    public void timesPastMidnightFoldBack() {
        MetraTracker tracker = new MetraTracker(app);
        assertEquals("01:05 PM", tracker.convertMetraTime("13:05:00"));
        assertEquals("12:35 AM", tracker.convertMetraTime("24:35:00"));
        assertEquals("01:15 AM", tracker.convertMetraTime("25:15:00"));
        assertEquals("02:10 AM", tracker.convertMetraTime("26:10:00"));
    }
}

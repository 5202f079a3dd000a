/*
 * Robolectric tests for the notification path: the settings screen reached from MainActivity's
 * drawer, push data messages handed to MainFirebaseMessagingService, and the Metra reminder that
 * goes from MetraNotificationPublisher to MetraNotificationService. Every test shares one
 * application context. The helpers write to its default SharedPreferences and to DatabaseHandler,
 * and results are read back from the shadow NotificationManager. A push test must call enable and
 * window before push, because posting depends on the notifications_enabled flag and on the stored
 * time windows. posted gathers every notice the test has posted, so assertions can count notices
 * or pick one out by its title.
 */
package com.jalnetix.jalnetix.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garterix.metra.MetraTracker;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnetix.jalnetix.MainActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.metra.MetraTrainResults;
import com.jalnetix.jalnetix.receivers.MetraNotificationPublisher;
import com.jalnetix.jalnetix.services.MetraNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 27-29: notification settings, push messages, the Metra train reminder. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The same application context is used by enable, window, push, posted and remind, so all of
     * them see one preference store, one database and one NotificationManager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        Host.start();
    }

    /** Job 27: from the drawer, enable, subscribe and unsubscribe news, add a time window. */
    @Test
    public void settingsEnableTopicsAndWindows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null text makes find match on type alone, so this returns the first DrawerLayout in a
        // depth-first walk of the decor view.
        DrawerLayout drawer = find(main.getWindow().getDecorView(), DrawerLayout.class, null);
        drawer.openDrawer(GravityCompat.START);
        // Advancing the main looper by a second lets the drawer's open animation and its list
        // binding finish before the row is searched for.
        idle(1);
        View row = find(drawer, TextView.class, "Notifications");
        // The click handler sits on the RecyclerView item, not on the inner TextView, so the loop
        // climbs to the view whose parent is the RecyclerView. It assumes the label has such an
        // ancestor.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle(1);
        // Under Robolectric the click only records the started intent, so the test builds the
        // settings activity from that intent itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        NotificationSubscriptionActivity screen = Robolectric.buildActivity(NotificationSubscriptionActivity.class, next).setup().get();
        DatabaseHandler db = new DatabaseHandler(screen);

        click(screen, "notifications_enabled");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("notifications_enabled", false));
        assertEquals(2, db.getAllNotifications().size()); // the two default weekday windows

        click(screen, "pref_notification_news");
        assertTrue(db.isSubscribedToTopic("news"));
        // Each toggle appends one serialized operation to the client's queue, in order, so the
        // second toggle leaves two entries rather than cancelling the first.
        assertEquals(List.of("S!news"), pendingTopics());
        click(screen, "pref_notification_news");
        assertFalse(db.isSubscribedToTopic("news"));
        assertEquals(List.of("S!news", "U!news"), pendingTopics());

        click(screen, "notifications_scheduler");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.notification_add).performClick();
        MaterialDialog picker = screen.timePickerDialog;
        ((CheckBox) picker.getCustomView().findViewById(R.id.notification_chkSaturday)).setChecked(true);
        pickTime(picker, R.id.notification_set_start, 6, 30);
        pickTime(picker, R.id.notification_set_end, 8, 0);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        idle(1);
        // The two default windows take indices 0 and 1, so the new Saturday window is the third
        // row. Times are stored as HH:mm:ss, so 6:30 becomes 06:30:00.
        NotificationScheduleResults added = db.getAllNotifications().get(2);
        assertEquals("6 06:30:00 08:00:00", added.getDay() + " " + added.getStartTime() + " " + added.getEndTime());
        assertEquals(3, screen.scheduleListView.getAdapter().getCount());

        // the window's third option edits it: the picker opens filled in, and Save updates the row
        ListView windows = screen.scheduleListView;
        // An item click on the third window opens a list dialog of options for that window.
        windows.performItemClick(windows.getAdapter().getView(2, null, windows), 2, 2);
        // This dialog's list is the support-library RecyclerView, a different class from the
        // androidx one imported above, hence the full name.
        android.support.v7.widget.RecyclerView options = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // Until it is measured and laid out, the RecyclerView has created no view holders, and
        // findViewHolderForAdapterPosition would return null.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, options.getMeasuredHeight());
        options.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Only the end time changes. The day and the start time come from the prefilled picker, so
        // the row should read 6 06:30:00 09:00:00.
        pickTime(screen.timePickerDialog, R.id.notification_set_end, 9, 0);
        screen.timePickerDialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(1);
        // The edited window is still at index 2, which shows that Save updated the row in place
        // rather than appending a fourth.
        NotificationScheduleResults edited = db.getAllNotifications().get(2);
        assertEquals("6 06:30:00 09:00:00", edited.getDay() + " " + edited.getStartTime() + " " + edited.getEndTime());

        // turning notifications off, once confirmed, drops the windows
        click(screen, "notifications_enabled");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(1);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("notifications_enabled", true));
        assertEquals(0, db.getAllNotifications().size());
    }

    /** Job 28: a CTA alert and a Metra alert inside the window post on QuickTrackDefault. */
    @Test
    public void pushesPostInsideTheWindow() {
        enable(true);
        // A window on all seven days from 00:00:00 to 23:59:59 contains the current time in
        // practice, so only the enabled flag and the message type decide whether a notice posts.
        window("00:00:00", "23:59:59");
        // The short description carries HTML. The assertions below expect its tags stripped and
        // the subtext built as serviceId - serviceName, here "22 - Clark".
        push("type", "cta-alert", "serviceId", "22", "serviceName", "Clark", "headline", "Clark reroute",
                "shortDescription", "<p>Buses detour via <b>Dearborn</b>.</p>");
        push("type", "metra-alert", "line", "BNSF", "title", "BNSF delays",
                "body", "Train 1203 late. <a href=\"https://metrarail.com/service-alerts/bnsf-1203\">More</a>");

        // The order of the two posted notices is not relied on: if the second one is not titled
        // "Clark reroute", the pair is swapped.
        List<Notification> posted = posted();
        assertEquals(2, posted.size());
        Notification cta = posted.get(1), metra = posted.get(0);
        if (!"Clark reroute".equals(cta.extras.getString(Notification.EXTRA_TITLE))) {
            cta = posted.get(0);
            metra = posted.get(1);
        }
        assertEquals("QuickTrackDefault", cta.getChannelId());
        assertEquals("Buses detour via Dearborn.", cta.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("22 - Clark", cta.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals("QuickTrackDefault", metra.getChannelId());
        assertEquals("Train 1203 late. More", metra.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The anchor's href becomes the data of the notice's content intent, while the anchor text
        // "More" stays in the body.
        assertEquals("https://metrarail.com/service-alerts/bnsf-1203", shadowOf(metra.contentIntent).getSavedIntent().getDataString());
    }

    /** Job 29: the broadcast starts the service, which reads the reminder and the live train and posts the departure. */
    @Test
    public void reminderPostsTheDeparture() {
        // Takes the train list the tracker returns for Chicago Union Station to Aurora on BNSF,
        // using the same ids that remind stores for the reminder.
        List<MetraTrainResults> trains = new MetraTracker(context).getTrainData("BNSF", "CUS", "Chicago Union Station", "AURORA", "Aurora");
        // the last of the next trains, which can't depart between this read and the service's
        MetraTrainResults train = trains.get(trains.size() - 1);
        Notification notice = remind(train.getTrainNum(), train.getTripId(), train.getSchDepartTime());
        assertEquals("Train " + train.getTrainNum() + " from Chicago Union Station", notice.extras.getString(Notification.EXTRA_TITLE));
        String text = notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // A delayed train's text ends with its delay and original time. Otherwise it is "Departs
        // in" with an optional hour part and minutes, and the regex allows negative minutes, e.g.
        // "Departs in 1 hour 5 min" or "Departs in -2 min".
        assertTrue(text, train.getHasDelay() ? text.endsWith(" min delay, orig. scheduled " + train.getSchDepartTime())
                : text.matches("Departs in (\\d+ hour )?-?\\d+ min"));

        // a train not yet among the tracker's next trains: the reminder's own departure time
        Notification later = remind("9999", "BNSF_9999", "05:00 AM");
        assertEquals("Scheduled 05:00 AM", later.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** A reminder for the train as the train row stores it, delivered by its broadcast; gives the notice posted for it. */
    private Notification remind(String trainNum, String tripId, String departs) {
        // Stores a reminder row for the train, keyed by the train number and trip id, with the
        // departure string as given.
        new DatabaseHandler(context).addMetraNotification(trainNum, tripId, "CUS", departs,
                "Chicago Union Station", "AURORA", "Aurora", "BNSF", "BNSF Railway", "41.8787", "-87.6403", "15",
                true, true, true, true, true, true, true, false, false, true);
        // The receiver is called directly with the train number and departure extras. The service
        // it starts is only recorded by the shadow application, which the next line reads back.
        new MetraNotificationPublisher().onReceive(context, new Intent(context, MetraNotificationPublisher.class)
                .putExtra(MetraNotificationService.TRAIN_NUMBER, trainNum)
                .putExtra(MetraNotificationService.DEPARTURE_TIME, departs));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is created and its onHandleIntent is run on the test thread, so its notice
        // is posted before the loop below looks for it.
        Robolectric.buildService(MetraNotificationService.class, start).create().get().onHandleIntent(start);
        for (Notification notice : posted()) {
            // The trailing space in the prefix keeps a reminder for train 12 from matching a
            // notice titled "Train 123 ...".
            if (notice.extras.getString(Notification.EXTRA_TITLE).startsWith("Train " + trainNum + " ")) {
                return notice;
            }
        }
        throw new AssertionError("no notice for train " + trainNum);
    }

    @Test
    public void nothingPostedWhileDisabled() {
        // With the flag off, a full-day window still lets nothing through.
        enable(false);
        window("00:00:00", "23:59:59");
        push("type", "news", "title", "News", "body", "Hello");
        assertTrue(posted().isEmpty());
    }

    /** Outside every window only a systemwide CTA alert is posted. */
    @Test
    public void outsideTheWindowOnlySystemwideAlerts() {
        enable(true);
        // The one-hour window is placed in the other half of the day from now: before noon it is
        // 13:00 to 14:00, otherwise 01:00 to 02:00. Either way the current hour falls outside it.
        boolean morning = LocalTime.now().getHour() < 12;
        window(morning ? "13:00:00" : "01:00:00", morning ? "14:00:00" : "02:00:00");
        push("type", "cta-alert", "serviceId", "22", "serviceName", "Clark", "headline", "Clark reroute");
        assertTrue(posted().isEmpty());
        // Only the first push posted nothing, so the systemwide alert is the only notice, at index
        // 0.
        push("type", "cta-alert", "serviceId", "systemwide", "headline", "Holiday service");
        assertEquals("Holiday service", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void metraAlertWithoutLineIsDropped() {
        enable(true);
        window("00:00:00", "23:59:59");
        // The message has title and body but no line key, and no notice is expected.
        push("type", "metra-alert", "title", "BNSF delays", "body", "Train 1203 late.");
        assertTrue(posted().isEmpty());
    }

    private void enable(boolean on) {
        // commit writes synchronously, so the flag is stored before the push or screen that reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notifications_enabled", on).commit();
    }

    private void window(String start, String end) {
        NotificationScheduleResults window = new NotificationScheduleResults();
        // The semicolon-separated day list covers all seven days (Saturday is 6, as the settings
        // test shows). Empty line and trains leave the window unrestricted by those fields.
        window.setDay("1;2;3;4;5;6;7");
        window.setStartTime(start);
        window.setEndTime(end);
        window.setLine("");
        window.setTrains("");
        new DatabaseHandler(context).addNotificationSchedule(window);
    }

    /** Delivers a data message as FCM does, to the service the manifest registers. */
    private void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read in key, value pairs. An odd count makes keysAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each call builds a fresh service and invokes onMessageReceived directly. The builder's
        // destination is only what RemoteMessage.Builder requires, and nothing is sent.
        Robolectric.buildService(MainFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").setData(data).build());
    }

    private List<Notification> posted() {
        // The shadow holds every notice posted since the test began, so repeated calls return a
        // growing list.
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * The topic operations the firebase-messaging client the app called holds pending: with no
     * FCM server to take them, they stay queued in its topics store.
     */
    private static List<String> pendingTopics() throws Exception {
        // Reads private members of FirebaseMessaging by name. If these names differ in the library
        // on the classpath, getDeclaredField or getDeclaredMethod throws and the test fails with
        // that exception.
        Field task = FirebaseMessaging.class.getDeclaredField("topicsSubscriberTask");
        task.setAccessible(true);
        // getResult requires the subscriber task to have completed, and throws if it has not.
        Object subscriber = ((Task<?>) task.get(FirebaseMessaging.getInstance())).getResult();
        Field store = subscriber.getClass().getDeclaredField("store");
        store.setAccessible(true);
        Method operations = store.getType().getDeclaredMethod("getOperations");
        operations.setAccessible(true);
        List<String> pending = new ArrayList<>();
        for (Object operation : (List<?>) operations.invoke(store.get(subscriber))) {
            // Each pending operation is turned into its serialized string, so the test compares
            // plain strings in queue order.
            Method serialize = operation.getClass().getDeclaredMethod("serialize");
            serialize.setAccessible(true);
            pending.add((String) serialize.invoke(operation));
        }
        return pending;
    }

    private static void click(NotificationSubscriptionActivity screen, String key) {
        // Idling first lets the screen bind its preferences to the list before the adapter is
        // searched.
        idle(1); // the screen binds its preferences to the list once a frame has been drawn
        Preference preference = screen.findPreference(key);
        ListAdapter adapter = screen.getPreferenceScreen().getRootAdapter();
        ListView list = screen.getListView();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter position is found by identity with the preference for the key. An
            // unknown key matches nothing, and no click happens.
            if (adapter.getItem(i) == preference) {
                // A list item click is how a PreferenceScreen dispatches to a preference, so this
                // behaves like a tap on that row.
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        // The idle afterwards runs the work the click posted, such as writing the preference or
        // showing a dialog, before the caller asserts.
        idle(1);
    }

    private static void pickTime(MaterialDialog picker, int button, int hour, int minute) {
        picker.getCustomView().findViewById(button).performClick();
        // The button opens a platform TimePickerDialog, and the latest dialog is taken to be that
        // one.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs only the tasks already due, without moving the clock.
        idle(0);
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock forward by the given seconds and runs every task that
        // comes due, including delayed ones such as animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A non-null text assumes the matched view is a TextView, because of the cast. find is
        // only called with TextView types when text is given.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // A pre-order, depth-first walk that returns the first match under the view, or null if
        // there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

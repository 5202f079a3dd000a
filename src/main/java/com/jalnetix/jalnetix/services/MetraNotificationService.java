/*
 * Turns one train reminder into a posted notification, one intent at a time on the IntentService
 * worker thread. The stored reminder, found by train number and departure time, supplies the route
 * and station ids for a MetraTracker query, so the database lookup must come first. The tracker's
 * entries for that train then set a schedule time and a departure difference. These two strings
 * choose the notification text, posted under an id taken from the train number.
 */
package com.jalnetix.jalnetix.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.garterix.metra.MetraTracker;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.metra.MetraNotificationResults;
import com.jalnetix.jalnetix.metra.MetraTrainResults;

import java.util.List;

public class MetraNotificationService extends IntentService {

    /**
     * Extra keys that MetraNotificationPublisher also uses, so both sides read and write the same
     * strings.
     */
    public static String TRAIN_NUMBER = "train-number";
    public static String DEPARTURE_TIME = "departure-time";

    public MetraNotificationService() {
        super("MetraNotificationService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String trainNumber = intent.getStringExtra(TRAIN_NUMBER);
        String departureTime = intent.getStringExtra(DEPARTURE_TIME);

        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        MetraNotificationResults notificationResults = db.getMetraNotification(trainNumber, departureTime);

        MetraTracker metraTracker = new MetraTracker(getApplicationContext());
        List<MetraTrainResults> results = metraTracker.getTrainData(
                notificationResults.getRouteId(),
                notificationResults.getDepartureId(),
                notificationResults.getDepartureName(),
                notificationResults.getArrivalId(),
                notificationResults.getArrivalName()
        );

        String scheduleTime = "";
        String departureDiff = "";

        // Each matching entry overwrites only the fields its branch sets, so with several matches
        // a later one can mix with an earlier one.
        for (MetraTrainResults result : results) {

            if (!result.getTrainNum().equals(trainNumber)) {
                continue;
            }

            if (result.getHasDelay()) {

                // Unit letters become words; a difference of "1h 5m" becomes "1 hour 5 min".
                departureDiff = QuickTrackHelper.getMinutesDiff(result.getSchDepartTime(), result.getEstDepartTime());
                departureDiff = departureDiff.replace("h", " hour");
                departureDiff = departureDiff.replace("m", " min");
                scheduleTime = result.getSchDepartTime();

            } else if (result.getHasData()) {

                // With live data but no delay, only the estimated time is passed and the result is
                // reshaped below.
                departureDiff = QuickTrackHelper.getMinutesDiff(result.getEstDepartTime(), null);
                if (departureDiff.contains(" ")) {
                    // The first token is hours and the second is minutes, so "2h 10m" becomes "2
                    // hour 10 min"; any further tokens are ignored.
                    String minutes = departureDiff.split(" ")[1];
                    String hours = departureDiff.split(" ")[0];

                    hours = hours.replace("h", " hour");
                    minutes = minutes.replace("m", " min");
                    departureDiff = hours + " " + minutes;

                } else {
                    // The last character is dropped as the unit and the rest is parsed, so "07m"
                    // becomes "7 min"; a non-numeric remainder throws NumberFormatException.
                    departureDiff = Integer.parseInt(departureDiff.substring(0, departureDiff.length() - 1)) + " min";
                }

            } else {
                // With no live data, only the scheduled time is shown, with no countdown.
                scheduleTime = result.getSchDepartTime();
            }
        }

        // A train not yet among the tracker's next trains keeps the reminder's own departure time.
        if (scheduleTime.isEmpty() && departureDiff.isEmpty()) {
            scheduleTime = notificationResults.getDepartureTime();
        }

        // A delay with the scheduled time, the live countdown, or the scheduled time alone.
        String text;
        if (scheduleTime.isEmpty()) {
            text = "Departs in " + departureDiff;
        } else if (departureDiff.isEmpty()) {
            text = "Scheduled " + scheduleTime;
        } else {
            text = departureDiff + " delay, orig. scheduled " + scheduleTime;
        }

        // Posted on the app's channel, as MainFirebaseMessagingService posts its own.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "QuickTrackDefault");
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_alert);
        notificationBuilder.setContentTitle("Train " + trainNumber + " from " + notificationResults.getDepartureName());
        notificationBuilder.setContentText(text);
        // The notification is dismissed when the user taps it.
        notificationBuilder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The id comes from the train number's hash, so a later reminder for the same train
        // replaces the earlier notification instead of adding a second one.
        notificationManager.notify(trainNumber.hashCode(), notificationBuilder.build());
    }
}

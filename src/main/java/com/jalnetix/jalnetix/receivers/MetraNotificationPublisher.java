/*
 * Relays a broadcast to MetraNotificationService: the train number and departure time extras are
 * copied unchanged into a new service intent, so the database lookup and tracker request run in
 * the service rather than in onReceive.
 */
package com.jalnetix.jalnetix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnetix.jalnetix.services.MetraNotificationService;

public class MetraNotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String trainNumber = intent.getStringExtra(MetraNotificationService.TRAIN_NUMBER);
        String departureTime = intent.getStringExtra(MetraNotificationService.DEPARTURE_TIME);

        Intent serviceIntent = new Intent(context, MetraNotificationService.class);
        serviceIntent.putExtra(MetraNotificationService.TRAIN_NUMBER, trainNumber);
        serviceIntent.putExtra(MetraNotificationService.DEPARTURE_TIME, departureTime);
        context.startService(serviceIntent);
    }
}

/*
 * Turns incoming Firebase Cloud Messaging data messages into Android system notifications.
 * onMessageReceived reads the "type" key and checks the user's notification setting. For alerts it
 * also checks the schedule window held by DatabaseHandler, then hands off to one show method per
 * type. Each show method takes body and title from the data map with fallback text, picks what a
 * tap opens and an icon, and calls sendNotification. sendNotification applies ringtone and
 * vibration settings from the shared NotificationSubscriptionHelper and posts under a random id.
 */
package com.jalnetix.jalnetix.messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnetix.jalnetix.MainActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.helpers.NotificationSubscriptionHelper;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class MainFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared settings source: onMessageReceived asks it whether notifications are on, and
     * sendNotification reads the ringtone and vibration choices from it.
     */
    public NotificationSubscriptionHelper subscriptionHelper = new NotificationSubscriptionHelper(this);

    public MainFirebaseMessagingService() {
		
    }

    /**
     * Returns the first entry whose text contains line, matched case-sensitively anywhere in the
     * entry, or "" when none does. Order decides overlaps: "UP-N" is also inside the "UP-NW"
     * entry, but the "UP-N" entry comes first and wins.
     */
    public String getMetraLine(String line) {
        // Each entry packs code, full name and direction into one comma-separated string, and the
        // whole string is what gets returned.
        ArrayList<String> metraLines = new ArrayList<>();
        metraLines.add("BNSF,BNSF Railway,to Aurora");
        metraLines.add("HC,Heritage Corridor,to Joliet");
        metraLines.add("MD-N,Milwaukee District North,to Fox Lake");
        metraLines.add("MD-W,Milwaukee District West,to Elgin");
        metraLines.add("ME,Metra Electric District,to University Park");
        metraLines.add("NCS,North Central Service,to Antioch");
        metraLines.add("RI,Rock Island District,to Joliet");
        metraLines.add("SWS,SouthWest Service,to Manhattan");
        metraLines.add("UP-N,Union Pacific North,to Kenosha");
        metraLines.add("UP-NW,Union Pacific Northwest,to Harvard/McHenry");
        metraLines.add("UP-W,Union Pacific West,to Elburn");
        for (int i = 0; i < metraLines.size(); i++) {
            if (metraLines.get(i).contains(line)) {
                return metraLines.get(i);
            }
        }
        return "";
    }

    /**
     * Builds a CTA alert from the keys shortDescription, headline, serviceId, serviceName,
     * alertUrl and serviceType, each with its own fallback; tapping opens alertUrl in a viewer.
     */
    public final void showCtaAlert(RemoteMessage remoteMessage) {

        if (remoteMessage.getData() != null) {
            String body = "No message";
            String header = "No title";
            String serviceId = "No title";
            String route = "No title";

            if (remoteMessage.getData().get("shortDescription") != null) {
                body = remoteMessage.getData().get("shortDescription");
            }

            if (remoteMessage.getData().get("headline") != null) {
                header = remoteMessage.getData().get("headline");
            }

            if (remoteMessage.getData().get("serviceId") != null) {
                serviceId = remoteMessage.getData().get("serviceId");
            }

            if (remoteMessage.getData().get("serviceName") != null) {
                route = remoteMessage.getData().get("serviceName");
            }

            // The description may carry HTML; Jsoup's text() keeps only the visible text, so
            // "<b>Delays</b> on Red" becomes "Delays on Red".
            String body_final = Jsoup.parse(body).text();
            // Bus-style subtext, e.g. serviceId "22" and serviceName "Clark" give "22 - Clark";
            // the switch below may replace it.
            String subText = serviceId + " - " + route;


            int icon = R.drawable.drawer_bus_logo_theme;


            String alertUrl = "http://www.transitchicago.com/alerts/";

            if (remoteMessage.getData().get("alertUrl") != null) {
                alertUrl = remoteMessage.getData().get("alertUrl");
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(alertUrl));

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, browserIntent, PendingIntent.FLAG_ONE_SHOT);


            // A missing serviceType counts as "B", which keeps the bus icon and the combined
            // subtext; only "R" and "T" switch to the train icon.
            String serviceType = "B";
            if (remoteMessage.getData().get("serviceType") != null) {
                serviceType = remoteMessage.getData().get("serviceType");
            }

            // train alerts show only the service name as subtext
            switch (serviceType) {
                case "R":
                case "T":
                    icon = R.drawable.drawer_train_logo_theme;
                    subText = route;
                    break;
            }


            sendNotification(body_final, header, pendingIntent, icon, subText);
        }
    }

    /**
     * Draws an id from 1 to 1000 with a fresh Random on each call. notify replaces a shown
     * notification with an equal id, so two alerts that draw the same number show as one.
     */
    public final int nextNotificationId() {
        Random r = new Random();
        return r.nextInt(1000) + 1;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.d("QuickTrackFMService", "FCM Message Id: " + remoteMessage.getMessageId());

            if (remoteMessage.getNotification() != null) {
                Log.d("QuickTrackFMService", "FCM Notification Message: " + remoteMessage.getNotification().getBody());
            }

            Log.d("QuickTrackFMService", "FCM Data Message: " + remoteMessage.getData());

            // A message without "type" leaves this null; switching on a null String throws
            // NullPointerException, which the catch below logs, so nothing is shown.
            String notificationType = remoteMessage.getData().get("type");

            // When the helper reports notifications off, every message is dropped after logging;
            // types not listed in the switch are dropped too.
            if (this.subscriptionHelper.areNotificationsEnabled()) {

                DatabaseHandler dh = new DatabaseHandler(this);

                switch (notificationType) {
                    case "metra-updates":
                        // The timestamp update runs first, so it still happens when
                        // showMetraUpdate later throws.
                        dh.updateMetraCheckTimestamp(true);
                        showMetraUpdate(remoteMessage);
                        break;
                    case "metra-alert":
                        String line = remoteMessage.getData().get("line");

                        // An alert for line "all", in any letter case, skips the window check;
                        // other lines show only when isInNotificationWindow is true. A missing
                        // "line" key throws here and lands in the catch.
                        if (line.equalsIgnoreCase("all") || dh.isInNotificationWindow()) {
                            showMetraAlert(remoteMessage, line);
                        }
                        break;
                    case "cta-alert":
                        String serviceId = remoteMessage.getData().get("serviceId");

                        // systemwide alerts are always shown, all others only inside the notification window
                        if (serviceId.equalsIgnoreCase("systemwide") || dh.isInNotificationWindow()) {
                            showCtaAlert(remoteMessage);
                        }

                        break;
                    case "news":
                        showNewsNotification(remoteMessage);
                        break;
                    case "update":
                        showAppUpdate(remoteMessage);
                        break;
                    case "images":
                        dh.updateImagesCheckTimestamp(true);
                        showImagesUpdate(remoteMessage);
                        break;
                    case "metra-test":
                        // Test messages go straight to showMetraAlert with no window check.
                        showMetraAlert(remoteMessage, "");
                        break;
                }
            }
        } catch (Exception e) {
            Log.d("QuickTrackFMService", "Could not process message");
            Log.d("QuickTrackFMService", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posts the body as sent, without HTML stripping, under the subtext "Images Update"; a tap
     * opens MainActivity.
     */
    public final void showImagesUpdate(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            String body = "No message";
            String header = "No title";


            if (remoteMessage.getData().get("body") != null) {
                body = remoteMessage.getData().get("body");
            }

            if (remoteMessage.getData().get("title") != null) {
                header = remoteMessage.getData().get("title");
            }

            sendNotification(body, header, PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT), R.drawable.quickcta_logo, "Images Update");
        }
    }

    /**
     * Builds a Metra alert whose tap target is the first link found in the HTML body.
     */
    public final void showMetraAlert(RemoteMessage remoteMessage, String line) {
        if (remoteMessage.getData() != null) {
            String body = "No message";
            String header = "No title";
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (remoteMessage.getData().get("body") != null) {
                body = remoteMessage.getData().get("body");
            }

            if (remoteMessage.getData().get("title") != null) {
                header = remoteMessage.getData().get("title");
            }

            // The lazy group stops at the first closing quote. For the body 'See <a
            // href="abc">details</a>' the match gives "abc" and the shown text becomes "See
            // details". The pattern runs on the raw body because the Jsoup text no longer holds
            // the attribute.
            Pattern hrefPattern = Pattern.compile("href=\"(.*?)\"");
            Matcher m = hrefPattern.matcher(body);

            String final_body = Jsoup.parse(body).text();
            final Intent urlIntent = new Intent(Intent.ACTION_VIEW);
            PendingIntent pending = null;


            if (m.find()) {

                String url = "https://metrarail.com/riding-metra/service-updates";
                if (m.group(1) != null) {
                    url = m.group(1);
                }
                urlIntent.setData(Uri.parse(url));

                pending = PendingIntent.getActivity(this, 0, urlIntent, PendingIntent.FLAG_ONE_SHOT);
            } else {
                pending = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
            }


            int icon = R.drawable.drawer_metra_logo_theme;

            // An empty subtext makes sendNotification skip setSubText.
            sendNotification(final_body, header, pending, icon, "");
        }
    }

    /**
     * Same shape as showImagesUpdate, but with the Metra icon and the subtext "Metra Update".
     */
    public final void showMetraUpdate(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            String body = "No message";
            String header = "No title";


            if (remoteMessage.getData().get("body") != null) {
                body = remoteMessage.getData().get("body");
            }

            if (remoteMessage.getData().get("title") != null) {
                header = remoteMessage.getData().get("title");
            }

            sendNotification(body, header, PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT), R.drawable.drawer_metra_logo_theme, "Metra Update");
        }
    }

    /**
     * A tap opens MainActivity unless the data holds a non-empty "url"; in that case it opens that
     * address in a viewer instead.
     */
    public final void showNewsNotification(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            String body = "No message";
            String header = "No title";
            String url = "";

            if (remoteMessage.getData().get("body") != null) {
                body = remoteMessage.getData().get("body");
            }

            if (remoteMessage.getData().get("title") != null) {
                header = remoteMessage.getData().get("title");
            }

            if (remoteMessage.getData().get("url") != null) {
                url = remoteMessage.getData().get("url");
            }


            PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);

            if (url.length() > 0) {
                Uri webpage = Uri.parse(url);
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, webpage);
                pending = PendingIntent.getActivity(this, 0, urlIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            sendNotification(body, header, pending, R.drawable.quickcta_logo, "News");
        }
    }

    /**
     * Shared builder for every notification type. Title and body go to both the collapsed view and
     * a BigTextStyle so long text can expand. image is the drawable used as large icon, and the
     * result is posted on the "QuickTrackDefault" channel.
     */
    public final void sendNotification(String messageBody, String messageTitle, PendingIntent pendingIntent, int image, String subText) {

        Uri ring = null;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"QuickTrackDefault")
                .setSmallIcon(R.drawable.ic_notification_alert)
                .setContentTitle(messageTitle)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), image))
                .setContentText(messageBody);


        // The ringtone from settings is applied only when its path is non-empty; otherwise no
        // sound is set on the builder.
        ring = this.subscriptionHelper.getRingtone();

        if (ring.getPath().length() > 0) {
            notificationBuilder.setSound(ring);
        }


        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(messageTitle);
        bigTextStyle.bigText(messageBody);
        notificationBuilder.setStyle(bigTextStyle);

        if (this.subscriptionHelper.areVibrationsEnabled()) {
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }

        if (!subText.isEmpty()) {
            notificationBuilder.setSubText(subText);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Each post uses a new random id, so alerts stack instead of replacing one another, except
        // when ids collide (see nextNotificationId).
        notificationManager.notify(this.nextNotificationId() /* ID of notification */, notificationBuilder.build());
    }

    public final void showAppUpdate(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            String body = "No message";
            String header = "No title";
            String version = "0.0.0.0";

            if (remoteMessage.getData().get("body") != null) {
                body = remoteMessage.getData().get("body");
            }

            if (remoteMessage.getData().get("title") != null) {
                header = remoteMessage.getData().get("title");
            }

            if (remoteMessage.getData().get("version") != null) {
                version = remoteMessage.getData().get("version");

            }

            // The market: scheme asks an installed app store to open this app's listing.
            String url = "market://details?id=com.jalnetix.jalnetix";
            Uri uri = Uri.parse(url);


            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, browserIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            sendNotification(body.replace("$version", version), header, pendingIntent, R.drawable.quickcta_logo, "App Update");

        }
    }

    /**
     * A new registration token is only written to the debug log; nothing here stores or sends it.
     */
    @Override
    public void onNewToken(String refreshedToken) {

        Log.d("Refreshed Token: ", refreshedToken);

    }
}

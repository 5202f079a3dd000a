/*
 * Reads the user's notification choices from the app's default shared preferences through the
 * context given at construction. Nothing in this class writes them.
 */
package com.jalnetix.jalnetix.helpers;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

public class NotificationSubscriptionHelper {
    public Context context;

    public NotificationSubscriptionHelper(Context context) {
        this.context = context;
    }

    /* Check if user has enabled notifications */
    public boolean areNotificationsEnabled() {
        // A missing key reads as false, so notifications stay off until they are turned on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_enabled", false);
    }

    /* Check if user has enabled notification vibrations */
    public boolean areVibrationsEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_vibrate", false);
    }

    /* Get Users preference on ringtone */
    public Uri getRingtone() {
        // With no stored ringtone, the literal text "DEFAULT_SOUND" is parsed into the Uri
        // instead.
        String ringTone = PreferenceManager.getDefaultSharedPreferences(context).getString("notifications_ringtone", "DEFAULT_SOUND");

        return Uri.parse(ringTone);
    }
}

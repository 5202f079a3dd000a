package com.jalnetix.jalnetix;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import com.jalnetix.jalnetix.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: Settings from the drawer edits the pref_* keys the app reads; a theme change applies at once. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void host() throws Exception {
        Host.start();
        // Activities of earlier tests in this JVM are no part of this app run, but AppCompat keeps
        // them in a static set and would recreate them on the theme change.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @After
    public void dayAgain() {
        // the night mode is static state of the host: the next test's activities start in the day
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private static void keys(Preference preference, List<String> keys) {
        if (preference instanceof PreferenceGroup) {
            for (int i = 0; i < ((PreferenceGroup) preference).getPreferenceCount(); i++) {
                keys(((PreferenceGroup) preference).getPreference(i), keys);
            }
        } else {
            keys.add(preference.getKey());
        }
    }

    private static void tap(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Preference
                    && key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Ui.idle(300);
    }

    @Test
    public void settingsEditTheKeysTheAppReadsAndThemeAppliesAtOnce() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Ui.clickDrawerItem(main, "Settings");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        List<String> keys = new ArrayList<>();
        keys(settings.getPreferenceScreen(), keys);
        assertEquals(List.of("pref_theme", "pref_panning_images", "pref_hide_images", "pref_map_type", "pref_cta_bus_icon",
                "pref_cta_train_icon", "pref_activity_timeout", "pref_pace_bus_arrivals", "pref_app_update_check",
                "pref_check_vibrate_permissions"), keys);

        tap(settings, "pref_app_update_check");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertFalse(prefs.getBoolean("pref_app_update_check", true));

        tap(settings, "pref_activity_timeout");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Ui.idle(300);
        assertEquals("0", prefs.getString("pref_activity_timeout", ""));

        // Robolectric can't recreate a live AppCompat activity under the host's frame clock (its
        // recreate waits for a layout that comes with the next frame), so MainActivity is closed
        // before the theme changes and opened again after.
        controller.pause().stop().destroy();
        tap(settings, "pref_theme");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Ui.idle(300);
        assertEquals("Dark", prefs.getString("pref_theme", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                again.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        again.pause().stop().destroy();
    }
}

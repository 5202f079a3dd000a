package com.jalnetix.jalnetix.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.jalnetix.jalnetix.GarteRixApplication;
import com.jalnetix.jalnetix.R;

/**
 * Settings screen over the default shared preferences the app reads (pref_theme, map, icons,
 * header images, activity timeout, update and permission checks). Their defaults in
 * pref_settings.xml match the defaults the readers pass.
 */
public class SettingsActivity extends PreferenceActivity {

    /** The application reads pref_theme only at start, so a change is applied here the same way. */
    public static Preference.OnPreferenceChangeListener themeChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            GarteRixApplication.applyTheme(newValue.toString());
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_settings);

        findPreference("pref_theme").setOnPreferenceChangeListener(themeChangeListener);
    }
}

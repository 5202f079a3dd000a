/*
 * Configures process-wide UI state once when the app starts: a ViewPump interceptor that gives
 * inflated text the default OpenSans font unless a view sets fontPath, the FontAwesome icon
 * module, and the night mode chosen in the saved theme preference.
 */
package com.jalnetix.jalnetix;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class GarteRixApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		ViewPump.init(
				ViewPump.builder()
						.addInterceptor(new CalligraphyInterceptor(
								new CalligraphyConfig.Builder()
										.setDefaultFontPath("fonts/OpenSans-SemiCondensed-Regular.ttf")
										.setFontAttrId(R.attr.fontPath)
										.build()))
						.build()
		);

		Iconify.with(new FontAwesomeModule());

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing preference defaults to "Light", which forces day mode.
		applyTheme(sharedPref.getString("pref_theme", "Light"));
	}

	/** Applies a pref_theme value; SettingsActivity applies a change with it at once. */
	public static void applyTheme(String theme) {
		if (theme.equals("Dark")) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		} else if (theme.equals("Light")) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		} else {
			// Any string other than exactly "Dark" or "Light" makes the app follow the system
			// night setting.
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
		}
	}
}

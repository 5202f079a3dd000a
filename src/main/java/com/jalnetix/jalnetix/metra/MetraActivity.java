/*
 * Shows a commuter-rail schedule between a chosen departure and arrival station on one line, with
 * live train positions and delays, station weather and photos, service alerts, favorites and
 * alert-topic subscriptions. onCreate reads the line and station pair from intent extras or from
 * the persisted selection, wires the buttons and the drawer, and loads the line's station lists.
 * onCreateOptionsMenu then calls refreshSchedule. That method only proceeds while needsRefresh is
 * true; it starts loadSchedule and loadWeather, and a 45-second timer re-arms it. loadSchedule's
 * final step runs updateTrainPositions and then loadServiceAlerts, so both work on the freshly
 * loaded trains list. The background tasks and the UI callbacks share the trains, alerts, weather
 * and station fields of the activity.
 */
package com.jalnetix.jalnetix.metra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.garterix.metra.MetraTracker;
import com.garterix.metra.gtfs.MetraGtfsAlertResults;
import com.garterix.metra.gtfs.MetraGtfsFeed;
import com.garterix.weather.WeatherResults;
import com.garterix.weather.WeatherTracker;
import com.jalnetix.jalnetix.MainActivity;
import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.CurrentMetraHandler;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.database.MetraDatabaseHandler;
import com.jalnetix.jalnetix.database.MetraDatabaseHandler2;
import com.jalnetix.jalnetix.helpers.BackgroundTask;
import com.jalnetix.jalnetix.helpers.DateTimeHelper;
import com.jalnetix.jalnetix.helpers.NotificationSubscriptionHelper;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.maps.MetraMapActivity;
import com.jalnetix.jalnetix.messaging.NotificationSubscriptionActivity;
import com.jalnetix.jalnetix.misc.ImageHandler;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;

/**
 * Shows Metra schedules, train positions and service alerts for a selected pair of stations.
 */
public class MetraActivity extends QuickTrackActivity implements DatePickerDialog.OnDateSetListener {

	public Toolbar toolbar;
	public RecyclerView trainList;
	public RecyclerView.LayoutManager layoutManager;

	/**
	 * Set by onDateSet: true when the picked date is not today. A refresh after a date pick only
	 * happens when this is false.
	 */
	public Boolean isNotToday = false;
	public Boolean isDefaultDate = true;
	/**
	 * Filter string chosen per line by applyLineColor; a lineId outside its switch leaves the
	 * previous value.
	 */
	public String routeFilter;

	/**
	 * Year, month and day as one digit string, such as 20240315. refreshSchedule resets it to
	 * today, onDateSet sets it to the picked day, and drawer position 5 parses it back with
	 * yyyyMMdd to seed the date picker.
	 */
	public String scheduleDate = new SimpleDateFormat("yyyMMdd").format(new Date());
	/**
	 * Stop IDs of the selected pair. They are joined as "depart:arrive" to form the key for
	 * favorites, recents and the persisted selection.
	 */
	public String departStationId;
	public String arriveStationId;
	public String lineId;
	public String lineName;
	public String lineTopic;
	public String departStationName;
	public String arriveStationName;
	public String departZoneId;
	public String arriveZoneId;

	public ImageView departImage;
	public ImageView arriveImage;

	public TextView departNameView;
	public TextView arriveNameView;

	public WeatherResults departWeather;
	public WeatherResults arriveWeather;

	public PrimaryDrawerItem arriveItem;
	public PrimaryDrawerItem departItem;
	public FloatingActionButton refreshButton;
	public FloatingActionButton swapButton;
	public FloatingActionButton favoriteButton;
	public FloatingActionButton alertsButton;
	public FloatingActionButton subscribeButton;
	public FloatingActionButton moreOptionsButton;
	public FloatingActionMenu optionsMenu;

	public CoordinatorLayout rootLayout;
	public AppBarLayout appBar;
	public CollapsingToolbarLayout collapsingToolbar;
	public MetraTrainAdapter trainAdapter;

	public Drawer navDrawer;
	public MenuItem bulletinItem;
	/**
	 * Filled on a background thread by loadServiceAlerts. showServiceAlerts shows it, and a swipe
	 * in that dialog removes an entry.
	 */
	public ArrayList<MetraGtfsAlertResults> alerts = new ArrayList<>();
	public ArrayList<String> stationIdsAndNames = new ArrayList<>();
	/**
	 * stations holds display names and lineStationIds holds IDs for the same line. The picker
	 * dialogs index both arrays with the same chosen position, so the two lists must stay in the
	 * same order.
	 */
	public ArrayList<String> stations = new ArrayList<>();
	public ArrayList<String> lineStationIds = new ArrayList<>();
	public Boolean isFavorite = false;
	/**
	 * False while a new station pair is chosen but its schedule has not loaded; toggleFavorite
	 * does nothing until loadSchedule's post step sets it true.
	 */
	public boolean favoriteEnabled = false;
	/**
	 * Throttle flag: updateStationHeader clears it on each refresh, and the 45-second timer, a
	 * swap or a new station choice set it again.
	 */
	public boolean needsRefresh = true;
	/**
	 * Lets only the first successful refresh animate the app bar open; onCreate clears it when
	 * stations arrive in the intent.
	 */
	public boolean initialExpand = true;
	/**
	 * Maps a line ID to its messaging topic name.
	 */
	public Map lineTopics = new HashMap<>();
	public ArrayList<MetraPositionsResult> positions = new ArrayList<>();
	public ArrayList<MetraTripUpdateResult> tripUpdates = new ArrayList<>();
	/**
	 * Replaced by loadSchedule's background step, then updated in place by updateTrainPositions
	 * with GPS and delay data.
	 */
	public ArrayList<MetraTrainResults> trains = new ArrayList<>();
	/**
	 * Time of the last resume that stayed in this screen; onResume compares it with the inactivity
	 * timeout.
	 */
	public DateTime lastActiveTime;
	/**
	 * Swaps done since the last timer reset; swapStations allows four, counts 0 to 3, before it
	 * throttles.
	 */
	public int swapCount = 0;
	/**
	 * First visible row index seen on the previous scroll event; the scroll listener compares
	 * against it to tell scroll direction.
	 */
	public int scrollPosition;
	/**
	 * Routes a drawer switch change to the same toggle as the favorite button.
	 */
	public OnCheckedChangeListener favoriteCheckedListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
			toggleFavorite();
		}
	};

	/**
	 * Sets or clears the given bits in the window's layout flags and reapplies the attributes. For
	 * example, on=false with FLAG_TRANSLUCENT_STATUS removes only that bit and keeps every other
	 * flag.
	 */
	public static void setWindowFlag(Activity activity, final int bits, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Adds or removes the current pair as a favorite, keyed by "depart:arrive" plus lineId. It
	 * does nothing until favoriteEnabled is set, which prevents saving a pair whose schedule is
	 * not loaded yet. On removal the flag and label flip even when the database reports failure.
	 */
	public final void toggleFavorite() {
		if (favoriteEnabled) {
			DatabaseHandler db = new DatabaseHandler(this);
			if (!isFavorite) {
				isFavorite = true;
				// Names are stored in the same "depart:arrive" layout as the IDs; the four
				// trailing fields are left empty for this transport.
				db.addFavorite(departStationId + ":" + arriveStationId, departStationName + ":" + arriveStationName, lineId, lineName, "", "", "", "");

				Snackbar
						.make(rootLayout, "Added selected Metra stations to your favorites", Snackbar.LENGTH_SHORT)
						.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
						.show();
				this.favoriteButton.setLabelText("Remove Favorite");
			} else {
				isFavorite = false;
				this.favoriteButton.setLabelText("Save As Favorite");
				if (db.removeFavorite(departStationId + ":" + arriveStationId, lineId)) {
					Snackbar
							.make(rootLayout, "Removed Metra stations from your favorites", Snackbar.LENGTH_SHORT)
							.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
							.show();
				} else {
					Snackbar
							.make(rootLayout, "Unable to remove favorite", Snackbar.LENGTH_SHORT)
							.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
							.show();
				}
			}
		}
	}

	/**
	 * This method loads service alerts into an Arraylist using BackgroundTask class background and UI threads
	 */
	public final void loadServiceAlerts() {
		// The background step rebuilds alerts from the feed, keeping matching alerts not on the
		// ignore list. The post step then shows a connection message when errorText is non-empty.
		// Otherwise it shows the toolbar bulletin icon only when alerts remain.
		new BackgroundTask(MetraActivity.this) {
			String errorText = "";

			public void doInBackground() {
				MetraDatabaseHandler db = new MetraDatabaseHandler(MetraActivity.this);
				MetraGtfsFeed tracker = new MetraGtfsFeed();

				//clear local collection
				alerts.clear();

				//get results into local collection for dialog alert display
				ArrayList<MetraGtfsAlertResults> results = tracker.getAlerts();

				//filter out all results that are not applicable to all lines or current line
				for (MetraGtfsAlertResults r : results) {

					//if local alert is not in the database
					if (!db.isOnMetraServiceAnnouncementIgnore(r.getId())) {
						//if alert is for this route or is for the current depart or destination stop_id
						//or it is a system-wide METRA alert
						if (r.getRouteId().equalsIgnoreCase(lineId) ||
								r.getStopId().equalsIgnoreCase(arriveStationId) ||
								r.getStopId().equalsIgnoreCase(departStationId) ||
								r.getTriprouteId().equalsIgnoreCase(lineId) ||
								r.getAgencyId().equalsIgnoreCase("METRA")) {
							// Gives route-less alerts the current line, so the ignore record
							// written on swipe stores a route.
							if(r.getRouteId() == null || r.getRouteId().isEmpty()){
								r.setRouteId(lineId);
							}
							alerts.add(r);
						}
					}
				}

			}

			public void onPostExecute() {
				try {
					String errorMessage = getString(R.string.connection_error_message);
					if (this.errorText.length() > 0) {
						if (this.errorText.contains("Unable to resolve host")) {
							errorMessage = getString(R.string.connection_error_message_no_resolve);
						}
						Snackbar
								.make(rootLayout, errorMessage, Snackbar.LENGTH_LONG)
								.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
								.show();
					} else {
						// bulletinItem stays null until onCreateOptionsMenu inflates the menu, so
						// each use is guarded.
						if (alerts.size() == 0) {
							if (bulletinItem != null) {
								bulletinItem.setVisible(false);
							}
						} else {
							if (bulletinItem != null) {
								bulletinItem.setVisible(true);
								bulletinItem.setIcon(new IconDrawable(MetraActivity.this, FontAwesomeIcons.fa_exclamation_circle).colorRes(R.color.red_line).sizePx(128));
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			public void onPreExecute() {

			}
		}.execute();
	}

	/**
	 * This method loads the Metra schedule into a ArrayList using BackgroundTask class for background and UI threads
	 * <p/>
	 * onPreExecute - Closes navdrawer, shows a progress indicator, updates favorite and recent state, shows selected depart/arrive stations
	 * doInBackground - Loads and sorts the schedule from the Metra database
	 * onPostExecute - Shows the trains, scrolls to the next departure, then loads train positions and service alerts
	 */
	public final void loadSchedule() {
		// The pre step runs on the UI thread before the query, the background step replaces
		// trains, and the post step builds the adapter and chains the live updates.
		new BackgroundTask(MetraActivity.this) {
			public void doInBackground() {
				//get trains
				MetraDatabaseHandler2 db = new MetraDatabaseHandler2(MetraActivity.this);
				ArrayList<String> holidays = new ArrayList<>();
				// The holiday list passed to the query holds a single empty string.
				holidays.add("");
				trains = db.getPreviousSchedules(lineId, departStationId, arriveStationId, holidays, scheduleDate);
				// The comparator orders by 24-hour departure time by removing colons and comparing
				// integers. For example, "07:05" becomes 705 and "13:40" becomes 1340, so 705 <
				// 1340 returns -1. Identical strings return 0.
				Collections.sort(trains, new Comparator<MetraTrainResults>() {
					@Override
					public int compare(MetraTrainResults lhs, MetraTrainResults rhs) {
						if (lhs.getSchDepartTime24Hour().equals(rhs.getSchDepartTime24Hour())) {
							return 0;
						} else {
							String lhsTime = lhs.getSchDepartTime24Hour().replaceAll(":", "");
							String rhsTime = rhs.getSchDepartTime24Hour().replaceAll(":", "");

							return Integer.parseInt(lhsTime) < Integer.parseInt(rhsTime) ? -1 : 1;
						}
					}
				});

				// Every row gets status 150 before updateTrainPositions adds GPS and delay data to
				// matching trains.
				for (int i = 0; i < trains.size(); i++) {
					//give every train the default status
					trains.get(i).setStatus(150);
				}

			}

			public void onPreExecute() {
				navDrawer.closeDrawer();
				// Starts the spinner on the refresh button; updateTrainPositions' post step turns
				// it off.
				refreshButton.setShowProgressBackground(true);
				refreshButton.setIndeterminate(true);

				DatabaseHandler db = new DatabaseHandler(MetraActivity.this);
				// A pair that is not a favorite is recorded as recent, and the isRecent check
				// keeps it from being added twice.
				isFavorite = db.isFavorite(departStationId + ":" + arriveStationId, lineId, "");
				if (!isFavorite) {
					if (!db.isRecent(departStationId + ":" + arriveStationId)) {

						db.addRecent(departStationId + ":" + arriveStationId, departStationName + ":" + arriveStationName, lineId, lineName, "", "", "", "");
					}
					favoriteButton.setLabelText("Save As Favorite");
				} else {
					favoriteButton.setLabelText("Remove Favorite");
				}
				departNameView.setText(departStationName);
				arriveNameView.setText(arriveStationName);
			}

			public void onPostExecute() {
				// An empty result gets one status-0 row carrying the station IDs and names, so the
				// list always has a row to draw.
				if (trains.size() == 0) {

					MetraTrainResults noTrain = new MetraTrainResults();
					noTrain.setStatus(0);
					noTrain.setDepartStationId(departStationId);
					noTrain.setDepartStationName(departStationName);
					noTrain.setArriveStationId(arriveStationId);
					noTrain.setArriveStationName(arriveStationName);
					trains.add(noTrain);
				}

				trainAdapter = new MetraTrainAdapter(MetraActivity.this, trains);
				trainAdapter.notifyDataSetChanged();
				trainList.setAdapter(trainAdapter);
				// Defaults to the list size, so when every train has already left the list scrolls
				// to its end.
				int scrollPos = trains.size();

				try {
					// Only searched when there are at least two rows; a single row, including the
					// placeholder, keeps the default.
					if (trains.size() > 1) {
						for (int t = 0; t < trains.size(); t++) {

							// Builds text such as "07:45 PM" followed by the train's eight-digit
							// date and parses it with "hh:mm a yyyyMMdd". Next-day trains move
							// forward a day, so an after-midnight train still counts as upcoming.
							// The first upcoming train becomes the scroll target.
							String dateString = trains.get(t).getSchDepartTime() + " " + trains.get(t).getDate();
							DateTime dt = DateTimeFormat.forPattern("hh:mm a yyyyMMdd").parseDateTime(dateString);
							if (trains.get(t).isNextDay()) {
								dt = dt.plusDays(1);
							}
							if (dt.isAfterNow()) {
								scrollPos = t;
								break;
							}
						}
					}
				} catch (Exception ex) {
					// A parse failure ends the search; scrollPos keeps the default or the last
					// value found.
					ex.printStackTrace();
				}
				// The favorite toggle opens only now, after the pair's schedule is on screen.
				favoriteEnabled = true;
				trainList.getLayoutManager().scrollToPosition(scrollPos);

				//now update train positions
				updateTrainPositions();
				loadServiceAlerts();
			}
		}.execute();
	}

	public void onClickMetraDepartureInfo(View v) {
	}

	public void onClickMetraArrivalInfo(View view) {
	}

	public final void updateTrainPositions() {
		// The background step fetches vehicle positions and trip updates for the line and merges
		// them into matching rows of trains. The post step redraws the list and stops the refresh
		// spinner.
		new BackgroundTask(MetraActivity.this) {
			public void doInBackground() {
				try {
					MetraTracker tracker = new MetraTracker(MetraActivity.this);
					positions = tracker.getTrainPositions(lineId);

					tripUpdates = tracker.getTripUpdates(lineId);

					// Keying by vehicle label keeps one position per vehicle; when a label
					// repeats, the later entry in positions replaces the earlier one.
					HashMap<String, MetraPositionsResult> uniqueKeyValue = new HashMap<>();

					for (MetraPositionsResult val : positions) {
						uniqueKeyValue.put(val.getVehicleLabel(), val);
					}

					for (Map.Entry<String, MetraPositionsResult> res : uniqueKeyValue.entrySet()) {
						for (int p = 0; p < trains.size(); p++) {
							//match the train number to the vehicle label, which may carry an HX prefix
							if (trains.get(p).getTrainNum().equalsIgnoreCase(res.getValue().getVehicleLabel()) || res.getValue().getVehicleLabel().equalsIgnoreCase("HX" + trains.get(p).getTrainNum())) {
								trains.get(p).setHasGpsPosition(true);
								// A non-numeric coordinate throws here. The outer catch then ends
								// all remaining matching, and the rows updated so far keep their
								// data.
								trains.get(p).setLat(Double.parseDouble(res.getValue().getPositionLat()));
								trains.get(p).setLon(Double.parseDouble(res.getValue().getPositionLon()));

								try {
									// When no update shares the vehicle's trip ID, this empty
									// result is used. Any exception from it is caught below,
									// leaving the GPS fields already set.
									MetraTripUpdateResult tripUpdate = new MetraTripUpdateResult();

									for (MetraTripUpdateResult s : tripUpdates) {
										if (s.getTripId().equals(res.getValue().getTripId())) {
											tripUpdate = s;
											break;
										}
									}
									for (int x = 0; x < tripUpdate.getStopTimes().size(); x++) {

										MetraTripUpdateResult.MetraTripUpdateStopTimes time = tripUpdate.getStopTimes().get(x);
										// Both the departure and arrival stops are checked, and a
										// later matching stop in the list overwrites values set
										// from an earlier one.
										if (time.getStopId().equalsIgnoreCase(trains.get(p).getDepartStationId()) || time.getStopId().equalsIgnoreCase(trains.get(p).getArriveStationId())) {
											if (time.getDepartureDelay() > 0) {
												// The delay is in seconds and integer division
												// truncates it. For example, 150 s gives 2 minutes,
												// added to both scheduled times, while 45 s gives 0
												// minutes but still marks hasDelay.
												int delayMinutes = time.getDepartureDelay() / 60;
												trains.get(p).setDelayMinutes(Integer.toString(delayMinutes));
												trains.get(p).setEstDepartTime(QuickTrackHelper.addMinutes(trains.get(p).getSchDepartTime(), delayMinutes));
												trains.get(p).setEstArriveTime(QuickTrackHelper.addMinutes(trains.get(p).getSchArriveTime(), delayMinutes));
												trains.get(p).setHasDelay(true);
											} else if (time.getDepartureDelay() == 0) {
												trains.get(p).setDelayMinutes("0");
												trains.get(p).setHasDelay(false);
											}
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onPostExecute() {
				// trainAdapter was created in loadSchedule's post step, which is the only caller
				// shown.
				trainAdapter.notifyDataSetChanged();
				refreshButton.setShowProgressBackground(false);
				refreshButton.setIndeterminate(false);
			}

			public void onPreExecute() {
			}
		}.execute();
	}

	public final void loadWeather() {
		// Fetches both stations' weather off the UI thread, then redraws the header with
		// temperatures; a null result leaves that station's name without one.
		new BackgroundTask(MetraActivity.this) {
			public void doInBackground() {
				WeatherTracker tracker = new WeatherTracker(MetraActivity.this);
				arriveWeather = tracker.getMetraWeather(arriveStationId);
				departWeather = tracker.getMetraWeather(departStationId);
			}

			public void onPostExecute() {
				updateStationHeader();
			}

			public void onPreExecute() {
			}
		}.execute();
	}

	/**
	 * Always resets the date to today first, so a date chosen in the picker does not carry over. A
	 * missing station opens the drawer. A distinct pair refreshes if the throttle allows, and
	 * otherwise shows a wait message. A pair with the same ID on both ends clears the list and
	 * shows an error.
	 */
	public final void refreshSchedule() {
		scheduleDate = DateTimeHelper.getTodayDateMetra();
		if (arriveStationId == null || departStationId == null) {
			navDrawer.openDrawer();
		} else if (arriveStationId != null && departStationId != null && !arriveStationId.equals(departStationId)) {

			// A second call within 45 seconds lands in the else branch, because
			// updateStationHeader below clears needsRefresh. A swap or a new station choice sets
			// it again first and so passes.
			if (needsRefresh) {
				if (initialExpand) {
					initialExpand = false;
					appBar.setExpanded(true, true);
				}
				if (!(navDrawer == null)) {
					if (navDrawer.isDrawerOpen()) {
						navDrawer.closeDrawer();
					}
				}
				// loadSchedule and loadWeather both return at once, and their work finishes later
				// on the UI thread.
				loadSchedule();
				// Drop the previous pair's temperatures, so the first draw below shows none.
				departWeather = null;
				arriveWeather = null;
				loadWeather();
				// Draws the header now, without temperatures, and clears needsRefresh. loadWeather
				// calls it again once temperatures arrive.
				updateStationHeader();

				//update images
				Animation fadeIn = new AlphaAnimation(0, 1);
				Animation fadeOut = new AlphaAnimation(1, 0);
				// These locals shadow the name fields. They hold the lowercased stop ID with
				// apostrophes removed and only build the photo file names.
				String departStationName = departStationId.toLowerCase().replace("'", "");
				String arriveStationName = arriveStationId.toLowerCase().replace("'", "");

				String metraDepartImageUrl = "https://metrarail.com/sites/default/files/assets/maps-schedules/station-photos/" + departStationName + ".png";
				String metraArriveImageUrl = "https://metrarail.com/sites/default/files/assets/maps-schedules/station-photos/" + arriveStationName + ".png";

				// IDs in this list use a shorter folder path for their photo.
				ArrayList<String> brokenStationNames = QuickTrackHelper.getBrokenUrlStationNames();

				if (brokenStationNames.contains(departStationName)) {
					metraDepartImageUrl = "https://metrarail.com/sites/default/files/assets/maps-schedules/" + departStationName + ".png";
				}
				if (brokenStationNames.contains(arriveStationName)) {
					metraArriveImageUrl = "https://metrarail.com/sites/default/files/assets/maps-schedules/" + arriveStationName + ".png";
				}

				// Each photo loads from the local cache when present. Otherwise it loads from the
				// web while a separate thread saves it to the cache for later launches.
				final ImageHandler imageHandler = new ImageHandler(MetraActivity.this);

				//get cached images
				departImage.startAnimation(fadeOut);
				arriveImage.startAnimation(fadeOut);
				fadeOut.setDuration(1200);
				fadeOut.setFillAfter(true);

				//load images into image views
				if (imageHandler.checkMetraImageCache(metraDepartImageUrl)) {
					Glide.with(MetraActivity.this).load(imageHandler.getMetraStationImageFile(metraDepartImageUrl)).into(departImage);
				} else {
					Glide.with(MetraActivity.this).load(metraDepartImageUrl).into(departImage);
					final String finalMetraDepartImageUrl = metraDepartImageUrl;
					new Thread(new Runnable() {
						@Override
						public void run() {
							imageHandler.saveMetraImageToCache(finalMetraDepartImageUrl);
						}
					}).start();
				}
				if (imageHandler.checkMetraImageCache(metraArriveImageUrl)) {
					Glide.with(MetraActivity.this).load(imageHandler.getMetraStationImageFile(metraArriveImageUrl)).into(arriveImage);
				} else {
					Glide.with(MetraActivity.this).load(metraArriveImageUrl).into(arriveImage);
					final String finalMetraArriveImageUrl = metraArriveImageUrl;
					new Thread(new Runnable() {
						@Override
						public void run() {
							imageHandler.saveMetraImageToCache(finalMetraArriveImageUrl);
						}
					}).start();
				}
				departImage.startAnimation(fadeIn);
				arriveImage.startAnimation(fadeIn);
				fadeIn.setDuration(1200);
				fadeIn.setFillAfter(true);

				//disable refresh button for 45 seconds
				refreshButton.setEnabled(false);
				// The task fires after 45000 ms on the timer's own thread. It resets needsRefresh
				// and swapCount there, then posts the button changes to the UI thread, since views
				// must only be touched on that thread.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						needsRefresh = true;
						swapCount = 0;
						try {
							runOnUiThread(new Runnable() {
								public void run() {
									refreshButton.show(true);
									swapButton.show(true);
									optionsMenu.showMenuButton(true);
								}
							});
						} catch (IllegalStateException ex) {
							Log.d("metra refresh", ex.getMessage());
						}
						runOnUiThread(new Runnable() {
							public void run() {
								refreshButton.setEnabled(true);
								swapButton.setEnabled(true);
								optionsMenu.setEnabled(true);
							}
						});
					}
				}, 45000);

			} else {
				Snackbar
						.make(rootLayout, "Please wait 45 seconds between attempts", Snackbar.LENGTH_SHORT)
						.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
						.show();
			}
		} else {
			// Reached only when both IDs are set and equal; removing the adapter empties the list
			// under the error dialog.
			trainList.setAdapter(null);
			if (arriveStationId.equals(departStationId)) {
				new MaterialDialog.Builder(MetraActivity.this)
						.title("Error")
						.content("Please change either your departure or arrival station.")
						.positiveText("OK").show();
			}
		}
	}

	/**
	 * This method changes the color scheme for different Metra routes.
	 */
	public final void applyLineColor() {
		// lineId must be non-null, since a Java switch on a null string throws. An ID outside
		// these eleven cases leaves colorId 0, which is a fully transparent scrim color.
		MetraDatabaseHandler2 db = new MetraDatabaseHandler2(this);
		int colorId = 0;

		switch (lineId) {
			case "BNSF":
				colorId = ContextCompat.getColor(this, R.color.bnsf);
				routeFilter = "BNSF";
				break;
			case "UP-W":
				// The UP-W and UP-NW cases also change the toolbar title color; the other lines
				// keep their current title color.
				toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.metra_selected));
				colorId = ContextCompat.getColor(this, R.color.up_w);
				routeFilter = "UPW";
				break;
			case "MD-W":
				colorId = ContextCompat.getColor(this, R.color.md_w);
				routeFilter = "MDW";
				break;
			case "MD-N":
				colorId = ContextCompat.getColor(this, R.color.md_n);
				routeFilter = "MDN";
				break;
			case "NCS":
				colorId = ContextCompat.getColor(this, R.color.ncs);
				routeFilter = "NCS";
				break;
			case "UP-N":
				colorId = ContextCompat.getColor(this, R.color.up_n);
				routeFilter = "UP-N";
				break;
			case "UP-NW":
				toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.metra_selected));
				colorId = ContextCompat.getColor(this, R.color.up_nw);
				routeFilter = "UPNWH";
				break;
			case "HC":
				colorId = ContextCompat.getColor(this, R.color.hc);
				routeFilter = "HC";
				break;
			case "RI":
				colorId = ContextCompat.getColor(this, R.color.ri);
				routeFilter = "RI-B";
				break;
			case "SWS":
				colorId = ContextCompat.getColor(this, R.color.sws);
				routeFilter = "SWS";
				break;
			case "ME":
				colorId = ContextCompat.getColor(this, R.color.me);
				routeFilter = "MEBI,MESC,MEUP";
				break;
		}

		collapsingToolbar.setContentScrimColor(colorId);

	}

	/**
	 * With no alerts it only shows a message. Otherwise it opens a dialog listing them, where
	 * swiping a row left or right stores its ID and route on the ignore list and drops it. Ignored
	 * alerts are filtered out by every later loadServiceAlerts.
	 */
	public final void showServiceAlerts() {
		if (alerts.size() > 0) {

			MaterialDialog alertDialog = new MaterialDialog.Builder(MetraActivity.this)
					.customView(R.layout.dialog_metra_alerts, false)
					.negativeText("Close")
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onNegative(MaterialDialog dialog) {
							// Hides the toolbar bulletin once the user has swiped every alert
							// away.
							if (alerts.size() == 0) {
								runOnUiThread(new Runnable() {
									public void run() {
										if (bulletinItem != null) {
											bulletinItem.setVisible(false);
										}
									}
								});
							}
						}

						@Override
						public void onPositive(MaterialDialog dialog) {

						}
					})
					.build();

			RecyclerView alertRecyclerView = alertDialog.getCustomView().findViewById(R.id.alert_list);
			ImageView alertIcon = alertDialog.getCustomView().findViewById(R.id.alert_header_icon);
			TextView alertHeader = alertDialog.getCustomView().findViewById(R.id.alert_header);
			TextView alertInfo = alertDialog.getCustomView().findViewById(R.id.alert_info);
			TextView alertSecondary = alertDialog.getCustomView().findViewById(R.id.alert_secondary);

			alertRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			Glide.with(MetraActivity.this).load(R.drawable.drawer_metra_logo_theme).into(alertIcon);

			alertHeader.setText("Metra Service Alerts");
			// The count is read once when the dialog opens and is not updated by swipes.
			alertInfo.setText(alerts.size() + " alerts");
			alertSecondary.setText("for " + lineId);

			final MetraServiceAlertAdapter alertAdapter = new MetraServiceAlertAdapter(MetraActivity.this, alerts);
			ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

				@Override
				public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
					MetraDatabaseHandler db = new MetraDatabaseHandler(viewHolder.itemView.getContext());
					// The ignore record is written before the removal, since removing the row
					// shifts the positions that the binding position refers to.
					db.addToMetraServiceAnnouncementIgnore(alerts.get(viewHolder.getBindingAdapterPosition()).getId(), alerts.get(viewHolder.getBindingAdapterPosition()).getRouteId());

					alerts.remove(viewHolder.getBindingAdapterPosition());
					alertAdapter.notifyDataSetChanged();
					Snackbar
							.make(viewHolder.itemView, "You will no longer see this service alert", Snackbar.LENGTH_SHORT)
							.setBackgroundTint(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.colorAccent))
							.show();
				}

				@Override
				public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
					return false;
				}
			};

			ItemTouchHelper helper = new ItemTouchHelper(callback);
			helper.attachToRecyclerView(alertRecyclerView);

			alertRecyclerView.setAdapter(alertAdapter);
			alertDialog.show();
		} else {
			Snackbar
					.make(rootLayout, "No active Metra alerts for " + lineId, Snackbar.LENGTH_SHORT)
					.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
					.show();
		}
	}

	/**
	 * Swaps IDs and names and updates both drawer items. It then sets needsRefresh so
	 * refreshSchedule skips its wait. Four swaps are allowed; the fifth press within a timer
	 * window is refused and the button stays hidden until the 45-second timer shows and enables it
	 * again.
	 */
	public final void swapStations() {
		// Handle swap button
		if (arriveStationId != null && departStationId != null) {
			if (swapCount < 4) {
				String tempId = departStationId;
				departStationId = arriveStationId;
				arriveStationId = tempId;

				String tempStation = departStationName;
				departStationName = arriveStationName;
				arriveStationName = tempStation;

				updateDepartItem("Departing from", departStationName);
				updateArriveItem("Arriving at", arriveStationName);
				needsRefresh = true;
				swapCount += 1;
				// The favorite toggle stays closed until the swapped pair's schedule loads.
				favoriteEnabled = false;
				refreshSchedule();
				swapButton.hide(true);
			} else {
				Snackbar
						.make(rootLayout, "Station swapping throttled, please wait 45 seconds", Snackbar.LENGTH_SHORT)
						.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
						.show();
				swapButton.setEnabled(false);
				swapButton.hide(true);
			}
		} else {
			Snackbar
					.make(rootLayout, "You must first select an arrival and departure station", Snackbar.LENGTH_SHORT)
					.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
					.show();
		}
	}

	/**
	 * Builds a new item with identifier 1, the arrival entry's ID in setupDrawer, so updateItem
	 * replaces that entry in place.
	 */
	public final void updateArriveItem(String name, String description) {
		arriveItem = new PrimaryDrawerItem()
				.withName(name)
				.withDescription(description)
				.withIcon(new IconDrawable(this, FontAwesomeIcons.fa_sign_in)
						.colorRes(R.color.md_theme_light_secondary))
				.withIdentifier(1);
		navDrawer.updateItem(arriveItem);
	}

	/**
	 * Identifier 0 matches the departure entry created in setupDrawer, so this replaces it rather
	 * than adding a row.
	 */
	public final void updateDepartItem(String name, String description) {
		departItem = new PrimaryDrawerItem()
				.withName(name)
				.withDescription(description)
				.withIcon(new IconDrawable(this, FontAwesomeIcons.fa_sign_out)
						.colorRes(R.color.md_theme_light_secondary))
				.withIdentifier(0);
		navDrawer.updateItem(departItem);
	}

	/**
	 * Redraws both station headers with name, optional temperature and fare zone. It also clears
	 * needsRefresh, which is what arms the refresh throttle.
	 */
	public final void updateStationHeader() {
		MetraDatabaseHandler2 db = new MetraDatabaseHandler2(MetraActivity.this);
		departZoneId = db.getZoneId(departStationId);
		arriveZoneId = db.getZoneId(arriveStationId);

		String departureText = departStationName.trim();
		String arrivalText = arriveStationName.trim();
		// From here until the timer or a station change sets it again, refreshSchedule shows the
		// wait message.
		needsRefresh = false;
		departNameView.setVisibility(View.VISIBLE);
		arriveNameView.setVisibility(View.VISIBLE);

		collapsingToolbar.setTitle(departureText + " to " + arrivalText);

		Animation fadeIn = new AlphaAnimation(0, 1);
		Animation fadeOut = new AlphaAnimation(1, 0);

		departNameView.startAnimation(fadeOut);
		arriveNameView.startAnimation(fadeOut);
		fadeOut.setDuration(1200);
		fadeOut.setFillAfter(true);

		// get zone IDs for departure stations
		SpannableString zoneDepart = new SpannableString("Zone " + departZoneId);
		// Shrinks the first six characters to 75%: "Zone " plus the first character of the zone
		// text. The string must be at least six characters long for this span.
		zoneDepart.setSpan(new RelativeSizeSpan(0.75f), 0, 6, 0);
		String departNameText = "";
		//Set the station header text with the temperature when known
		if (departWeather != null) {
			// Produces bold markup such as the station name followed by " (72°F)". Html.fromHtml
			// turns it into styled text before the zone line is appended.
			departNameText = "<b>" + departureText + " (" + departWeather.getTemperature() + "\u00B0F)" + "</b>";
			departNameView.setText(TextUtils.concat(
					Html.fromHtml(departNameText), "\n", zoneDepart));
		} else {
			departNameText = "<b>" + departureText + "</b>";
			departNameView.setText(TextUtils.concat(
					Html.fromHtml(departNameText), "\n", zoneDepart));
		}

		// get zone IDs for arrival stations
		SpannableString zoneArrive = new SpannableString("Zone " + arriveZoneId);
		zoneArrive.setSpan(new RelativeSizeSpan(0.75f), 0, 6, 0);
		String arriveNameText = "";
		if (arriveWeather != null) {
			arriveNameText = "<b>" + arrivalText + " (" + arriveWeather.getTemperature() + "\u00B0F)" + "</b>";
			arriveNameView.setText(TextUtils.concat(
					Html.fromHtml(arriveNameText), "\n", zoneArrive));
		} else {
			arriveNameText = "<b>" + arrivalText + "</b>";
			arriveNameView.setText(TextUtils.concat(
					Html.fromHtml(arriveNameText), "\n", zoneArrive));
		}

		departNameView.startAnimation(fadeIn);
		arriveNameView.startAnimation(fadeIn);
		fadeIn.setDuration(1200);
		fadeIn.setFillAfter(true);
	}

	/**
	 * Returns whether Google Maps is installed
	 *
	 * @return boolean whether or not Google Maps is installed
	 */
	public final boolean isGoogleMapInstalled() {
		// getApplicationInfo throws NameNotFoundException when no package with that name is found,
		// which maps to false.
		PackageManager pm = getPackageManager();
		try {
			pm.getApplicationInfo("com.google.android.apps.maps", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Intercepts backpress, if navdrawer is open, close instead of exiting activity
	 */
	@Override
	public void onBackPressed() {
		//handles the nav drawer, back button is intercepted
		if (!(navDrawer == null)) {
			if (navDrawer.isDrawerOpen()) {
				navDrawer.closeDrawer();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Sets up the layout, buttons and drawer and restores the selected line and stations
	 *
	 * @param savedInstanceState Default savedInstanceState from Android framework
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. Views are found before use, the line and stations are resolved
		// before setupDrawer reads them, and applyLineColor runs after the toolbar views exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metra_design);

		toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		rootLayout = findViewById(R.id.main_layout);

		//draw the layout behind a transparent status bar
		View decor = getWindow().getDecorView();
		// Lets content draw behind the status bar. The translucent flag is cleared and the bar
		// color set to transparent so the collapsing header shows through.
		decor.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		setWindowFlag(MetraActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
		getWindow().setStatusBarColor(Color.TRANSPARENT);

		// Starts the inactivity clock checked in onResume.
		lastActiveTime = DateTime.now();
		appBar = findViewById(R.id.appBar);

		//vehicles array list
		trainList = findViewById(R.id.metra_tracker_list);

		layoutManager = new LinearLayoutManager(this);
		LinearLayoutManager manager = (LinearLayoutManager) layoutManager;

		trainList.setLayoutManager(manager);
		trainList.setNestedScrollingEnabled(true);
		trainList.setItemAnimator(new DefaultItemAnimator());

		//images
		departImage = findViewById(R.id.metra_depart_image);
		arriveImage = findViewById(R.id.metra_arrive_image);
		departNameView = findViewById(R.id.metra_depart_station_name);
		arriveNameView = findViewById(R.id.metra_arrive_station_name);

		collapsingToolbar = findViewById(R.id.collapsing_toolbar);

		//initially hide the top header for metra stations
		departNameView.setVisibility(View.INVISIBLE);
		arriveNameView.setVisibility(View.INVISIBLE);

		// CurrentMetraHandler persists the last line and station pair, which the no-extras branch
		// below reads back.
		SharedPreferences qtPrefs = getSharedPreferences("JalneTix.cr.pref", MODE_PRIVATE);
		CurrentMetraHandler curSelected = new CurrentMetraHandler(qtPrefs);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			//get line information and push into object handler
			String[] lineBits = extras.getString("METRA_LINE").split(",");
			curSelected.setMetraLine(extras.getString("METRA_LINE"));
			lineId = lineBits[0];
			lineName = lineBits[1];
			setTitle(lineName);

			lineTopics.put("BNSF", "metra-bnsf");
			lineTopics.put("UP-W", "metra-upw");
			lineTopics.put("MD-W", "metra-mdw");
			lineTopics.put("MD-N", "metra-mdn");
			lineTopics.put("NCS", "metra-ncs");
			lineTopics.put("UP-N", "metra-upn");
			lineTopics.put("UP-NW", "metra-upnw");
			lineTopics.put("HC", "metra-hc");
			lineTopics.put("RI", "metra-ri");
			lineTopics.put("SWS", "metra-sws");
			lineTopics.put("ME", "metra-me");

			// lineId must be one of the eleven keys; for any other, get returns null and toString
			// throws.
			lineTopic = lineTopics.get(lineId).toString();

			if (extras.getString("METRA_STATION_IDS") != null) {
				//save depart and arrive station ids for future launches
				String[] stationBits = extras.getString("METRA_STATION_IDS").split(":");
				curSelected.setMetraStationIds(extras.getString("METRA_STATION_IDS"));
				departStationId = stationBits[0];
				arriveStationId = stationBits[1];

				//save depart and arrive station names for future launches
				String[] stationNameBits = extras.getString("METRA_STATION_NAMES").split(":");
				curSelected.setMetraStationNames(extras.getString("METRA_STATION_NAMES"));
				departStationName = stationNameBits[0];
				arriveStationName = stationNameBits[1];

				setTitle(departStationName + " to " + arriveStationName);
				// Expands the header at once and clears initialExpand, so refreshSchedule does not
				// animate it a second time.
				appBar.setExpanded(true, false);
				initialExpand = false;
			} else {
				appBar.setExpanded(false, false);
			}
		} else { //no extras; restore the last selection

			//get last selected line from persisted preferences
			String[] lineBits = curSelected.getMetraLine().split(",");
			lineId = lineBits[0];
			lineName = lineBits[1];
			// the topic lineTopics holds for the line, e.g. UP-NW gives metra-upnw
			lineTopic = "metra-" + lineId.replace("-", "").toLowerCase();

			String[] stationBits = curSelected.getMetraStationIds().split(":");
			departStationId = stationBits[0];
			arriveStationId = stationBits[1];

			String[] stationNameBits = curSelected.getMetraStationNames().split(":");
			departStationName = stationNameBits[0];
			arriveStationName = stationNameBits[1];
		}

		swapButton = findViewById(R.id.fabSwap);
		refreshButton = findViewById(R.id.fabRefresh);
		favoriteButton = findViewById(R.id.fabFavorite);
		alertsButton = findViewById(R.id.fabAlerts);
		moreOptionsButton = findViewById(R.id.fabMoreOptions);
		subscribeButton = findViewById(R.id.fabSubscribe);
		optionsMenu = findViewById(R.id.famOptions);

		//initialize the options menu
		refreshButton.hide(false);
		swapButton.hide(false);
		optionsMenu.hideMenuButton(false);

		// Show the refresh button and set the FAB animations
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshButton.show(true);
				refreshButton.setShowAnimation(AnimationUtils.loadAnimation(MetraActivity.this, R.anim.scale_up));
				refreshButton.setHideAnimation(AnimationUtils.loadAnimation(MetraActivity.this, R.anim.scale_down));

				swapButton.setShowAnimation(AnimationUtils.loadAnimation(MetraActivity.this, R.anim.scale_up));
				swapButton.setHideAnimation(AnimationUtils.loadAnimation(MetraActivity.this, R.anim.scale_down));

				optionsMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(MetraActivity.this, R.anim.scale_up));
				optionsMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(MetraActivity.this, R.anim.scale_down));
			}
		}, 300);

		// When the first visible row index grows (scrolling down) the controls hide; when it
		// shrinks they reappear. Equal indexes change nothing.
		trainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int visibleItemCount = layoutManager.getItemCount();
				int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

				if (pastVisibleItems > scrollPosition) {
					refreshButton.hide(true);
					swapButton.hide(true);
					optionsMenu.hideMenuButton(true);
				} else if (pastVisibleItems < scrollPosition) {
					refreshButton.show(true);
					swapButton.show(true);
					optionsMenu.showMenuButton(true);
				}
				scrollPosition = pastVisibleItems;
			}

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onCreate already loads this list, so a press normally refreshes. When the line
				// query returned nothing, a press only retries the station queries, and a later
				// press refreshes.
				if (stationIdsAndNames.size() == 0) {
					MetraDatabaseHandler2 db = new MetraDatabaseHandler2(MetraActivity.this);
					// Handle refresh button
					stationIdsAndNames.clear();
					stationIdsAndNames = db.getStationIdsAndNames(lineId);
					stations = db.getStations(lineId);
					lineStationIds = db.getStationIdsForLine(lineId);
				} else {
					// Handle refresh button on second pass

					refreshSchedule();
				}
			}
		});

		swapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//swap the origin and destination information
				swapStations();
			}
		});

		moreOptionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				navDrawer.openDrawer();
			}
		});

		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite();
				optionsMenu.close(true);
			}
		});

		alertsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showServiceAlerts();
				optionsMenu.close(true);
			}
		});

		final DatabaseHandler db = new DatabaseHandler(MetraActivity.this);
		NotificationSubscriptionHelper notifyHelper = new NotificationSubscriptionHelper(MetraActivity.this);

		// The label is set from the stored subscription for the line topic, and the click handler
		// reads that label back to decide what to do.
		if (notifyHelper.areNotificationsEnabled()) {
			if (db.isSubscribedToTopic(lineTopic)) {
				subscribeButton.setLabelText("Unsubscribe from Alerts");
			} else {
				subscribeButton.setLabelText("Subscribe to Alerts");
			}
			subscribeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						DatabaseHandler db = new DatabaseHandler(MetraActivity.this);
						// "Subscribe to Alerts" starts with S and "Unsubscribe from Alerts" with
						// U, so the first letter picks the action. Each action updates both the
						// local record and the messaging service.
						if (subscribeButton.getLabelText().substring(0, 1).equals("S")) {
							//subscribe
							db.addNotificationSubscription(lineTopic);
							FirebaseMessaging.getInstance().subscribeToTopic(lineTopic);

							//check arrive station
							if (arriveStationId != null && arriveStationId.length() > 0) {
								// Station topics are "metra-" plus the lowercased stop ID; for
								// example, ID ABC gives metra-abc.
								String subTopic = "metra-" + arriveStationId.toLowerCase();
								db.addNotificationSubscription(subTopic);
								FirebaseMessaging.getInstance().subscribeToTopic(subTopic);
							}

							//check depart station
							if (departStationId != null && departStationId.length() > 0) {
								String subTopic = "metra-" + departStationId.toLowerCase();
								db.addNotificationSubscription(subTopic);
								FirebaseMessaging.getInstance().subscribeToTopic(subTopic);
							}

							Snackbar
									.make(rootLayout, "Subscribed to " + lineId + " notifications / alerts", Snackbar.LENGTH_SHORT)
									.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
									.show();
							subscribeButton.setLabelText("Unsubscribe from Alerts");
							optionsMenu.close(true);
						} else {
							//unsubscribe
							db.removeNotificationSubscription(lineTopic);
							FirebaseMessaging.getInstance().unsubscribeFromTopic(lineTopic);

							//check arrive station
							if (arriveStationId != null && arriveStationId.length() > 0) {
								String subTopic = "metra-" + arriveStationId.toLowerCase();
								db.removeNotificationSubscription(subTopic);
								FirebaseMessaging.getInstance().unsubscribeFromTopic(subTopic);
							}

							//check depart station
							if (departStationId != null && departStationId.length() > 0) {
								String subTopic = "metra-" + departStationId.toLowerCase();
								db.removeNotificationSubscription(subTopic);
								FirebaseMessaging.getInstance().unsubscribeFromTopic(subTopic);
							}

							Snackbar
									.make(rootLayout, "Unsubscribed from " + lineId + " notifications / alerts", Snackbar.LENGTH_SHORT)
									.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
									.show();
							subscribeButton.setLabelText("Subscribe to Alerts");
							optionsMenu.close(true);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} else {
			// No click listener is set in this branch.
			subscribeButton.setEnabled(false);
			subscribeButton.setLabelText("Notifications are disabled");
		}

		// Must run before the openDrawer calls below and before any refreshSchedule, which use
		// navDrawer. It reads the station names resolved above for the item descriptions.
		setupDrawer();

		// With no departure station, the list shows one status-800 row until a pair is chosen.
		if (departStationId == null) {
			ArrayList<MetraTrainResults> traindefault = new ArrayList<>();
			MetraTrainResults noTrain = new MetraTrainResults();
			noTrain.setStatus(800);
			traindefault.add(noTrain);
			trainList.setAdapter(new MetraTrainAdapter(MetraActivity.this, traindefault));
		}

		//return a list of all stations
		MetraDatabaseHandler2 db2 = new MetraDatabaseHandler2(MetraActivity.this);
		stationIdsAndNames = db2.getStationIdsAndNames(lineId);
		stations = db2.getStations(lineId);
		lineStationIds = db2.getStationIdsForLine(lineId);

		//set line colors
		applyLineColor();

		// Puts the same eleven entries again; put overwrites equal keys, so the map keeps one
		// entry per line.
		lineTopics.put("BNSF", "metra-bnsf");
		lineTopics.put("UP-W", "metra-upw");
		lineTopics.put("MD-W", "metra-mdw");
		lineTopics.put("MD-N", "metra-mdn");
		lineTopics.put("NCS", "metra-ncs");
		lineTopics.put("UP-N", "metra-upn");
		lineTopics.put("UP-NW", "metra-upnw");
		lineTopics.put("HC", "metra-hc");
		lineTopics.put("RI", "metra-ri");
		lineTopics.put("SWS", "metra-sws");
		lineTopics.put("ME", "metra-me");

		if (departStationName == null || arriveStationName == null) {
			navDrawer.openDrawer();
		}
	}

	/**
	 * Inflates the options menu and refreshes the schedule when both stations are set
	 *
	 * @param menu Menu
	 * @return boolean
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//load the action bar items
		getMenuInflater().inflate(R.menu.metra, menu);

		//initialize bulletin icon
		bulletinItem = menu.findItem(R.id.action_metra_bulletin);
		// The bulletin item is assigned just before the first refresh, so the alert load chained
		// from it can show the icon.
		if (arriveStationId != null && departStationId != null) {
			refreshSchedule();
		}
		return true;
	}

	/**
	 * Called from DatePickerDialog onDateSet
	 *
	 * @param view Ignored
	 * @param year int
	 * @param monthOfYear int
	 * @param dayOfMonth int
	 */
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		// Loads the chosen day's schedule directly on the UI thread and shows it. It then calls
		// refreshSchedule only when the chosen day is today. The date picker reports months from
		// 0, hence the +1.
		MetraDatabaseHandler2 db = new MetraDatabaseHandler2(MetraActivity.this);

		String format = "%d/%d/%d";
		// For example, monthOfYear 2 and dayOfMonth 5 give "3/5/" followed by the year.
		String dateString = String.format(format, monthOfYear + 1, dayOfMonth, year);
		DateTime now = new DateTime(year, (monthOfYear + 1), dayOfMonth, 0, 0, 0);

		// Compares the chosen day's midnight with today's midnight in the default time zone, so
		// any other day counts as not today.
		if (now.isEqual(new DateTime().withTime(0, 0, 0, 0))) {
			isNotToday = false;
		} else {
			isNotToday = true;
		}

		// Stored in the same eight-digit form that drawer position 5 parses back.
		scheduleDate = DateTimeFormat.forPattern("yyyMMdd").print(now);
		ArrayList<String> holidays = new ArrayList<>();
		holidays.add("");

		// This local list is separate from the trains field, which loadSchedule and
		// updateTrainPositions use.
		ArrayList<MetraTrainResults> trains = db.getPreviousSchedules(lineId, departStationId, arriveStationId, holidays, scheduleDate);
		Collections.sort(trains, new Comparator<MetraTrainResults>() {
			@Override
			public int compare(MetraTrainResults lhs, MetraTrainResults rhs) {
				if (lhs.getSchDepartTime24Hour().equals(rhs.getSchDepartTime24Hour())) {
					return 0;
				} else {
					String lhsTime = lhs.getSchDepartTime24Hour().replaceAll(":", "");
					String rhsTime = rhs.getSchDepartTime24Hour().replaceAll(":", "");
					return Integer.parseInt(lhsTime) < Integer.parseInt(rhsTime) ? -1 : 1;
				}
			}
		});

		MetraTrainAdapter metraAdapter = new MetraTrainAdapter(MetraActivity.this, trains);
		if (trains.size() > 0) {
			trainList.setAdapter(metraAdapter);
		} else { //add a placeholder item, no results
			MetraTrainResults train = new MetraTrainResults();
			// An empty result gets one status-999 row so the list is not blank.
			train.setStatus(999);
			trains.add(train);
			trainList.setAdapter(metraAdapter);
		}
		navDrawer.closeDrawer();

		//show selected date as confirmation
		String snackConfirm = "Showing Metra schedule for " + dateString;
		Snackbar.make(rootLayout, snackConfirm, Snackbar.LENGTH_SHORT)
				.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
				.show();

		//refresh the live list only for today when both stations are defined
		if (!isNotToday && arriveStationId != null && departStationId != null) {
			// refreshSchedule resets scheduleDate to today and may show the wait message if the
			// 45-second throttle is still active.
			refreshSchedule();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_metra_bulletin) {
			showServiceAlerts();
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void attachBaseContext(Context ctx) {
		// Wraps the base context so views inflated by this activity pass through ViewPump.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(ctx));
	}

	/**
	 * This method handles the onResume event, returning to MainActivity after the configured inactivity timeout
	 *
	 */
	@Override
	public void onResume() {

		// The preference holds minutes as text, default "60", and "0" turns the timeout off. For
		// example, with "30", a return after 31 minutes opens MainActivity with NEW_TASK and
		// CLEAR_TASK, which clears this task; a return after 10 minutes only renews
		// lastActiveTime. A non-numeric value makes parseInt throw.
		super.onResume();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String refreshInterval = prefs.getString("pref_activity_timeout", "60");
		int refreshNumber;

		if (refreshInterval.equals("0")) {
			//do nothing
		} else {
			Duration timeSinceLastActive;
			// Time is measured from the previous resume, so time spent on this screen in the
			// foreground counts too.
			timeSinceLastActive = new Duration(lastActiveTime, DateTime.now());
			refreshNumber = Integer.parseInt(refreshInterval);

			if (timeSinceLastActive.getStandardMinutes() >= refreshNumber) {
				//redirect user to MainActivity
				Intent i = new Intent(getBaseContext(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			} else {
				lastActiveTime = DateTime.now();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public final void setupDrawer() {
		final ImageHandler imageHandler = new ImageHandler(this);

		// Tapping the header's profile area returns to MainActivity with CLEAR_TOP and finishes
		// this screen.
		final AccountHeader headerResult = new AccountHeaderBuilder()
				.withActivity(MetraActivity.this)
				.withSelectionListEnabled(false)
				.addProfiles(
						new ProfileDrawerItem().withName(lineId + " - " + lineName).withIcon(ContextCompat.getDrawable(this, R.drawable.drawer_metra_logo_theme))
				)
				.withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
					@Override
					public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {

						return false;
					}
				})
				.withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
					@Override
					public boolean onClick(View view, IProfile profile) {
						Intent i = new Intent(getBaseContext(), MainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
						return true;
					}
				})
				.build();

		//set depart description
		String departItemDescription;
		// A missing or empty name shows a prompt instead, so the drawer opens in a usable state
		// before any pair is set.
		if (departStationName != null && departStationName.length() > 0) {
			departItemDescription = departStationName;
		} else {
			departItemDescription = "Select a station";
		}

		//set arrive description
		String arriveItemDescription;
		if (arriveStationName != null && arriveStationName.length() > 0) {
			arriveItemDescription = arriveStationName;
		} else {
			arriveItemDescription = "Select a station";
		}

		// Identifiers 0 and 1 are the ones updateDepartItem and updateArriveItem reuse to replace
		// these entries.
		departItem = new PrimaryDrawerItem()
				.withName("Departing from")
				.withDescription(departItemDescription)
				.withIcon(new IconDrawable(this, FontAwesomeIcons.fa_sign_out)
						.colorRes(R.color.md_theme_light_secondary))
				.withIdentifier(0);
		arriveItem = new PrimaryDrawerItem()
				.withName("Arriving at")
				.withDescription(arriveItemDescription)
				.withIcon(new IconDrawable(this, FontAwesomeIcons.fa_sign_in)
						.colorRes(R.color.md_theme_light_secondary))
				.withIdentifier(1);
		//create the drawer and remember the `Drawer` result object
		navDrawer = new DrawerBuilder()
				.withActivity(MetraActivity.this)
				.withToolbar(toolbar)
				.withSelectedItem(-1)
				.withShowDrawerOnFirstLaunch(true)
				.withAccountHeader(headerResult)
				.addDrawerItems(
						departItem,
						arriveItem,
						new SectionDrawerItem().withName("Options").withIdentifier(3),
						new SecondaryDrawerItem()
								.withName("View Metra Line Map")
								.withIcon(new IconDrawable(this, FontAwesomeIcons.fa_map_o)
										.colorRes(R.color.md_theme_light_secondary))
								.withIdentifier(5),
						new SecondaryDrawerItem()
								.withName("Change Schedule Date")
								.withIcon(new IconDrawable(this, FontAwesomeIcons.fa_calendar)
										.colorRes(R.color.md_theme_light_secondary))
								.withIdentifier(6),
						new DividerDrawerItem(),
						new SecondaryDrawerItem()
								.withName("Notifications")
								.withIcon(new IconDrawable(this, FontAwesomeIcons.fa_envelope_o)
										.colorRes(R.color.md_theme_light_secondary))
								.withIdentifier(8)
				)
				.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
						// Drawer positions count the account header as 0. Departure is 1, arrival
						// 2, the section 3, the map 4, the date 5, a divider 6 and notifications 7.
						if (position == 1) {
							//handle the click on the departure drawer item
							if (stations.size() > 0) {
								// The dialog shows names, while stationIds supplies the ID at the
								// same index for the chosen row.
								String[] results = stations.toArray(new String[stations.size()]);
								final String[] stationIds = lineStationIds.toArray(new String[lineStationIds.size()]);
								int defaultSelection = 0;
								if (departStationName != null) {
									//stops past the end when the station is not in the list
									for (defaultSelection = 0; defaultSelection < results.length; defaultSelection++) {
										if (results[defaultSelection].equals(departStationName)) {
											break;
										}
									}
								}
								new MaterialDialog.Builder(MetraActivity.this)
										.title("Select Departure Station")
										.iconRes(R.drawable.ic_explore_black)
										.items(results)
										.itemsCallbackSingleChoice(defaultSelection, new MaterialDialog.ListCallbackSingleChoice() {
											@Override
											public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
												// A new departure disables the favorite toggle and
												// sets needsRefresh, so refreshSchedule runs even
												// inside the 45-second window.
												departStationId = stationIds[which];
												departStationName = results[which];
												//update the selected stations
												PrimaryDrawerItem stationItem = (PrimaryDrawerItem) drawerItem;
												stationItem.withDescription(results[which]);
												stationItem.withName("Departing from");
												navDrawer.updateItem(stationItem);

												departNameView.setText(results[which]);
												favoriteEnabled = false;
												needsRefresh = true;
												refreshSchedule();

												return true;
											}
										})
										.build().show();
							} else {
								Snackbar
										.make(rootLayout, "No stations are available. Please refresh and try again.", Snackbar.LENGTH_SHORT)
										.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
										.show();
							}
						} else if (position == 2) {
							//handle the click on the arrival drawer item
							if (stations.size() > 0) {
								String[] results = stations.toArray(new String[stations.size()]);
								final String[] stationIds = lineStationIds.toArray(new String[lineStationIds.size()]);
								// The last station is preselected only when no arrival is set;
								// otherwise the loop below overwrites the value.
								int defaultSelection = stations.size() - 1;

								if (arriveStationName != null) {
									//stops past the end when the station is not in the list
									for (defaultSelection = 0; defaultSelection < results.length; defaultSelection++) {
										if (results[defaultSelection].equals(arriveStationName)) {
											break;
										}
									}
								}

								new MaterialDialog.Builder(MetraActivity.this)
										.title("Select Arrival Station")
										.iconRes(R.drawable.ic_explore_black)
										.items(results)
										.itemsCallbackSingleChoice(defaultSelection, new MaterialDialog.ListCallbackSingleChoice() {
											@Override
											public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
												// Same flow as the departure picker, with both ID
												// and name taken from the chosen index.
												arriveStationId = stationIds[which];
												arriveStationName = results[which];
												//update the selected stations
												PrimaryDrawerItem stationItem = (PrimaryDrawerItem) drawerItem;
												stationItem.withDescription(results[which]);
												stationItem.withName("Arriving at");
												navDrawer.updateItem(stationItem);
												//proceed with refreshing the schedule for the selected stations
												arriveNameView.setText(results[which]);
												favoriteEnabled = false;
												needsRefresh = true;
												refreshSchedule();

												return true;
											}
										})
										.show();
							}
						} else if (position == 4) {
							// The map screen always gets the line ID; station extras are added
							// only when both IDs are set.
							if (isGoogleMapInstalled()) {
								Intent i = new Intent(getBaseContext(), MetraMapActivity.class);
								i.putExtra("LINE_ID", lineId);
								if (departStationId != null && arriveStationId != null) {
									i.putExtra("METRA_STATIONS", departStationId + ":" + arriveStationId);
									i.putExtra("DEPART_ID", departStationId);
									i.putExtra("ARRIVE_ID", arriveStationId);
									i.putExtra("DEPART_NAME", departStationName);
									i.putExtra("ARRIVE_NAME", arriveStationName);
								}
								startActivity(i);
							} else {
								Snackbar
										.make(rootLayout, "Please install Google Map.", Snackbar.LENGTH_SHORT)
										.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
										.show();
							}

						} else if (position == 5) {
							if (arriveStationId != null && departStationId != null) {
								// Seeds the picker with the current schedule date; the picker
								// counts months from 0, hence the -1.
								DateTime now = DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(scheduleDate);
								DatePickerDialog datepickerdialog = DatePickerDialog.newInstance(
										MetraActivity.this,
										now.getYear(),
										now.getMonthOfYear() - 1,
										now.getDayOfMonth()
								);
								datepickerdialog.show(MetraActivity.this.getFragmentManager(), "MetraDatePickerDialog");
							} else {
								Snackbar
										.make(rootLayout, "You must first select an arrival and departure station", Snackbar.LENGTH_SHORT)
										.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
										.show();
							}
						} else if (position == 7) {
							// Opens the subscription settings screen regardless of the station
							// selection.
							Intent notify = new Intent(getBaseContext(), NotificationSubscriptionActivity.class);
							startActivity(notify);
						}

						//keep the drawer open until both stations are selected
						if (arriveStationName != null && departStationName != null) {
							return true;
						}
						return false;
					}
				})
				.build();
	}

}

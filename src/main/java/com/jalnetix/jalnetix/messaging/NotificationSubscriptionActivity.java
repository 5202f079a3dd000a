/*
 * Runs the notification settings screen. On screens smaller than xlarge it builds one flat
 * preference list from several XML resources. It then wires handlers so that each category
 * checkbox, a Firebase Messaging topic subscription and a row in the subscriptions table behind
 * DatabaseHandler change together. On xlarge screens it loads headers from a resource instead. Two
 * dialogs edit stored data directly: the scheduler lists day-and-time windows and passes new or
 * edited ones to showTimePickerDialog, and the quick view toggles stored subscriptions. The
 * schedules list, its adapter and list view, the day checkboxes and the startTime/endTime strings
 * are shared fields, and showTimePickerDialog is only reached from inside the scheduler dialog,
 * whose list it refreshes after saving.
 */
package com.jalnetix.jalnetix.messaging;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NotificationSubscriptionActivity extends PreferenceActivity {

    /**
     * Rebuilt each time the scheduler dialog opens and again after every save in
     * showTimePickerDialog, always wrapping whatever the schedules field holds at that moment.
     */
    public NotificationScheduleAdapter scheduleAdapter;

    /**
     * Assigned when the scheduler dialog opens; showTimePickerDialog attaches a fresh adapter to
     * it after saving, so it has to be set before any save runs.
     */
    public ListView scheduleListView;
    /**
     * Rows for the scheduler list. Positions passed to the item handlers and to
     * showTimePickerDialog index into this list, so it must stay in the order its adapter shows. A
     * database reload replaces it wholesale after each save.
     */
    public ArrayList<NotificationScheduleResults> schedules = new ArrayList<>();
    /**
     * Stored subscriptions for the quick view dialog, reloaded from the database every time that
     * dialog opens.
     */
    public ArrayList<SubscriptionResults> subscriptions = new ArrayList<>();

    /**
     * Day checkboxes of the current schedule editor; every showTimePickerDialog call rebinds them
     * to the new dialog's views, so they only ever refer to the latest dialog.
     */
    public CheckBox mondayCheckBox;
    public CheckBox tuesdayCheckBox;
    public CheckBox wednesdayCheckBox;
    public CheckBox thursdayCheckBox;
    public CheckBox fridayCheckBox;
    public CheckBox saturdayCheckBox;
    public CheckBox sundayCheckBox;

    /**
     * The schedule editor built by showTimePickerDialog; the platform TimePickerDialog locals
     * further down share this name but are separate objects.
     */
    public MaterialDialog timePickerDialog;

    /**
     * Buttons that open the start and end pickers and then display the chosen time in h:mm a form.
     */
    public Button startTimeButton;
    public Button endTimeButton;

    /**
     * The quick view dialog, its list and its adapter are rebuilt together on every open of the
     * quick view.
     */
    public MaterialDialog subscriptionDialog;
    public ListView subscriptionListView;
    public SubscriptionsAdapter subscriptionsAdapter;

    /**
     * Assigned in buildPreferenceScreen and read through the private getters. The disable-all
     * handler unchecks each of them, so every one must exist in the loaded XML.
     */
    public CheckBoxPreference newsPreference, updatesPreference, metraPreference, metraAllPreference, ctaAllPreference, imagesPreference;

    /**
     * Chosen window bounds as HH:mm:ss strings, for example 07:00:00; an empty string means not
     * chosen yet, and the save handler refuses to store a schedule while either is empty.
     */
    public String startTime = "", endTime = "";

    /**
     * Shared summary updater: writes the new value of a preference into its summary and always
     * accepts the change by returning true.
     */
    public static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String stringValue = newValue.toString();
            Log.d("pref",stringValue);
            // For a list, the stored value is mapped back to its display entry; a value that is
            // not among the entry values gives index -1 and clears the summary.
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Attaches the summary listener and fires it once with the stored string, defaulting to an
     * empty string, so the summary is right before the user changes anything.
     */
    public static void bindPreferenceToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        preferenceChangeListener.onPreferenceChange(
                preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(
                                preference.getKey(),
                                ""));
    }

    @Override
    public boolean onIsMultiPane() {
        // isSinglePane is the negation of isXLargeScreen, so this is true exactly on xlarge
        // screens.
        return isXLargeScreen(this) && !isSinglePane(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Headers and the flat screen never appear together: buildPreferenceScreen only builds
        // when isSinglePane is true, and headers load only when it is false.
        if (isSinglePane(this)) {
            return;
        }
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Builds the flat screen once the base class has finished its own setup. Each
        // addPreferencesFromResource call appends to the current screen, so this build must run
        // only once per activity instance.
        buildPreferenceScreen();
    }

    public static boolean isSinglePane(Context context) {
        return !isXLargeScreen(context);
    }

    public static boolean isXLargeScreen(Context context) {
        // The size class sits in the masked bits of screenLayout. The size constants rise from
        // small to xlarge, so the comparison matches xlarge and any larger class.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Assembles the single-pane screen: a container resource, then pairs of a titled category and
     * its XML file, then click and change handlers looked up by key. Every key passed to
     * findPreference below must come from one of these resources. findPreference returns null for
     * an unknown key, and the handlers are set on the result without a check.
     */
    public final void buildPreferenceScreen() {
        if (!isSinglePane(this)) {
            return;
        }

        // Add the container preferences, defined in the XML file
        addPreferencesFromResource(R.xml.pref_container);

        PreferenceCategory settingsHeader = new PreferenceCategory(this);

        // Each category is added before its XML so that the preferences inflated next are appended
        // after it. Only the notification resource differs between API levels; the header title is
        // the same in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settingsHeader.setTitle("Notification Settings");
            getPreferenceScreen().addPreference(settingsHeader);
            addPreferencesFromResource(R.xml.pref_notification_oreo);
        } else {
            settingsHeader.setTitle("Notification Settings");
            getPreferenceScreen().addPreference(settingsHeader);
            addPreferencesFromResource(R.xml.pref_notification);
        }

        PreferenceCategory generalHeader = new PreferenceCategory(this);
        generalHeader.setTitle("General Notifications");
        getPreferenceScreen().addPreference(generalHeader);
        addPreferencesFromResource(R.xml.pref_notifications_general);

        PreferenceCategory ctaHeader = new PreferenceCategory(this);
        ctaHeader.setTitle("CTA Notifications");
        getPreferenceScreen().addPreference(ctaHeader);
        addPreferencesFromResource(R.xml.pref_notifications_cta);

        PreferenceCategory metraHeader = new PreferenceCategory(this);
        metraHeader.setTitle("Metra Notifications");
        getPreferenceScreen().addPreference(metraHeader);
        addPreferencesFromResource(R.xml.pref_notifications_metra);

        // Scheduler: shows stored schedules from the database and lets the user add, remove,
        // toggle or edit them; all changes are written to the database as they happen.
        findPreference("notifications_scheduler").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MaterialDialog dialog = new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                        .customView(R.layout.dialog_notification_scheduler, false)
                        .negativeText("Close")
                        .build();

                // The add button, help icon and list all live in the custom layout, so they are
                // found through getCustomView after build.
                Button addButton = dialog.getCustomView().findViewById(R.id.notification_add);
                ImageView helpImage = dialog.getCustomView().findViewById(R.id.notification_help);
                // Kept in a field so that a save in showTimePickerDialog can refresh this same
                // list.
                scheduleListView = dialog.getCustomView().findViewById(R.id.notification_schedule_list);

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 tells showTimePickerDialog to create a new schedule instead of
                        // editing one.
                        showTimePickerDialog(-1);
                    }
                });

                final DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                // Assigns the shared field rather than a local, so the item handlers below and
                // showTimePickerDialog index the same list the adapter shows.
                schedules = db.getAllNotifications();
                scheduleAdapter = new NotificationScheduleAdapter(NotificationSubscriptionActivity.this, schedules);
                scheduleListView.setAdapter(scheduleAdapter);

                // The view with android.R.id.empty in the custom layout is shown in place of the
                // list while it has no rows.
                scheduleListView.setEmptyView(dialog.getCustomView().findViewById(android.R.id.empty));
                scheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        String enabledText = "";

                        // Ignores clicks while the list is empty, so position is a valid index
                        // below.
                        if (!(schedules.size() > 0)) {
                            return;
                        }

                        // Captured once per click. The remove and toggle paths identify the
                        // database row by its day string, start time and end time, not by its list
                        // position.
                        final NotificationScheduleResults thisSchedule = schedules.get(position);
                        if(thisSchedule.isEnabled()){
                            enabledText = "Disable Schedule";
                        } else {
                            enabledText = "Enable Schedule";
                        }

                        // The option list has three entries: index 0 removes the schedule, index
                        // 1 toggles it and index 2 edits it.
                        new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                                .title("Notification Options")
                                .iconRes(R.mipmap.ic_info)
                                .negativeText("Cancel")
                                .items(new String[]{ "Remove Schedule",enabledText,"Edit Schedule"})
                                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        if (which == 0) {
                                            // Deletes the matching row, then drops the same index
                                            // from the in-memory list so the adapter stays aligned
                                            // without a reload.
                                            db.removeNotificationSchedule(thisSchedule.getDay(), thisSchedule.getStartTime(), thisSchedule.getEndTime());

                                            schedules.remove(position);
                                            scheduleAdapter.notifyDataSetChanged();
                                        } else if (which == 1) {
                                            // Flips the in-memory flag and persists the new state
                                            // for the same day and time triple;
                                            // notifyDataSetChanged then redraws the row.
                                            if (thisSchedule.isEnabled()) {
                                                schedules.get(position).setEnabled(false);
                                                db.setNotificationStatus(thisSchedule.getDay(), thisSchedule.getStartTime(), thisSchedule.getEndTime(), false);
                                            } else {
                                                schedules.get(position).setEnabled(true);
                                                db.setNotificationStatus(thisSchedule.getDay(), thisSchedule.getStartTime(), thisSchedule.getEndTime(), true);
                                            }

                                            scheduleAdapter.notifyDataSetChanged();
                                        } else if(which == 2){
                                            // Opens the editor pre-filled from this row; saving
                                            // there goes through updateNotificationSchedule and
                                            // reloads the list.
                                            showTimePickerDialog(position);
                                        }

                                        return true;
                                    }
                                }).show();
                    }
                });

                helpImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                                .title("Notification Scheduler")
                                .content("The Notification Scheduler allows you to define which days and times you want to receive CTA or Metra related notifications and alerts.\n\nYou can set multiple schedules to tailor it to your travel requirements.")
                                .iconRes(R.mipmap.ic_info)
                                .negativeText("OK")
                                .show();
                    }
                });

                // Shown only after the adapter and handlers are attached.
                dialog.show();
                return true;
            }
        });

        // Quick view: shows stored subscriptions and lets the user turn one off or back on, which
        // also changes the Firebase Messaging topic of the same name.
        findPreference("notifications_quickview").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                // Reloaded on every open, so changes made through the category checkboxes show up
                // the next time the dialog opens.
                subscriptions = db.getNotificationSubscriptions();

                subscriptionDialog = new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                        .customView(R.layout.dialog_subscription_manager, false)
                        .negativeText("OK")
                        .build();

                subscriptionListView = subscriptionDialog.getCustomView().findViewById(R.id.subscription_list);
                subscriptionsAdapter = new SubscriptionsAdapter(NotificationSubscriptionActivity.this, subscriptions);

                subscriptionListView.setAdapter(subscriptionsAdapter);

                // As in the scheduler, the empty view from the custom layout replaces the list
                // while there are no subscriptions.
                subscriptionListView.setEmptyView(subscriptionDialog.getCustomView().findViewById(android.R.id.empty));
                subscriptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        String enabledText = "";

                        if (!(subscriptions.size() > 0)) {
                            return;
                        }

                        final SubscriptionResults thisSubscription = subscriptions.get(position);
                        if(thisSubscription.isEnabled()){
                            enabledText = "Disable Subscription";
                        } else {
                            enabledText = "Enable Subscription";
                        }

                        // The options list is built from the single toggle label, so choosing it
                        // reports index 0.
                        new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                                .title("Subscription Options")
                                .iconRes(R.mipmap.ic_info)
                                .negativeText("Cancel")
                                .items(new String[]{enabledText})
                                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        if (which == 1) {
                                            db.removeNotificationSubscription(thisSubscription.getSubscriptionName());
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic(thisSubscription.getSubscriptionName());

                                            subscriptions.remove(position);
                                            subscriptionsAdapter.notifyDataSetChanged();
                                        } else if (which == 0) {
                                            if (thisSubscription.isEnabled()) {
                                                subscriptions.get(position).setEnabled(false);
                                                db.setNotificationSubscriptionStatus(thisSubscription.getSubscriptionName(), false);

                                                FirebaseMessaging.getInstance().unsubscribeFromTopic(thisSubscription.getSubscriptionName());
                                            } else {
                                                subscriptions.get(position).setEnabled(true);
                                                db.setNotificationSubscriptionStatus(thisSubscription.getSubscriptionName(), true);

                                                FirebaseMessaging.getInstance().subscribeToTopic(thisSubscription.getSubscriptionName());
                                            }

                                            subscriptionsAdapter.notifyDataSetChanged();
                                        }

                                        return true;
                                    }
                                }).show();
                    }
                });

                subscriptionDialog.show();
                return true;
            }
        });

        // Master switch. A change listener that returns false tells the framework not to apply the
        // new value, so each path sets the checkbox state itself.
        final CheckBoxPreference enabledPreference = (CheckBoxPreference) findPreference("notifications_enabled");
        enabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // isChecked still reports the state before the click here, so true means the user
                // is turning notifications off, which needs confirmation.
                if(enabledPreference.isChecked()){
                    // Disabling all functionality
                    new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                            .title("Disable Notifications & Alerts")
                            .content("If you disable alerts, you will lose all of your schedules and will be automatically unsubscribed from everything you selected. Do you want to continue?")
                            .positiveText("Yes")
                            .iconRes(R.mipmap.ic_info)
                            .negativeText("No")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {

                                    // Remove all the notification schedules from the database.
                                    DatabaseHandler databaseHandler = new DatabaseHandler(NotificationSubscriptionActivity.this);
                                    // Schedules are removed first; they do not depend on the
                                    // subscriptions table.
                                    databaseHandler.clearNotificationSchedules();

                                    // Topic names are read from the subscriptions table before the
                                    // table is cleared below; clearing it first would leave
                                    // nothing to unsubscribe from.
                                    ArrayList<SubscriptionResults> allSubscriptions = databaseHandler.getNotificationSubscriptions();
                                    for(SubscriptionResults subscription : allSubscriptions){
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(subscription.getSubscriptionName());
                                        Log.d("Unsubscribe",subscription.getSubscriptionName());
                                    }

                                    // Clear all the notification subscriptions from the database
                                    databaseHandler.clearNotificationSubscriptions();

                                    // Unchecked explicitly because the listener returned false.
                                    // The category checkboxes are also unchecked to match the
                                    // emptied table; setChecked does not run their change
                                    // listeners, so no topic calls repeat.
                                    enabledPreference.setChecked(false);
                                    getImagesPreference().setChecked(false);
                                    getMetraPreference().setChecked(false);
                                    getNewsPreference().setChecked(false);
                                    getUpdatesPreference().setChecked(false);
                                    getMetraAllPreference().setChecked(false);
                                    getCtaAllPreference().setChecked(false);

                                    // The Snackbar is anchored to the list; it needs a view inside
                                    // the layout to find its parent (a row may be off screen).
                                    Snackbar
                                            .make(getListView(), "All notifications & alerts have been disabled", Snackbar.LENGTH_SHORT)
                                            .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                                            .show();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    // On No the checkbox is set checked again; its value never
                                    // changed, because the listener returned false.
                                    enabledPreference.setChecked(true);
                                }
                            })
                            .show();
                    // Rejects the framework update, so the checkbox stays as it was until the
                    // dialog is answered.
                    return false;
                } else {
                    // Check to see if any of the subscriptions exist.  If there are none, create two default schedules for the user.
                    final DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    if(db.getNotificationSubscriptions().size() == 0){
                        NotificationScheduleResults results = new NotificationScheduleResults();
                        // The day string 1;2;3;4;5 uses the ids assigned in showTimePickerDialog,
                        // Monday as 1 through Friday as 5; the two windows are 07:00 to 09:00 and
                        // 17:00 to 19:00.
                        results.setDay("1;2;3;4;5");
                        results.setStartTime("07:00:00");
                        results.setEndTime("09:00:00");
                        results.setTrains("");
                        results.setLine("");

                        db.addNotificationSchedule(results);

                        results = new NotificationScheduleResults();
                        results.setDay("1;2;3;4;5");
                        results.setStartTime("17:00:00");
                        results.setEndTime("19:00:00");
                        results.setTrains("");
                        results.setLine("");
                        db.addNotificationSchedule(results);

                        new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                                .title("Enable Notifications & Alerts")
                                .negativeText("OK")
                                .iconRes(R.mipmap.ic_info)
                                .content("Notifications & Alerts have been enabled.\n\n" +
                                        "This allows CTA and Metra service alerts & notifications, along with other app related alerts to be pushed to your phone on an OPT-IN basis even when the app isn't running.\n\n" +
                                        "Please be sure to look through the different notifications you can subscribe to.\n\n" +
                                        "Also, don't forget to go into the Notification Scheduler to define what days and times you want to receive notifications and alerts. I added two schedules to get your started but feel free to delete those and create your own.")
                                .show();
                    }
                    // Turning notifications on is accepted at once, whether or not the default
                    // schedules were added.
                    return true;
                }
            }
        });

        // Each category checkbox follows one pattern. isChecked gives the state before the click,
        // so unchecked means subscribe. The handler sets the checkbox itself, changes the Firebase
        // Messaging topic and adds or removes the same name in the subscriptions table. It returns
        // true when subscribing and false when unsubscribing, after the explicit setChecked(false)
        // has already applied the change.
        newsPreference = (CheckBoxPreference) findPreference("pref_notification_news");
        newsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(!getNewsPreference().isChecked()){
                    Toast.makeText(getBaseContext(), "Subscribed to news notifications", Toast.LENGTH_SHORT).show();
                    getNewsPreference().setChecked(true);
                    // The topic string and the stored name must match, because the quick view and
                    // the disable-all path unsubscribe by the stored name.
                    FirebaseMessaging.getInstance().subscribeToTopic("news");
                    DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    db.addNotificationSubscription("news");
                    return true;
                } else {
                    Toast.makeText(getBaseContext(), "Unsubscribed to news notifications", Toast.LENGTH_SHORT).show();
                    getNewsPreference().setChecked(false);
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
                    DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    db.removeNotificationSubscription("news");
                    return false;
                }
            }
        });

        // Same pattern as news, for the topic update.
        updatesPreference = (CheckBoxPreference) findPreference("pref_notification_updates");
        updatesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(!getUpdatesPreference().isChecked()){
                    Toast.makeText(getBaseContext(), "Subscribed to update notifications", Toast.LENGTH_SHORT).show();
                    getUpdatesPreference().setChecked(true);
                    FirebaseMessaging.getInstance().subscribeToTopic("update");
                    DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    db.addNotificationSubscription("update");
                    return true;
                } else {
                    Toast.makeText(getBaseContext(), "Unsubscribed update notifications", Toast.LENGTH_SHORT).show();
                    getUpdatesPreference().setChecked(false);
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("update");
                    DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    db.removeNotificationSubscription("update");
                    return false;
                }
            }
        });

        // Same pattern, for the topic metra-updates.
        metraPreference = (CheckBoxPreference) findPreference("pref_notification_metra");
        metraPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(!getMetraPreference().isChecked()){
                    Toast.makeText(getBaseContext(), "Subscribed to Metra schedule update notifications", Toast.LENGTH_SHORT).show();
                    getMetraPreference().setChecked(true);
                    FirebaseMessaging.getInstance().subscribeToTopic("metra-updates");
                    DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    db.addNotificationSubscription("metra-updates");
                    return true;
                } else {
                    Toast.makeText(getBaseContext(), "Unsubscribed from Metra schedule update notifications", Toast.LENGTH_SHORT).show();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-updates");
                    getMetraPreference().setChecked(false);
                    DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    db.removeNotificationSubscription("metra-updates");
                    return false;
                }
            }
        });

        // Same pattern, for the topic metra-all.
        metraAllPreference = (CheckBoxPreference) findPreference("pref_notification_metra_all");
        metraAllPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(!getMetraAllPreference().isChecked()){
                    Toast.makeText(getBaseContext(), "Subscribed to Metra system-wide alerts", Toast.LENGTH_SHORT).show();
                    getMetraAllPreference().setChecked(true);
                    FirebaseMessaging.getInstance().subscribeToTopic("metra-all");
                    DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    db.addNotificationSubscription("metra-all");
                    return true;
                } else {
                    Toast.makeText(getBaseContext(), "Unsubscribed from Metra system-wide alerts", Toast.LENGTH_SHORT).show();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("metra-all");
                    getMetraAllPreference().setChecked(false);
                    DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    db.removeNotificationSubscription("metra-all");
                    return false;
                }
            }
        });

        // Same pattern, for the topic cta-systemwide.
        ctaAllPreference = (CheckBoxPreference) findPreference("pref_notification_cta_all");
        ctaAllPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(!getCtaAllPreference().isChecked()){
                    Toast.makeText(getBaseContext(), "Subscribed to CTA system-wide alerts", Toast.LENGTH_SHORT).show();
                    getCtaAllPreference().setChecked(true);
                    FirebaseMessaging.getInstance().subscribeToTopic("cta-systemwide");
                    DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    db.addNotificationSubscription("cta-systemwide");
                    return true;
                } else {
                    Toast.makeText(getBaseContext(), "Unsubscribed from CTA system-wide alerts", Toast.LENGTH_SHORT).show();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("cta-systemwide");
                    getCtaAllPreference().setChecked(false);
                    DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    db.removeNotificationSubscription("cta-systemwide");
                    return false;
                }
            }
        });

        // Same pattern, for the topic images.
        imagesPreference = (CheckBoxPreference) findPreference("pref_notification_images");
        imagesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(!getImagesPreference().isChecked()){
                    Toast.makeText(getBaseContext(), "Subscribed to image update notifications", Toast.LENGTH_SHORT).show();
                    getImagesPreference().setChecked(true);
                    FirebaseMessaging.getInstance().subscribeToTopic("images");
                    DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    db.addNotificationSubscription("images");
                    return true;
                } else {
                    Toast.makeText(getBaseContext(), "Unsubscribed to image update notifications", Toast.LENGTH_SHORT).show();
                    getImagesPreference().setChecked(false);
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("images");
                    DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                    db.removeNotificationSubscription("images");
                    return false;
                }
            }
        });

        // Only on API 26 and later does the ringtone entry get this click handler; a click then
        // opens an explanation dialog with a video option.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findPreference("notifications_ringtone").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                            .title("Changing notification settings")
                            .iconRes(R.mipmap.ic_info)
                            .content("Android 8.0 (Oreo) changed the way developers and applications can interact with notification settings. To change your settings, please long-press the notification and modify the settings.\n\nIf you need more information, please watch the video.")
                            .positiveText("OK")
                            .neutralText("Watch Video")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    super.onNeutral(dialog);

                                    String id = "MO2Uw1McpTM";

                                    // Both intents are built from the same id: one with the vnd.
                                    // app scheme and one as a web address.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
                                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + id));
                                    // Tries the app-scheme intent first. If no activity handles
                                    // it, startActivity throws ActivityNotFoundException and the
                                    // web address is opened instead.
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        startActivity(webIntent);
                                    }
                                }

                                // The OK and negative buttons only close the dialog.
                                @Override
                                public void onNegative(MaterialDialog dialog) {

                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                }
                            })
                            .show();
                    return true;
                }
            });
        }
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loads the general resource and binds the summaries of its two keyed entries, so both
            // show their stored values on open.
            addPreferencesFromResource(R.xml.pref_general);

            bindPreferenceToValue(findPreference("example_text"));
            bindPreferenceToValue(findPreference("example_list"));
        }
    }

    /**
     * This fragment shows notification preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loads the notification resource and binds the ringtone summary; it uses the same
            // file on every API level, unlike the flat screen.
            addPreferencesFromResource(R.xml.pref_notification);

            bindPreferenceToValue(findPreference("notifications_ringtone"));
        }
    }

    /**
     * Accessors for the checkbox preferences assigned in buildPreferenceScreen; they return null
     * until that method has built the flat screen.
     */
    private CheckBoxPreference getNewsPreference(){
        return newsPreference;
    }

    private CheckBoxPreference getUpdatesPreference(){
        return updatesPreference;
    }

    private CheckBoxPreference getMetraPreference(){
        return metraPreference;
    }

    private CheckBoxPreference getMetraAllPreference(){
        return metraAllPreference;
    }

    private CheckBoxPreference getCtaAllPreference(){
        return ctaAllPreference;
    }

    private CheckBoxPreference getImagesPreference(){
        return imagesPreference;
    }

    /**
     * Opens the schedule editor. position -1 creates a new schedule; any other value edits
     * schedules.get(position), so it must be a valid index into the current list. The time bounds
     * are reset first so values from an earlier dialog never carry over; the editing branch below
     * fills them again.
     */
    public void showTimePickerDialog(final int position){
        startTime = "";
        endTime = "";

        timePickerDialog = new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                .customView(R.layout.dialog_notification_timepicker, false)
                .negativeText("Cancel")
                .positiveText("Save Schedule")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Validate time
                        if(startTime.isEmpty() || endTime.isEmpty()){
                            // A missing time stops the save with an error dialog, and nothing is
                            // written to the database.
                            new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                                    .title("Error")
                                    .iconRes(R.drawable.ic_alert_red)
                                    .content("You must select both a start and end time.")
                                    .positiveText("OK")
                                    .show();
                            return;
                        }

                        // Validate day checkboxes
                        if(!getMondayCheckBox().isChecked() &&
                                !getTuesdayCheckBox().isChecked() &&
                                !getWednesdayCheckBox().isChecked() &&
                                !getThursdayCheckBox().isChecked() &&
                                !getFridayCheckBox().isChecked() &&
                                !getSaturdayCheckBox().isChecked() &&
                                !getSundayCheckBox().isChecked()){
                            // Same rule for days: with no day ticked there would be no id to join
                            // below.
                            new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                                    .title("Error")
                                    .iconRes(R.drawable.ic_alert_red)
                                    .content("You must select at least one day when creating a notification schedule.")
                                    .positiveText("OK")
                                    .show();
                            return;
                        }

                        if(startTime.isEmpty() || endTime.isEmpty()){
                            new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                                    .title("Error")
                                    .iconRes(R.drawable.ic_alert_red)
                                    .content("You must both a start time and end time when creating a notification schedule.")
                                    .positiveText("OK")
                                    .show();
                            return;
                        }

                        // Add the data to the database
                        ArrayList<String> dayIds = new ArrayList<>();
                        // Ids run from 1 for Monday to 7 for Sunday and are collected in week
                        // order.
                        if(getMondayCheckBox().isChecked()){
                            dayIds.add("1");
                        }

                        if(getTuesdayCheckBox().isChecked()){
                            dayIds.add("2");
                        }

                        if(getWednesdayCheckBox().isChecked()){
                            dayIds.add("3");
                        }

                        if(getThursdayCheckBox().isChecked()){
                            dayIds.add("4");
                        }

                        if(getFridayCheckBox().isChecked()){
                            dayIds.add("5");
                        }

                        if(getSaturdayCheckBox().isChecked()){
                            dayIds.add("6");
                        }

                        if(getSundayCheckBox().isChecked()){
                            dayIds.add("7");
                        }

                        DatabaseHandler db = new DatabaseHandler(NotificationSubscriptionActivity.this);
                        String daysString = "";
                        for(String dayId : dayIds){
                            daysString = daysString + dayId + ";";
                        }

                        // Joins with a trailing separator and trims the last one; for example
                        // Monday, Wednesday and Friday give 1;3;5; and then 1;3;5. The day check
                        // above guarantees at least one id, so the trim never runs on an empty
                        // string.
                        daysString = daysString.substring(0, daysString.length() - 1);

                        NotificationScheduleResults results = new NotificationScheduleResults();
                        // New and edited schedules are both saved as enabled.
                        results.setEnabled(true);
                        results.setDay(daysString);
                        results.setStartTime(startTime);
                        results.setEndTime(endTime);
                        results.setLine("");
                        results.setTrains("");

                        if(position > -1){
                            // The old row from schedules is passed as the one to update, together
                            // with the new values.
                            db.updateNotificationSchedule(schedules.get(position), results);
                        } else {
                            db.addNotificationSchedule(results);
                        }

                        // Repopulate

                        schedules = db.getAllNotifications();
                        // Rebuilds from the database so row order and values match storage. The
                        // item handlers read the schedules field, so they see the new list.
                        scheduleAdapter = new NotificationScheduleAdapter(NotificationSubscriptionActivity.this, schedules);
                        scheduleListView.setAdapter(scheduleAdapter);

                        // Clear out values
                        startTime = "";
                        endTime = "";

                        // Show save confirmation
                        // Same anchoring as in the disable-all confirmation; shown for both new
                        // and edited schedules.
                        Snackbar
                                .make(getListView(), "New notification schedule saved", Snackbar.LENGTH_SHORT)
                                .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                                .show();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel only clears the chosen times; nothing was written.
                        startTime = "";
                        endTime = "";
                    }
                })
                .build();

        // Bound right after build so the fields point at this dialog's views; the save callback
        // reads them later, when the button is pressed.
        mondayCheckBox = timePickerDialog.getCustomView().findViewById(R.id.notification_chkMonday);
        tuesdayCheckBox = timePickerDialog.getCustomView().findViewById(R.id.notification_chkTuesday);
        wednesdayCheckBox = timePickerDialog.getCustomView().findViewById(R.id.notification_chkWednesday);
        thursdayCheckBox = timePickerDialog.getCustomView().findViewById(R.id.notification_chkThursday);
        fridayCheckBox = timePickerDialog.getCustomView().findViewById(R.id.notification_chkFriday);
        saturdayCheckBox = timePickerDialog.getCustomView().findViewById(R.id.notification_chkSaturday);
        sundayCheckBox = timePickerDialog.getCustomView().findViewById(R.id.notification_chkSunday);
        startTimeButton = timePickerDialog.getCustomView().findViewById(R.id.notification_set_start);
        endTimeButton = timePickerDialog.getCustomView().findViewById(R.id.notification_set_end);

        // Editing: ticks the stored days, loads both stored times into the fields so saving works
        // without picking again, and shows them on the buttons.
        if(position > -1) {
            NotificationScheduleResults thisSchedule = schedules.get(position);

            if (thisSchedule.isMonday()) {
                getMondayCheckBox().setChecked(true);
            }

            if (thisSchedule.isTuesday()) {
                getTuesdayCheckBox().setChecked(true);
            }

            if (thisSchedule.isWednesday()) {
                getWednesdayCheckBox().setChecked(true);
            }

            if (thisSchedule.isThursday()) {
                getThursdayCheckBox().setChecked(true);
            }

            if (thisSchedule.isFriday()) {
                getFridayCheckBox().setChecked(true);
            }

            if (thisSchedule.isSaturday()) {
                getSaturdayCheckBox().setChecked(true);
            }

            if (thisSchedule.isSunday()) {
                getSundayCheckBox().setChecked(true);
            }

            // Stored HH:mm:ss strings parse directly as LocalTime; for example 17:00:00 prints as
            // 5:00 PM with h:mm a in an English locale.
            LocalTime tempStartTime = new LocalTime(thisSchedule.getStartTime());
            LocalTime tempEndTime = new LocalTime(thisSchedule.getEndTime());

            startTime = thisSchedule.getStartTime();
            endTime = thisSchedule.getEndTime();

            DateTimeFormatter fmt = DateTimeFormat.forPattern("h:mm a");
            getStartTimeButton().setText(fmt.print(tempStartTime));
            getEndTimeButton().setText(fmt.print(tempEndTime));
        }

        // One formatter shared by both picker callbacks below.
        final DateTimeFormatter fmt = DateTimeFormat.forPattern("h:mm a");

        getStartTimeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog.OnTimeSetListener timeSetListener=new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Builds HH:mm:ss from the picker, for example hour 7 and minute 5 give
                        // 07:05:00, so it parses back as a LocalTime.
                        startTime = String.format(Locale.getDefault(), "%02d", hourOfDay) + ":" + String.format(Locale.getDefault(), "%02d", minute) + ":00";
                        LocalTime tempStartTime = new LocalTime(startTime);

                        // When an end exists, the start must be strictly earlier: a start of 09:00
                        // with an end of 09:00 fails isAfter and is rejected. A rejected start is
                        // cleared while the button keeps its earlier text, so the save check still
                        // catches it.
                        if(endTime != null && !endTime.isEmpty()){
                            LocalTime tempEndTime = new LocalTime(endTime);

                            if(tempEndTime.isAfter(tempStartTime)) {
                                getStartTimeButton().setText(fmt.print(tempStartTime));
                            } else {
                                new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                                        .title("Error")
                                        .iconRes(R.drawable.ic_alert_red)
                                        .content("The start time cannot be before the end time.")
                                        .positiveText("OK")
                                        .show();
                                startTime = "";
                            }
                        } else {
                            getStartTimeButton().setText(fmt.print(tempStartTime));
                        }
                    }
                };
                // Opens at 12:00 in 12-hour mode. This local shadows the timePickerDialog field,
                // which still holds the schedule editor.
                TimePickerDialog timePickerDialog = new TimePickerDialog(NotificationSubscriptionActivity.this, timeSetListener, 12, 0,false);
                timePickerDialog.setTitle("Select Start Time");
                timePickerDialog.show();
            }
        });

        getEndTimeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog.OnTimeSetListener timeSetListener=new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Same HH:mm:ss construction as for the start time.
                        endTime = String.format(Locale.getDefault(), "%02d", hourOfDay) + ":" + String.format(Locale.getDefault(), "%02d", minute) + ":00";
                        LocalTime tempEndTime = new LocalTime(endTime);

                        // Mirrors the start check: the end must be strictly later than a chosen
                        // start; otherwise it is cleared and an error is shown.
                        if(startTime != null && !startTime.isEmpty()){
                            LocalTime tempStartTime = new LocalTime(startTime);

                            if(tempStartTime.isBefore(tempEndTime)) {
                                getEndTimeButton().setText(fmt.print(tempEndTime));
                            } else {
                                new MaterialDialog.Builder(NotificationSubscriptionActivity.this)
                                        .title("Error")
                                        .iconRes(R.drawable.ic_alert_red)
                                        .content("The end time cannot be before the start time.")
                                        .positiveText("OK")
                                        .show();
                                endTime = "";
                            }
                        } else {
                            getEndTimeButton().setText(fmt.print(tempEndTime));
                        }
                    }
                };

                // Same defaults as the start picker: 12:00 in 12-hour mode.
                TimePickerDialog timePickerDialog = new TimePickerDialog(NotificationSubscriptionActivity.this, timeSetListener, 12, 0,false);
                timePickerDialog.setTitle("Select End Time");
                timePickerDialog.show();
            }
        });

        // Shown last, after every view is bound and any edit values are filled in.
        timePickerDialog.show();
    }

    /**
     * Accessors for views bound by the latest showTimePickerDialog call; they are null before the
     * first call.
     */
    private Button getStartTimeButton() {
        return startTimeButton;
    }

    private Button getEndTimeButton() {
        return endTimeButton;
    }

    private CheckBox getMondayCheckBox() {
        return mondayCheckBox;
    }

    private CheckBox getTuesdayCheckBox() {
        return tuesdayCheckBox;
    }

    private CheckBox getWednesdayCheckBox() {
        return wednesdayCheckBox;
    }

    private CheckBox getThursdayCheckBox() {
        return thursdayCheckBox;
    }

    private CheckBox getFridayCheckBox() {
        return fridayCheckBox;
    }

    private CheckBox getSaturdayCheckBox() {
        return saturdayCheckBox;
    }

    private CheckBox getSundayCheckBox() {
        return sundayCheckBox;
    }
}

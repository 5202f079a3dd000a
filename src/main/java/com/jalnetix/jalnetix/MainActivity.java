/*
 * Main screen of a transit app: it builds a collapsing header with a Ken Burns image view, a
 * six-tab ViewPager of MainListFragment pages and a navigation drawer that opens other activities
 * and dialogs. onCreate does the setup and then runs the start-up checks: a first-run change log
 * with a train database task, an optional store update check, a vibrate-permission prompt, image
 * no-media handling, notification channel registration and Firebase installation-id logging. The
 * options menu adds a numeric stop search that validates the number and opens PredictionsActivity.
 * Static accessors expose the activity's views to the anonymous callbacks, and the app bar layout
 * is held in a static field.
 */
package com.jalnetix.jalnetix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.installations.FirebaseInstallations;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.jalnetix.jalnetix.about.AboutActivity;
import com.jalnetix.jalnetix.bus.predictions.PredictionsActivity;
import com.jalnetix.jalnetix.database.CurrentRouteHandler;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.database.TrainDatabaseHandler;
import com.jalnetix.jalnetix.divvy.DivvyActivity;
import com.jalnetix.jalnetix.helpers.BackgroundTask;
import com.jalnetix.jalnetix.messaging.NotificationSubscriptionActivity;
import com.jalnetix.jalnetix.misc.ChangeLogHandler;
import com.jalnetix.jalnetix.misc.ImageHandler;
import com.jalnetix.jalnetix.misc.VersionHandler;
import com.jalnetix.jalnetix.misc.VersionResults;
import com.jalnetix.jalnetix.settings.SettingsActivity;
import com.jalnetix.jalnetix.train.routes.TrainRoutesActivity;
import com.jalnetix.jalnetix.ui.KenBurnsSupportView;
import com.jalnetix.jalnetix.ui.MainListFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and mirrored by static accessors that take the activity explicitly. The
 * anonymous listeners below reach views through these accessors instead of through outer-instance
 * fields.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Assigned in onCreate and used as the anchor view for every Snackbar shown from this
     * activity, through getMainLayout.
     */
    public CoordinatorLayout mainLayout;
    public CollapsingToolbarLayout collapsingToolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Stays null until the Runnable posted in onCreate builds it. That Runnable then hands it to
     * the ViewPager.
     */
    public MainUIAdapter mainUIAdapter;
    /**
     * After findViewById in onCreate, setImages is called on it once so the header starts its
     * image sequence.
     */
    public KenBurnsSupportView headerPicture;
    /**
     * Static, so every MainActivity instance shares it and the most recent onCreate decides which
     * layout setAppBarExpanded acts on.
     */
    public static AppBarLayout appBarLayout;

    public static CoordinatorLayout getMainLayout(MainActivity activity)
    {
        return activity.mainLayout;
    }

    /**
     * Needs onCreate to have assigned appBarLayout first; before that the field is null and this
     * call throws. The Boolean is unboxed, so a null argument also throws. The second argument
     * true makes the expand or collapse animate.
     */
    public static void setAppBarExpanded(Boolean expanded)
    {
        MainActivity.appBarLayout.setExpanded(expanded, true);
    }

    public static MainUIAdapter getMainUIAdapter(MainActivity activity)
    {
        return activity.mainUIAdapter;
    }

    /**
     * Stores the adapter on the given activity and returns that same adapter, so a caller can
     * assign and use it in one expression.
     */
    public static MainUIAdapter setMainUIAdapter(MainActivity activity, MainUIAdapter mainUIAdapter)
    {
        activity.mainUIAdapter = mainUIAdapter;
        return mainUIAdapter;
    }

    public static ViewPager getViewPager(MainActivity activity)
    {
        return activity.viewPager;
    }

    public static TabLayout getTabLayout(MainActivity activity)
    {
        return activity.tabLayout;
    }

    /**
     * Reads the window's current LayoutParams, sets or clears only the given bit mask and writes
     * the params back, so flags outside bits keep their values.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on)
    {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on)
        {
            // Bitwise OR sets every bit in the mask. For example, flags 0b0001 with bits 0b0100
            // gives 0b0101.
            winParams.flags |= bits;
        }
        else
        {
            // AND with the inverted mask clears only those bits. For example, flags 0b0101 with
            // bits 0b0100 gives 0b0001.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Builds a BackgroundTask with three hooks: doInBackground decides whether the store offers a
     * different version, and onPostExecute reads the updateAvailable flag it sets and shows the
     * upgrade dialog. The check runs only when DatabaseHandler says a new check is due.
     */
    public final void checkForUpdates()
    {
        BackgroundTask newTask = new BackgroundTask(MainActivity.this)
        {
            // Set when a newer app version than the installed one was found.
            public Boolean updateAvailable = false;

            @Override
            public void onPreExecute()
            {
                // Don't need to do anything here, there's nothing to prep before checking for an update.
            }

            @Override
            public void doInBackground()
            {
                try
                {
                    DatabaseHandler dbHandler = new DatabaseHandler(MainActivity.this);
                    // This gate keeps the remote version lookup from running on every launch. When
                    // it returns false nothing else happens and no timestamp is written.
                    if (dbHandler.checkNewAppVersion())
                    {
                        Log.d("checkForUpdates", "time to check new app version");
                        PackageManager manager = MainActivity.this.getPackageManager();
                        // The installed version name comes from the package manager's PackageInfo
                        // for this app's own package.
                        PackageInfo info = manager.getPackageInfo(MainActivity.this.getPackageName(), PackageManager.GET_META_DATA);

                        VersionHandler versionHandler = new VersionHandler(MainActivity.this);
                        VersionResults results = versionHandler.getVersionsXML();

                        String currentVersion = info.versionName;
                        String latestVersion = results.getAppVersion();
                        Log.d("checkForUpdates", "current: " + currentVersion + " | latest: " + latestVersion);
                        // The test is plain string inequality, not an ordering. Any difference
                        // sets the flag: "2.1" installed against "2.0" listed sets it just as
                        // "2.0" against "2.1" does.
                        if (!latestVersion.equals(currentVersion))
                        {
                            Log.d("checkForUpdates", "new app version available");
                            updateAvailable = true;
                        }

                        // The check timestamp is recorded only after the lookup and the comparison
                        // have finished, so an exception thrown above leaves it unchanged.
                        dbHandler.updateAppCheckTimestamp(false);
                    }
                }
                catch (Exception e)
                {
                    // Failures, such as a failed package lookup or version fetch, are only
                    // printed. The dialog then appears only if updateAvailable was already set
                    // before the failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute()
            {
                // If an update is available, offer to open the store listing.
                if (updateAvailable)
                {
                    // Yes opens the store listing for this package. No only shows a Snackbar and
                    // changes no stored state.
                    MaterialDialog alert = new MaterialDialog.Builder(MainActivity.this)
                            .title("New version of QuickTrack Chicago")
                            .content("A new version of QuickTrack Chicago is available on Google Play. Would you like to upgrade now?")
                            .positiveText("Yes")
                            .negativeText("No")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // The market: scheme is handled by an installed store app. If
                                    // no activity accepts it, ActivityNotFoundException is thrown
                                    // and the catch below opens the same listing as a web page
                                    // instead.
                                    final Uri marketUri = Uri.parse("market://details?id=com.jalnetix.jalnetix");
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                                    try
                                    {
                                        MainActivity.this.startActivity(goToMarket);
                                    }
                                    catch (ActivityNotFoundException activityNotFound)
                                    {
                                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.jalnetix.jalnetix")));
                                    }
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    // The Snackbar is anchored to mainLayout through the static
                                    // accessor and tinted with colorAccent.
                                    Snackbar.make(getMainLayout(MainActivity.this), "No problem, I'll remind you again in a few days if it doesn't auto-update.", Snackbar.LENGTH_LONG)
                                            .setBackgroundTint(ContextCompat.getColor(MainActivity.this.getApplicationContext(), R.color.colorAccent))
                                            .show();
                                }
                            })
                            .show();

                }
            }
        };
        // Calling execute starts the task. Nothing in this method waits for the result.
        newTask.execute();
    }

    /**
     * Shows one of two three-button prompts, chosen by whether the platform asks for a rationale
     * for VIBRATE. Allow requests a permission with request code 1. Remind Me only shows the
     * warning text and stores nothing, so the prompt can return on a later launch. Never Ask Again
     * asks for confirmation, and confirming stores false in a preference.
     */
    public final void showPermissionPrompt()
    {
        final String permissionReason = getResources().getString(R.string.vibrate_permission_reason);
        final String permissionWarning = getResources().getString(R.string.vibrate_permission_warning);

        // If we need to show a RationaleDialog we're going to show a prompt
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.VIBRATE))
        {
            // Rationale branch: every button in this dialog concerns the VIBRATE permission and
            // the pref_check_vibrate_permissions preference.
            new MaterialDialog.Builder(MainActivity.this)
                    .title("Vibrate Permission")
                    .content("You have not granted this app permission to vibrate your phone.\n\n" + permissionReason)
                    .positiveText("Allow Vibrate")
                    .iconRes(R.drawable.metradbalert)
                    .negativeText("Remind Me")
                    .neutralText("Never Ask Again")
                    .callback(new MaterialDialog.ButtonCallback() {
                        // No preference is written here, so pref_check_vibrate_permissions stays
                        // true and onCreate can call this prompt again on a later launch.
                        @Override
                        public void onNegative(MaterialDialog dialog)
                        {
                            // Explain what the permission is needed for when REMIND ME is clicked
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title("Vibrate Permission")
                                    .content(permissionWarning)
                                    .positiveText("I UNDERSTAND")
                                    .iconRes(R.drawable.ic_alert_red)
                                    .show();
                        }

                        // Opens a second dialog. Only its positive button writes the preference,
                        // so closing it any other way leaves the setting unchanged.
                        @Override
                        public void onNeutral(MaterialDialog dialog)
                        {
                            // Do something when NEVER button is clicked on the first prompt
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title("Vibrate Permission")
                                    .content(permissionWarning)
                                    .positiveText("I UNDERSTAND")
                                    .iconRes(R.drawable.ic_alert_red)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // Do something when UNDERSTAND button is clicked on the "are you sure" prompt
                                            SharedPreferences perm = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                            SharedPreferences.Editor permissionsEditor = perm.edit();
                                            // onCreate reads this key with a default of true.
                                            // Writing false keeps onCreate from calling
                                            // showPermissionPrompt on later launches.
                                            permissionsEditor.putBoolean("pref_check_vibrate_permissions", false);
                                            // apply writes the change to memory at once and to
                                            // disk asynchronously, with no result to check.
                                            permissionsEditor.apply();
                                        }
                                    })
                                    .show();
                        }

                        // Request code 1 is used here and for the storage request below, so a
                        // result handler could not tell the two requests apart by code alone.
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Request the VIBRATE permission
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.VIBRATE}, 1);
                        }
                    })
                    .show();
        }
        else
        {
            // Non-rationale branch: its title, request and stored key name external storage, while
            // its content still uses the vibrate reason and warning strings.
            new MaterialDialog.Builder(MainActivity.this)
                    .title("External Storage Permission")
                    .content(permissionReason)
                    .positiveText("Allow External Storage Access")
                    .iconRes(R.drawable.metradbalert)
                    .neutralText("Never Ask Again")
                    .negativeText("Remind Me")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog)
                        {
                            // Explain what the permission is needed for when REMIND ME is clicked
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title("External Storage Permission")
                                    .content(permissionWarning)
                                    .positiveText("I UNDERSTAND")
                                    .iconRes(R.drawable.ic_alert_red)
                                    .show();
                        }

                        // As in the other branch, only the confirming button inside the second
                        // dialog changes any stored setting.
                        @Override
                        public void onNeutral(MaterialDialog dialog)
                        {
                            // Do something when NEVER button is clicked on the first prompt
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title("External Storage Permission")
                                    .content(permissionWarning)
                                    .positiveText("I UNDERSTAND")
                                    .iconRes(R.drawable.ic_alert_red)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // Do something when UNDERSTAND button is clicked on the "are you sure" prompt
                                            SharedPreferences perm = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                            SharedPreferences.Editor permissionsEditor = perm.edit();
                                            // This branch writes pref_check_permissions rather
                                            // than the vibrate key. onCreate reads that key into
                                            // check_permissions.
                                            permissionsEditor.putBoolean("pref_check_permissions", false);
                                            permissionsEditor.apply();
                                        }
                                    })
                                    .show();
                        }

                        // Requests WRITE_EXTERNAL_STORAGE with request code 1, the same code as
                        // the vibrate request.
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Do something when ALLOW button is clicked on the permission request
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    })
                    .show();
        }
    }

    /**
     * Registers one default-importance notification channel with a fixed id, display name and
     * description.
     */
    public void initChannels(Context context)
    {
        // NotificationChannel exists only from API 26 (O). On older devices the method returns
        // before touching it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return;
        }
        String channelId = "QuickTrackDefault";
        CharSequence name = "GarteRix";
        String description = "Notification channel for QuickTrack Chicago";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // The id is fixed, so each launch registers the same channel again. For an existing id the
        // platform updates only its name and description and keeps the user's importance setting.
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);

        // Register the channel with the system
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // getSystemService(Class) is itself an API 23+ call. That requirement is met because of
        // the O check above.
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Public, void and taking a single View, the signature a layout's android:onClick attribute
     * requires. It opens TrainRoutesActivity.
     */
    public void onClickTrainRoutesBtn(View view)
    {
        startActivity(new Intent(getBaseContext(), TrainRoutesActivity.class));
    }

    /**
     * Setup order matters: the content view has to be inflated before any findViewById, and
     * mainLayout has to be set before any Snackbar or dialog callback uses it. The update check
     * and permission prompt run last, after the pager, header and drawer exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_new);
        // Setup Toolbar
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        // If the layout has no toolbar, the support action bar is not set, and the drawer below is
        // built with a null toolbar.
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            // The title is blanked here and again with setTitle near the end of onCreate. The
            // collapsing toolbar's own title is disabled below.
            getSupportActionBar().setTitle("");
        }
        mainLayout = this.findViewById(R.id.main_layout); // For Snackbar opening.

        // FLAG_LAYOUT_NO_LIMITS lets window content lay out beyond the screen bounds, under the
        // system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        tabLayout = this.findViewById(R.id.tabs);
        viewPager = this.findViewById(R.id.pager);
        // Fills the static appBarLayout that setAppBarExpanded relies on.
        appBarLayout = this.findViewById(R.id.appBar);

        // Init the collapsing toolbar
        collapsingToolbar = this.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitleEnabled(false);

        // Init tasks to load page elements
        Bundle extras = getIntent().getExtras();
        // Launch extras are optional. When the intent has none, no alert is considered.
        if (extras != null)
        {
            // An alert dialog is shown only when the DISPLAY_METRA_ALERT extra is true. A missing
            // title or message falls back to the text "Error".
            Boolean showAlert = extras.getBoolean("DISPLAY_METRA_ALERT", false);
            if (showAlert)
            {
                String title = extras.getString("METRA_ALERT_TITLE", "Error");
                String content = extras.getString("METRA_ALERT_MESSAGE", "Error");
                MaterialDialog alert = new MaterialDialog.Builder(this)
                        .title(title)
                        .iconRes(R.mipmap.ic_info)
                        .content(content)
                        .positiveText("OK")
                        .show();
            }
        }

        // onCreate already runs on the UI thread, and runOnUiThread runs the action at once when
        // called from that thread, so the pager is built inline, before the header and drawer.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                mainUIAdapter = new MainUIAdapter(getSupportFragmentManager());
                // Each page is a MainListFragment built with an index from 0 to 5, and tab order
                // follows the order of the addFragment calls. The adapter reports one page per
                // title, so six tabs.
                getMainUIAdapter(MainActivity.this).addFragment(MainListFragment.newInstance(0), "Favorites");
                getMainUIAdapter(MainActivity.this).addFragment(MainListFragment.newInstance(1), "CTA Bus");
                getMainUIAdapter(MainActivity.this).addFragment(MainListFragment.newInstance(2), "CTA Train");
                getMainUIAdapter(MainActivity.this).addFragment(MainListFragment.newInstance(3), "Metra");
                getMainUIAdapter(MainActivity.this).addFragment(MainListFragment.newInstance(4), "Pace");
                getMainUIAdapter(MainActivity.this).addFragment(MainListFragment.newInstance(5), "Recent");
                // The adapter must hold all six fragments before it is attached, because the pager
                // asks it for getCount and the pages when it is attached.
                getViewPager(MainActivity.this).setAdapter(getMainUIAdapter(MainActivity.this));
                // setupWithViewPager creates the tabs from the adapter's page titles and makes a
                // tab tap switch the page.
                getTabLayout(MainActivity.this).setupWithViewPager(getViewPager(MainActivity.this));

                // This listener moves the tab indicator while the pager is swiped.
                getViewPager(MainActivity.this).addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(getTabLayout(MainActivity.this)));
            }
        });
        // Ken Burns Images
        headerPicture = findViewById(R.id.header_picture);
        headerPicture.setImages();

        // Build Navigation Drawer
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withSelectionListEnabled(false)
                .addProfiles(
                        new ProfileDrawerItem().withName("QuickTrack Chicago").withIcon(ContextCompat.getDrawable(this, R.drawable.quickcta_logo))
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener()
                {
                    @Override
                    public boolean onProfileChanged(View view, IProfile iProfile, boolean current)
                    {
                        return false;
                    }
                })
                .build();
        // Drawer items are added in order: Divvy, divider, Settings, Notifications, What's New?,
        // Feedback & Support, Rate and About. The click handler below matches them by position.
        Drawer result = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(headerResult)
                .withToolbar(toolbar)
                .withFullscreen(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("View Divvy Station Map").withIcon(new IconDrawable(this, FontAwesomeIcons.fa_bicycle).colorRes(R.color.md_theme_light_secondary)),
                        new DividerDrawerItem(),
                        new SecondaryDrawerItem().withName("Settings").withIcon(new IconDrawable(this, FontAwesomeIcons.fa_cogs).colorRes(R.color.md_theme_light_secondary)),
                        new SecondaryDrawerItem().withName("Notifications").withIcon(new IconDrawable(this, FontAwesomeIcons.fa_envelope_o).colorRes(R.color.md_theme_light_secondary)),
                        new SecondaryDrawerItem().withName("What's New?").withIcon(new IconDrawable(this, FontAwesomeIcons.fa_history).colorRes(R.color.md_theme_light_secondary)),
                        new SecondaryDrawerItem().withName("Feedback & Support").withIcon(new IconDrawable(this, FontAwesomeIcons.fa_comment_o).colorRes(R.color.md_theme_light_secondary)),
                        new SecondaryDrawerItem().withName("Rate QuickTrack Chicago").withIcon(new IconDrawable(this, FontAwesomeIcons.fa_star_o).colorRes(R.color.md_theme_light_secondary)),
                        new SecondaryDrawerItem().withName("About").withIcon(new IconDrawable(this, FontAwesomeIcons.fa_question_circle).colorRes(R.color.md_theme_light_secondary))
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem)
                    {
                        // Positions start at 1 for the first added item, so 1 is the Divvy map, 2
                        // is the divider with no branch, 3 Settings, 4 Notifications, 5 What's
                        // New?, 6 Feedback, 7 Rate and 8 About. Adding or reordering items shifts
                        // every number here.
                        if (position == 8)
                        {
                            Intent launchAbout = new Intent(getBaseContext(), AboutActivity.class);
                            startActivity(launchAbout);
                        }
                        else if (position == 1)
                        {
                            Intent launchDivvy = new Intent(getBaseContext(), DivvyActivity.class);
                            startActivity(launchDivvy);
                        }
                        else if (position == 5)
                        {
                            // Shows the same changelog layout as the first-run dialog in onCreate,
                            // but closing it records nothing in preferences.
                            AlertDialog.Builder changeLogAlert = new AlertDialog.Builder(MainActivity.this);
                            changeLogAlert.setView(getLayoutInflater().inflate(R.layout.view_changelog, null));
                            changeLogAlert.setNegativeButton("OK",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            // Nothing to do, the dialog just closes
                                        }
                                    });
                            changeLogAlert.create().show();
                        }
                        else if (position == 3)
                        {
                            Intent settingsActivity = new Intent(getBaseContext(), SettingsActivity.class);
                            startActivity(settingsActivity);
                        }
                        else if (position == 4)
                        {
                            Intent notificationsActivity = new Intent(getBaseContext(), NotificationSubscriptionActivity.class);
                            startActivity(notificationsActivity);
                        }
                        else if (position == 7)
                        {
                            // The dialog is built first and shown with an explicit show call. Its
                            // buttons follow the same store-or-web fallback and accent Snackbar
                            // pattern as checkForUpdates.
                            MaterialDialog alert = new MaterialDialog.Builder(MainActivity.this).
                                    title("Rate QuickTrack Chicago ").
                                    content("Thank you for considering reviewing my app. I work on this " +
                                            "for fun on my spare time and I publish it for free with no ads or hidden premium" +
                                            " features so I really appreciate your feedback.\n\n" +
                                            "Before you leave me a 1-star review, please remember if my app says your bus/" +
                                            "train will arrive in 5 minutes and it doesn't show up, that is the CTA, Metra or Pace" +
                                            " providing my app inaccurate data.\n\n" +
                                            "I understand the frustration of standing out in the rain or the " +
                                            "blistering winter cold waiting for that bus or train that never comes, " +
                                            "I've dealt with it many times over the years. I'm providing you the " +
                                            "most accurate data as provided by the CTA/Metra/Pace which sometimes " +
                                            "isn't accurate at all and unfortunately I have no way of verifying.\n\n" +
                                            "Please consider this before you give me that 1-star review. Always " +
                                            "feel free to contact me with any questions or issues.").
                                    positiveText("Ok, Rate QuickTrack Chicago").
                                    negativeText("Nevermind").
                                    callback(new MaterialDialog.ButtonCallback()
                                    {
                                        @Override
                                        public void onPositive(MaterialDialog dialog)
                                        {
                                            final Uri marketUri = Uri.parse("market://details?id=com.jalnetix.jalnetix");
                                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                                            try
                                            {
                                                MainActivity.this.startActivity(goToMarket);
                                            }
                                            catch (ActivityNotFoundException activityNotFound)
                                            {
                                                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id=com.jalnetix.jalnetix")));
                                            }
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog)
                                        {
                                            Snackbar.make(getMainLayout(MainActivity.this), "Maybe you'll reconsider in the future :)", Snackbar.LENGTH_LONG)
                                                    .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                                                    .show();
                                        }
                                    }).
                                    build();
                            alert.show();
                        }
                        else if (position == 6)
                        {
                            // The order of the entries matters: the switch below uses the selected
                            // index, 0 to 3, to choose the action.
                            final String[] options = new String[]{"Submit Help Ticket via Email", "Submit Help Ticket via Help Portal", "Like our Facebook page", "Want to help out? Join the beta!"};
                            MaterialDialog alert = new MaterialDialog.Builder(MainActivity.this)
                                    .title("Feedback & Support Options")
                                    .items(options)
                                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice()
                                    {
                                        @Override
                                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text)
                                        {
                                            // which is the index of the chosen entry in options.
                                            // An index outside 0 to 3 matches no case and does
                                            // nothing.
                                            switch (which)
                                            {
                                                case 0: // Help ticket via email
                                                    Intent feedbackEmail = new Intent(android.content.Intent.ACTION_VIEW);
                                                    try
                                                    {
                                                        String versionName = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), PackageManager.GET_META_DATA).versionName;
                                                        String osReleaseName = Build.VERSION.RELEASE;
                                                        int osSdkLevel = Build.VERSION.SDK_INT;
                                                        String model = Build.MODEL;
                                                        String product = Build.PRODUCT;
                                                        String device = Build.DEVICE;
                                                        // %0D%0A is the URL-encoded CR LF pair, so each
                                                        // field of this body starts a new line in the mail
                                                        // draft. It carries the app version name, OS
                                                        // release, SDK level, device, model and product.
                                                        String mailBody = "App Version: " + versionName + "%0D%0A * OS: " + osReleaseName + "%0D%0A * SDK: " + osSdkLevel + "%0D%0A * Device: " + device + "%0D%0A * Model/Product: " + model + " (" + product + ")%0D%0A" + "--------------------%0D%0A%0D%0A";
                                                        // The mailto URI carries the subject and the
                                                        // prebuilt body as query parameters. The catch below
                                                        // also covers a failed package lookup or a device
                                                        // with no mail handler.
                                                        String data = "mailto:help@support.example?subject=QuickTrack Chicago Support Request&body=" + mailBody;
                                                        feedbackEmail.setData(Uri.parse(data));
                                                        MainActivity.this.startActivity(feedbackEmail);
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                                case 1: // Help portal
                                                    // Unlike the two mail cases, the web-link cases are
                                                    // not wrapped in try/catch, so a missing browser
                                                    // throws ActivityNotFoundException.
                                                    Intent newFeedbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/portal/tickets"));
                                                    MainActivity.this.startActivity(newFeedbackIntent);
                                                    break;
                                                case 2: // Facebook page
                                                    Intent openFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampletransitpage"));
                                                    MainActivity.this.startActivity(openFacebook);
                                                    break;
                                                case 3: // Join the beta via email
                                                    Intent betaEmailIntent = new Intent(android.content.Intent.ACTION_VIEW);
                                                    try
                                                    {
                                                        String versionName = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), PackageManager.GET_META_DATA).versionName;
                                                        String osReleaseName = Build.VERSION.RELEASE;
                                                        int osSdkLevel = Build.VERSION.SDK_INT;
                                                        String model = Build.MODEL;
                                                        String product = Build.PRODUCT;
                                                        String device = Build.DEVICE;

                                                        String mailBody = "App Version: " + versionName + "%0D%0A * OS: " + osReleaseName + "%0D%0A * SDK: " + osSdkLevel + "%0D%0A * Device: " + device + "%0D%0A * Model/Product: " + model + " (" + product + ")%0D%0A" + "--------------------%0D%0A%0D%0A";
                                                        String data = "mailto:beta@mail.example?subject=QuickTrack Chicago - Join Beta&body=" + mailBody;
                                                        betaEmailIntent.setData(Uri.parse(data));
                                                        MainActivity.this.startActivity(betaEmailIntent);
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                            }
                                            // Returning true from the single-choice callback
                                            // accepts the selection.
                                            return true;
                                        }
                                    })
                                    .positiveText("Contact")
                                    .show();
                        }
                        // Every branch returns false, leaving the click unconsumed so the drawer
                        // continues with its default handling.
                        return false;
                    }
                })
                .build();
        // changeLog is used inside the anonymous listeners below, so it has to remain effectively
        // final.
        ChangeLogHandler changeLog = new ChangeLogHandler(this); // Checks for first run of this version
        if (changeLog.firstRun())
        {
            // Runs only on the first launch of a version: it opens the train database for writing
            // and then closes it. Any error is swallowed, so the changelog dialog below is shown
            // whatever happens.
            BackgroundTask clearCache = new BackgroundTask(MainActivity.this)
            {
                @Override
                public void onPreExecute()
                {
                    // Nothing to do here
                }

                @Override
                public void doInBackground()
                {
                    try
                    {
                        TrainDatabaseHandler trainDB = new TrainDatabaseHandler(MainActivity.this);
                        trainDB.openWriteableThenClose();
                    }
                    catch (Exception e)
                    {
                        // Don't care if error
                    }
                }

                @Override
                public void onPostExecute()
                {
                    // Nothing to do here
                }
            };
            clearCache.execute();

            // Both the OK button and the dismiss listener record the version, so whichever way the
            // dialog closes, the changelog is not shown again for this version.
            AlertDialog.Builder changeLogAlert = new AlertDialog.Builder(this);
            changeLogAlert.setView(getLayoutInflater().inflate(R.layout.view_changelog, null));
            changeLogAlert.setNegativeButton("OK",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            changeLog.updateVersionInPreferences();
                        }
                    });
            changeLogAlert.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    changeLog.updateVersionInPreferences();
                }
            });
            changeLogAlert.create().show();
        }

        this.setTitle("");

        // Check if we need to check for an app update or not
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // Each of these preferences defaults to true when the key has never been written.
        Boolean check_updates = settings.getBoolean("pref_app_update_check", true);
        // The images step runs only when pref_hide_images is true, so setNoMediaFlag is only ever
        // called with true from here.
        Boolean check_images = settings.getBoolean("pref_hide_images", true);
        Boolean check_permissions = settings.getBoolean("pref_check_permissions", true);
        Boolean check_vibrate_permissions = settings.getBoolean("pref_check_vibrate_permissions", true);
        if (check_updates)
        {
            checkForUpdates();
        }
        // The prompt appears only when the user has not opted out through Never Ask Again and
        // VIBRATE is not currently granted.
        if (check_vibrate_permissions && !hasVibratePermission())
        {
            showPermissionPrompt();
        }
        if (check_images)
        {
            ImageHandler images = new ImageHandler(this);
            images.setNoMediaFlag(check_images);
        }
        // Channel registration runs on every creation. initChannels returns early below API 26.
        initChannels(this);

        // The listener is activity-scoped, so the Tasks API removes it when the activity stops and
        // a late result is not delivered to a stopped screen.
        FirebaseInstallations.getInstance().getId().addOnSuccessListener(this, new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String id) {
                Log.d("FirebaseID", id);
            }
        });
    }

    /**
     * Expects R.menu.main to contain action_cta_search with a SearchView as its action view.
     * Otherwise the cast or the following calls fail.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_cta_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Setting the queryHint to be single number
        searchView.setQueryHint("Enter a CTA stop number");
        // The numeric input type limits the keyboard, but the parse below still handles any text
        // that is not a number.
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // 33000 is the fallback for input that does not parse or is below 1. Because it is
                // above 32000, such input ends in the "way off" Snackbar, not a lookup.
                Integer stopNumber = 33000;
                try
                {
                    stopNumber = Integer.parseInt(query);
                }
                catch (Exception e)
                {
                    // Not a number; the default stop number is used instead.
                }
                // Zero and negative numbers are treated the same as text that does not parse.
                if (stopNumber < 1)
                {
                    stopNumber = 33000;
                }
                // Checked before the upper bound because 30000 to 30375 also lies inside the
                // otherwise valid range. For example, 30100 gets the trains message, 31000 opens
                // predictions and 40000 gets the "way off" message.
                if (stopNumber >= 30000 && stopNumber <= 30375)
                { // User is looking up 30k stop IDs which are the CTA Train IDs. Let's explain we don't support searching by this ID
                    Snackbar.make(getMainLayout(MainActivity.this), "CTA Trains not supported at this time", Snackbar.LENGTH_LONG)
                            .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                            .show();
                }
                else if (stopNumber > 32000)
                {
                    Snackbar.make(getMainLayout(MainActivity.this), "Look up and check the CTA sign again, you're way off on that stop number.", Snackbar.LENGTH_LONG)
                            .setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                            .show();
                }
                else
                {
                    // The raw query string is passed on, not the parsed number, so input such as
                    // "0042" reaches PredictionsActivity with its leading zeros.
                    Intent search_intent = new Intent(MainActivity.this.getBaseContext(), PredictionsActivity.class);
                    search_intent.putExtra("STOP_ID", query);
                    search_intent.putExtra("TYPE", "QUICKACCESS");
                    // The stop id is saved through CurrentRouteHandler in the private
                    // "JalneTix.cr.pref" preferences file, separate from the default preferences
                    // used in onCreate.
                    SharedPreferences pref = MainActivity.this.getSharedPreferences("JalneTix.cr.pref", MODE_PRIVATE);
                    CurrentRouteHandler current = new CurrentRouteHandler(pref);
                    // Stored before the activity starts, in the "JalneTix.cr.pref" file.
                    current.setStopId(query);
                    MainActivity.this.startActivity(search_intent);
                }
                // Returning false leaves the default submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // nothing to do here
                return false;
            }
        });

        // The superclass result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true only when checkSelfPermission reports VIBRATE as granted. Any other result
     * returns false.
     */
    public final boolean hasVibratePermission()
    {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.VIBRATE)
                == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Wrapping the base context with ViewPump makes its inflation interceptors apply to every view
     * this activity inflates. It has to happen here, before any inflation.
     */
    @Override
    public void attachBaseContext(Context context)
    {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Only delegates to the superclass. The activity has no start or stop work of its own.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Pager adapter backed by two parallel lists, one of fragments and one of titles, with
     * matching indices. Being an inner class, each instance holds a reference to its enclosing
     * MainActivity.
     */
    public class MainUIAdapter extends FragmentPagerAdapter
    {
        /**
         * Both lists are filled only through addFragment, which keeps their sizes equal.
         */
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> fragmentTitles = new ArrayList<>();

        public MainUIAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Appends to both lists together. Calls must come before the adapter is attached, since
         * the pager reads getCount at that point.
         */
        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the stored instance itself. An index outside 0 to getCount minus 1 throws
            // IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            // Counts the titles. Because addFragment grows both lists together, this equals the
            // number of fragments.
            return fragmentTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return fragmentTitles.get(position);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE reports every item as no longer present, so after notifyDataSetChanged
            // the pager removes and re-creates all its pages.
            return POSITION_NONE;
        }
    }
}

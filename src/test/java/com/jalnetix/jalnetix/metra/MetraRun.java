package com.jalnetix.jalnetix.metra;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnetix.jalnetix.MainActivity;
import com.mikepenz.materialdrawer.Drawer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a rider does on the Metra screens, as steps the Metra tests share. */
final class MetraRun {

    private MetraRun() {
    }

    /**
     * The host's part for each test: the stand-in server, and no snackbar of an earlier test left
     * showing in Material's process-wide queue (its timeout died with that test's looper).
     */
    static void host() throws Exception {
        Host.start();
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Lets the app's background threads and posted work run until the condition holds (20 s at most). */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        until(what, 20, done);
    }

    static void until(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** Starts the app, opens a tab and returns its list once it shows the given adapter. */
    static RecyclerView tab(int position, Class<?> adapter) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.viewPager.setCurrentItem(position, false);
        until("tab " + position, () -> recycler(main.getWindow().getDecorView(), adapter) != null);
        return recycler(main.getWindow().getDecorView(), adapter);
    }

    /** Taps the first row of a list that shows the given text: the intent it sends. */
    static Intent tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (texts(row).contains(text)) {
                row.performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The laid-out view of a list's row. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The intent a Metra favorite (or recent) sends to MetraActivity. */
    static Intent pair(String line, String ids, String names) {
        return new Intent(RuntimeEnvironment.getApplication(), MetraActivity.class).putExtra("METRA_LINE", line)
                .putExtra("METRA_STATION_IDS", ids).putExtra("METRA_STATION_NAMES", names);
    }

    /** Opens MetraActivity and waits for the trains and their live data. */
    static MetraActivity open(Intent intent) throws InterruptedException {
        MetraActivity metra = Robolectric.buildActivity(MetraActivity.class, intent).setup().get();
        loaded(metra);
        return metra;
    }

    static void loaded(MetraActivity metra) throws InterruptedException {
        until("trains and positions", () -> metra.trainAdapter != null && !metra.refreshButton.isProgressBackgroundShown());
    }

    /** Google Maps is on the device (the map entries check for it). */
    static void mapsInstalled() {
        android.content.pm.PackageInfo maps = new android.content.pm.PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new android.content.pm.ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
    }

    /** Picks a date in the screen's date picker (drawer "Change Schedule Date"). */
    static void chooseDate(MetraActivity metra, org.joda.time.LocalDate date) {
        drawer(metra.navDrawer, 5);
        metra.getFragmentManager().executePendingTransactions();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog)
                metra.getFragmentManager().findFragmentByTag("MetraDatePickerDialog");
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The coming Saturday after today. */
    static org.joda.time.LocalDate saturday() {
        org.joda.time.LocalDate day = org.joda.time.LocalDate.now().plusDays(1);
        return day.getDayOfWeek() <= 6 ? day.withDayOfWeek(6) : day.plusDays(6);
    }

    /** Taps an entry of the list dialog shown last. */
    static MaterialDialog pick(String item) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        int which = dialog.getItems().indexOf(item);
        assertTrue(item + " in " + dialog.getItems(), which >= 0);
        android.support.v7.widget.RecyclerView list = dialog.getRecyclerView();
        list.scrollToPosition(which);
        layout(list);
        list.findViewHolderForAdapterPosition(which).itemView.performClick();
        return dialog;
    }

    /** Taps the row at a position of a screen's navigation drawer (0 is its header). */
    static void drawer(Drawer drawer, int position) {
        drawer.setSelectionAtPosition(position, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits (a snackbar queues behind the one showing until that times out) for a snackbar with the
     * text, then until it has gone: Material holds a queued snackbar only weakly, so one that the next
     * step shows while this one still shows could be collected before its turn.
     */
    static void snackbar(View root, String expected) {
        String shown = null;
        for (int i = 0; i < 40 && !expected.equals(shown); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView text = last(root.getRootView(), com.google.android.material.R.id.snackbar_text);
            shown = text == null ? null : text.getText().toString();
        }
        assertEquals(expected, shown);
        for (int i = 0; i < 40 && last(root.getRootView(), com.google.android.material.R.id.snackbar_text) != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static TextView last(View view, int id) {
        TextView found = view.getId() == id ? (TextView) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView child = last(((ViewGroup) view).getChildAt(i), id);
            found = child != null ? child : found;
        }
        return found;
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static RecyclerView recycler(View view, Class<?> adapter) {
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a view shows, each followed by "|". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}

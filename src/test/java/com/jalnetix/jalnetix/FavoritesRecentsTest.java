/*
 * Robolectric tests of MainActivity's Favorites tab (index 0) and Recent tab (index 5). Each test
 * writes rows straight through DatabaseHandler, calls start to wait for the Favorites list to
 * fill, and then drives the RecyclerView through Ui helpers. The tests compare three things: the
 * static FavoritesAdapter.getFavorites list, the stored rows, and the intent a tapped row starts.
 * Order is checked three ways: a saved order, a long-press drag, and newest-first recents. The
 * menu and rename helpers reach a row's actions through its popup menu and the Rename prompt.
 */
package com.jalnetix.jalnetix;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.jalnetix.jalnetix.bus.predictions.PredictionsActivity;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.metra.MetraActivity;
import com.jalnetix.jalnetix.misc.FavoriteResults;
import com.jalnetix.jalnetix.pace.stoptimes.PaceStopTimesActivity;
import com.jalnetix.jalnetix.train.arrivals.TrainArrivalsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the Favorites and Recent tabs, seeded in the formats the lookup screens write. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FavoritesRecentsTest {

    /**
     * A new handler on the application context is created in host() before each test, and the
     * tests read back through it what the activity wrote.
     */
    private DatabaseHandler db;

    @Before
    public void host() throws Exception {
        Host.start();
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    // One lookup of each kind, as PredictionsActivity, TrainArrivalsActivity, MetraActivity and
    // PaceStopTimesActivity store them.
    private void seed(boolean favorites) {
        // Each row holds the eight addFavorite or addRecent arguments in order. For example,
        // PACE10408 with route 208,57 and direction Eastbound,3 opens Pace stop times with STOP_ID
        // 10408, ROUTE_ID 57 and ROUTE_DIR_ID 3.
        String[][] rows = {
                {"1802", "Clark & Madison", "22", "Clark", "Northbound", "#336633", "41.8819", "-87.63117"},
                {"30173", "Howard (Terminal arrival)", "T0", "Howard", "N", "#C60C30", "", ""},
                {"OTC:KENOSHA", "Ogilvie:Kenosha", "UP-N", "Union Pacific North", "", "", "", ""},
                {"PACE10408", "Woodfield Mall", "208,57", "Golf Road", "Eastbound,3", "#0055A5", "", ""}};
        for (String[] r : rows) {
            if (favorites) {
                db.addFavorite(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
            } else {
                db.addRecent(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
            }
        }
    }

    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait needs only one child in the Favorites list, and the empty placeholder row
        // counts. Tests with no favorites stored therefore also return from here.
        Ui.waitFor(() -> Ui.tabList(activity, 0) != null && Ui.tabList(activity, 0).getChildCount() > 0);
        return activity;
    }

    /**
     * Reads the adapter's static list, so the result matches what the Favorites tab holds,
     * including the placeholder entry whose stop id is -2.
     */
    private static List<String> stopIds() {
        List<String> ids = new ArrayList<>();
        for (Object f : FavoritesAdapter.getFavorites()) {
            ids.add(((FavoriteResults) f).getStopId());
        }
        return ids;
    }

    @Test
    public void favoritesListInTheirOrderAndEachKindOpensItsScreen() throws Exception {
        seed(true);
        ArrayList<FavoriteResults> order = db.getFavorites();
        // Moves the fourth favorite, PACE10408, to the front before saving, so the tab must follow
        // the saved order rather than the order of insertion.
        order.add(0, order.remove(3));
        db.saveFavoritesOrder(order);

        MainActivity activity = start();
        RecyclerView list = Ui.tabList(activity, 0);
        assertEquals(List.of("PACE10408", "1802", "30173", "OTC:KENOSHA"), stopIds());

        Intent pace = Ui.tapRow(activity, list, 0);
        assertEquals(PaceStopTimesActivity.class.getName(), pace.getComponent().getClassName());
        // The Pace fields are split: PACE10408 gives STOP_ID 10408, route 208,57 gives ROUTE_ID
        // 57, and Eastbound,3 gives ROUTE_DIR_ID 3.
        assertEquals("10408", pace.getStringExtra("STOP_ID"));
        assertEquals("57", pace.getStringExtra("ROUTE_ID"));
        assertEquals("3", pace.getStringExtra("ROUTE_DIR_ID"));

        Intent bus = Ui.tapRow(activity, list, 1);
        assertEquals(PredictionsActivity.class.getName(), bus.getComponent().getClassName());
        assertEquals("1802", bus.getStringExtra("STOP_ID"));
        assertEquals("22", bus.getStringExtra("ROUTE_NUM"));
        // A plain bus favorite opens predictions without any TYPE extra.
        assertNull(bus.getStringExtra("TYPE"));

        Intent train = Ui.tapRow(activity, list, 2);
        assertEquals(TrainArrivalsActivity.class.getName(), train.getComponent().getClassName());
        // PARENT_STOP_ID is not one of the seeded fields, yet it must arrive set for stop 30173,
        // and route T0 gives LINE_COLOR 0.
        assertEquals("40900", train.getStringExtra("PARENT_STOP_ID"));
        assertEquals("30173", train.getStringExtra("STOP_ID"));
        assertEquals("0", train.getStringExtra("LINE_COLOR"));

        Intent metra = Ui.tapRow(activity, list, 3);
        assertEquals(MetraActivity.class.getName(), metra.getComponent().getClassName());
        // The Metra line extra joins the route field and the route-name field with a comma.
        assertEquals("UP-N,Union Pacific North", metra.getStringExtra("METRA_LINE"));
        assertEquals("OTC:KENOSHA", metra.getStringExtra("METRA_STATION_IDS"));
    }

    @Test
    public void swipingTheLastFavoriteAwayLeavesTheNoFavoritesRow() throws Exception {
        db.addFavorite("1802", "Clark & Madison", "22", "Clark", "Northbound", "#336633", "41.8819", "-87.63117");
        MainActivity activity = start();
        RecyclerView list = Ui.tabList(activity, 0);

        // The touch starts on row 0, moves 80% of the list width sideways and has no hold, so it
        // acts as a swipe. The confirmation it raises names the row's fourth field, Clark.
        Ui.touch(list, 0, list.getWidth() * 0.8f, 0, 0);
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to remove Clark?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(500);

        assertTrue(db.getFavorites().isEmpty());
        // Once the last favorite is gone, the adapter holds only the placeholder, whose stop id is
        // -2.
        assertEquals(List.of("-2"), stopIds());
        assertEquals("Currently no favorites", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.fav_stop_name)).getText().toString());
        // the placeholder opens nothing, nor can it be swiped away
        assertNull(Ui.tapRow(activity, list, 0));
        // A second swipe on the placeholder raises no new dialog, so the latest dialog is still
        // the earlier confirmation.
        Ui.touch(list, 0, list.getWidth() * 0.8f, 0, 0);
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rowMenuRenamesAndRemoves() throws Exception {
        db.addFavorite("1802", "Clark & Madison", "22", "Clark", "Northbound", "#336633", "41.8819", "-87.63117");
        db.addFavorite("30173", "Howard (Terminal arrival)", "T0", "Howard", "N", "#C60C30", "", "");
        MainActivity activity = start();
        RecyclerView list = Ui.tabList(activity, 0);

        // The custom name is saved on the favorite and replaces the route name shown in the row.
        rename(activity, list, 0, "To work");
        assertEquals("To work", db.getFavorites().get(0).getCustom());
        assertEquals("To work", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.fav_route_name)).getText().toString());

        // Removing through the menu confirms with a MaterialDialog, whereas a swipe confirms with
        // a framework AlertDialog.
        menu(activity, list, 1, "Remove");
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove Favorite", confirm.getTitleView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Ui.idle(500);
        assertEquals(1, db.getFavorites().size());
        assertEquals(List.of("1802"), stopIds());
    }

    @Test
    public void favoritesSharingAStopAreRenamedAndRemovedOneByOne() throws Exception {
        db.addFavorite("1802", "Clark & Madison", "22", "Clark", "Northbound", "#336633", "41.8819", "-87.63117");
        db.addFavorite("1802", "Clark & Madison", "36", "Broadway", "Northbound", "#336633", "41.8819", "-87.63117");
        for (String route : new String[] {"208,57", "270,82", "290,91"}) {
            db.addFavorite("PACE10408", "Woodfield Mall", route, "Golf Road", "Eastbound,3", "#0055A5", "", "");
        }
        MainActivity activity = start();
        RecyclerView list = Ui.tabList(activity, 0);

        rename(activity, list, 0, "To work");
        assertEquals("To work", db.getFavorites().get(0).getCustom());
        // Renaming the first of the two favorites at stop 1802 sets a custom name on that one
        // alone.
        assertNull(db.getFavorites().get(1).getCustom());

        // one Pace route removed through the row's menu, one by a swipe
        menu(activity, list, 2, "Remove");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Row 2 held the 208,57 favorite, so after its removal 270,82 moves up to row 2 and is the
        // one swiped away next, leaving 290,91.
        Ui.idle(500);
        Ui.touch(list, 2, list.getWidth() * 0.8f, 0, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(500);
        List<String> stored = new ArrayList<>();
        for (FavoriteResults f : db.getFavorites()) {
            stored.add(f.getStopId() + " " + f.getRouteNum());
        }
        assertEquals(List.of("1802 22", "1802 36", "PACE10408 290,91"), stored);
    }

    @Test
    public void twelveFavoritesTwoAtOneStopListInTheOrderSaved() throws Exception {
        // Stops 1801 to 1811 each get route 22, and 1801 then gets route 36 as well, giving twelve
        // favorites with two at one stop.
        for (int i = 1; i <= 11; i++) {
            db.addFavorite(String.valueOf(1800 + i), "Stop " + i, "22", "Clark", "Northbound", "#336633", "", "");
        }
        db.addFavorite("1801", "Stop 1", "36", "Broadway", "Northbound", "#336633", "", "");
        ArrayList<FavoriteResults> order = db.getFavorites();
        // Moves the second stored favorite to the front; the tab must list stop ids exactly in the
        // saved order.
        order.add(0, order.remove(1));
        db.saveFavoritesOrder(order);

        start();
        List<String> saved = new ArrayList<>();
        for (FavoriteResults f : order) {
            saved.add(f.getStopId());
        }
        assertEquals(saved, stopIds());
    }

    @Test
    public void favoriteKeptOnDatabaseVersion12ListsAfterTheUpgrade() throws Exception {
        db.addFavorite("1802", "Clark & Madison", "22", "Clark", "Northbound", "#336633", "41.8819", "-87.63117");
        // version 12 had no notification tables, Divvy home, Metra check or custom names yet
        SQLiteDatabase old = db.getWritableDatabase();
        old.execSQL("DROP TABLE notifications_metra");
        old.execSQL("DROP TABLE notification_schedules");
        old.execSQL("DROP TABLE notification_subscriptions");
        old.execSQL("DELETE FROM options WHERE option IN ('divvy_home', 'metra_check')");
        old.execSQL("ALTER TABLE favorites DROP COLUMN custom");
        old.setVersion(12);
        old.close();

        // After the upgrade the favorite must still list, the default Divvy home must be back, and
        // there must be no notification subscriptions.
        start();
        assertEquals(List.of("1802"), stopIds());
        assertEquals("41.8677904,-88.0432747", db.getDivvyHome());
        assertTrue(db.getNotificationSubscriptions().isEmpty());
    }

    /** Renames the row's favorite through its menu's Rename prompt. */
    private static void rename(MainActivity activity, RecyclerView list, int row, String name) {
        // The prompt is an androidx AlertDialog; its EditText gets the name before the positive
        // button saves it.
        menu(activity, list, row, "Rename");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(500);
    }

    /**
     * Opens the row's overflow menu and clicks every popup entry whose text equals item. The list
     * is looked up by android.R.id.list first, and if that finds nothing, by taking the first
     * ListView in the popup's content. A label that matches no entry clicks nothing.
     */
    private static void menu(MainActivity activity, RecyclerView list, int row, String item) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.fav_menu).performClick();
        Ui.idle(500);
        ListView items = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(android.R.id.list);
        if (items == null) {
            items = MainActivityTest.find(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        }
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                items.performItemClick(null, i, i);
            }
        }
        Ui.idle(500);
    }

    @Test
    public void longPressDragReordersAndTheOrderIsKept() throws Exception {
        seed(true);
        MainActivity activity = start();
        RecyclerView list = Ui.tabList(activity, 0);
        assertEquals(List.of("1802", "30173", "OTC:KENOSHA", "PACE10408"), stopIds());

        // A touch on row 0 that moves down 1.6 row heights with a 1000 ms hold acts as a
        // long-press drag, carrying row 0 below row 1 and swapping the first two rows.
        int rowHeight = list.getChildAt(0).getHeight();
        Ui.touch(list, 0, 0, rowHeight * 1.6f, 1000);

        assertEquals(List.of("30173", "1802", "OTC:KENOSHA", "PACE10408"), stopIds());
        List<String> stored = new ArrayList<>();
        for (FavoriteResults f : db.getFavorites()) {
            stored.add(f.getStopId());
        }
        // The dragged order is written back to the database, so the stored favorites match the
        // adapter's list.
        assertEquals(stopIds(), stored);
    }

    @Test
    public void emptyRecentTabShowsTheComeBackRow() throws Exception {
        MainActivity activity = start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(5).select();
        Ui.waitFor(() -> Ui.tabList(activity, 5) != null && Ui.tabList(activity, 5).getChildCount() == 1);
        RecyclerView list = Ui.tabList(activity, 5);
        assertEquals("Come back to see recent lookups", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.recent_stop_name)).getText().toString());
        // Tapping the placeholder starts no activity.
        assertNull(Ui.tapRow(activity, list, 0));
    }

    @Test
    public void recentTabListsNewestFirstAndEachKindOpensItsScreen() throws Exception {
        seed(false);
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(5).select();
        // Four rows, one per seeded lookup, listed newest first, so the Pace row added last sits
        // at position 0.
        Ui.waitFor(() -> Ui.tabList(activity, 5) != null && Ui.tabList(activity, 5).getChildCount() == 4);
        RecyclerView list = Ui.tabList(activity, 5);
        // The row shows the route field with the direction's initial in parentheses, so Golf Road
        // with Eastbound becomes Golf Road (E).
        assertEquals("Golf Road (E)", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.recent_route_name)).getText().toString());

        Intent pace = Ui.tapRow(activity, list, 0);
        assertEquals(PaceStopTimesActivity.class.getName(), pace.getComponent().getClassName());
        assertEquals("10408", pace.getStringExtra("STOP_ID"));
        // Unlike the Favorites row, the recent Pace row also passes ROUTE_NUM 208 and the
        // direction name Eastbound.
        assertEquals("208", pace.getStringExtra("ROUTE_NUM"));
        assertEquals("57", pace.getStringExtra("ROUTE_ID"));
        assertEquals("Eastbound", pace.getStringExtra("ROUTE_DIR_NAME"));

        Intent metra = Ui.tapRow(activity, list, 1);
        assertEquals(MetraActivity.class.getName(), metra.getComponent().getClassName());
        assertEquals("UP-N,Union Pacific North", metra.getStringExtra("METRA_LINE"));

        Intent train = Ui.tapRow(activity, list, 2);
        assertEquals(TrainArrivalsActivity.class.getName(), train.getComponent().getClassName());
        assertEquals("30173", train.getStringExtra("STOP_ID"));
        assertEquals("0", train.getStringExtra("LINE_COLOR"));

        Intent bus = Ui.tapRow(activity, list, 3);
        assertEquals(PredictionsActivity.class.getName(), bus.getComponent().getClassName());
        assertEquals("1802", bus.getStringExtra("STOP_ID"));
        assertEquals("#336633", bus.getStringExtra("ROUTE_COLOR"));
    }
}

package com.jalnetix.jalnetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetix.jalnetix.ui.MainListFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screens: wait for the app's threads, open drawers, tap rows, touch lists. */
final class Ui {

    private Ui() {
    }

    /** Lets the app's background threads post back until the condition holds (about 10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Lets the app's background threads run for about the time given, whatever they do. */
    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /** Runs the main looper through the given time frame by frame, so each frame lays out what changed. */
    static void idle(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Opens the activity's navigation drawer and taps the item showing the name. */
    static void clickDrawerItem(Activity activity, String name) {
        DrawerLayout drawer = MainActivityTest.find(activity.getWindow().getDecorView(), DrawerLayout.class);
        drawer.openDrawer(GravityCompat.START);
        idle(1000);
        View item = withText(drawer, name);
        assertNotNull(name + " in the drawer", item);
        row(item).performClick();
        idle(500);
    }

    /** The list row (a RecyclerView's child, of either RecyclerView) that holds the view. */
    static View row(View view) {
        while (!view.getParent().getClass().getSimpleName().endsWith("RecyclerView")) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The first view under root that is, or holds, a TextView showing exactly the text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list of one of MainActivity's tabs (0 Favorites ... 5 Recent), once the pager made it. */
    static RecyclerView tabList(MainActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainListFragment && ((MainListFragment) f).position == position) {
                return ((MainListFragment) f).recyclerView;
            }
        }
        return null;
    }

    /** Taps the row at the position and returns the Intent the tap started. */
    static Intent tapRow(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A finger put on the row, held for delayMillis, moved by (dx, dy) in steps and lifted. */
    static void touch(RecyclerView list, int position, float dx, float dy, long delayMillis) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 4f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(delayMillis);
        for (int step = 1; step <= 10; step++) {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
            idle(16);
        }
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(1000);
    }
}

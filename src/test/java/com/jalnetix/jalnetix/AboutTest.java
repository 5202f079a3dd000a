/*
 * Robolectric tests for the About screen and its sub-screens, with Host.start called before each
 * test. The helpers click a visible label and return the next intent started, open that intent as
 * the expected activity, and read a row's text from a ListView adapter. One test reaches About
 * from the drawer and walks the license dialog, both credits lists, the privacy link and share.
 * The other taps the version label until the debug dialog opens, then uses its Clear Favorites
 * action.
 */
package com.jalnetix.jalnetix;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnetix.jalnetix.about.AboutActivity;
import com.jalnetix.jalnetix.about.ImageAbout;
import com.jalnetix.jalnetix.about.OtherAbout;
import com.jalnetix.jalnetix.database.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: About, its credits lists, links and share, and the hidden debug menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void host() throws Exception {
        Host.start();
    }

    /**
     * Finds the view showing the label, clicks it and lets 300 ms of queued work run. It then
     * returns the next intent the activity started, which is null when the click opened a dialog
     * instead.
     */
    private static Intent click(AboutActivity about, String label) {
        Ui.withText(about.getWindow().getDecorView(), label).performClick();
        Ui.idle(300);
        return shadowOf(about).getNextStartedActivity();
    }

    /**
     * Asserts that the intent targets the expected class before building it, so a wrong target
     * fails with a clear message rather than a cast error.
     */
    private static <T extends QuickTrackActivity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String row(ListView list, int position) {
        // getView is called with no view to recycle, so it builds a fresh row, and the text is
        // read from that row's text1 child.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void aboutShowsVersionEulaCreditsPrivacyAndShare() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // About is reached through the drawer, so the test covers the intent MainActivity builds;
        // that intent is then used to build AboutActivity.
        Ui.clickDrawerItem(main, "About");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        assertEquals("About QuickTrack Chicago", about.getTitle().toString());
        assertEquals("6.0.386", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        // The returned intent is ignored because the license opens as a dialog, which is read back
        // as the latest one shown.
        click(about, "End User License Agreement");
        MaterialDialog eula = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("End User License Agreement", eula.getTitleView().getText().toString());
        assertEquals(about.getString(R.string.eula), eula.getContentView().getText().toString());
        eula.dismiss();

        ImageAbout imageAbout = open(click(about, "Image Copyrights"), ImageAbout.class);
        ListView images = imageAbout.findViewById(R.id.copyright_list);
        int count = images.getAdapter().getCount();
        // The images list has one row per stored image, plus a last fixed row for the station
        // pictures.
        assertEquals(new DatabaseHandler(about).getImages().size() + 1, count);
        assertEquals("Metra Station Pictures", row(images, count - 1));
        // Clicking that last row starts a view intent for the station pictures credit page.
        images.performItemClick(null, count - 1, 0);
        assertEquals("https://metrarail.com", shadowOf(imageAbout).getNextStartedActivity().getDataString());

        OtherAbout otherAbout = open(click(about, "Other Copyrights and Licenses"), OtherAbout.class);
        ListView others = otherAbout.findViewById(R.id.copyright_list);
        assertEquals(7, others.getAdapter().getCount());
        assertEquals("jsoup: Java HTML Parser", row(others, 1));
        // Position 1 is the jsoup entry, and clicking it starts a view intent for the project's
        // page.
        others.performItemClick(null, 1, 1);
        assertEquals("https://jsoup.org/", shadowOf(otherAbout).getNextStartedActivity().getDataString());

        Intent privacy = click(about, "Privacy Policy");
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://policy.example/privacypolicy.html", privacy.getDataString());

        shadowOf(about).clickMenuItem(R.id.about_share);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        // Share goes through a chooser, so the send intent is unwrapped from the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the store's details query for this package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.jalnetix.jalnetix"));
    }

    @Test
    public void eighthTapOnTheVersionOpensTheDebugMenuAfterTheOptions() throws Exception {
        DatabaseHandler db = new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication());
        // A favorite is stored first, so Clear Favorites has something to remove.
        db.addFavorite("1802", "Clark & Madison", "22", "Clark", "Northbound", "#336633", "41.8819", "-87.63117");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.about_version);

        // Taps one to seven only lead up to the menu: no toast by the third tap, two toasts by the
        // seventh, and still no debug dialog.
        for (int tap = 1; tap <= 7; tap++) {
            version.performClick();
            if (tap == 3) {
                assertEquals(0, ShadowToast.shownToastCount());
            }
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Meow..?", ShadowToast.getTextOfLatestToast());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof MaterialDialog));

        version.performClick();
        MaterialDialog debug = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Super Secret Debug Info", debug.getTitleView().getText().toString());
        // the eight stored options come first, so the actions sit at the rows their handler expects
        assertEquals(18, debug.getItems().size());
        // The first eight rows must equal the stored options in the same order, compared as
        // strings.
        assertEquals(db.getAllOptions(), debug.getItems().subList(0, 8).stream().map(Object::toString)
                .collect(java.util.stream.Collectors.toList()));
        assertEquals("Clear Favorites", debug.getItems().get(9).toString());

        // The dialog's list is a RecyclerView, so row 9 has to be scrolled into view and laid out
        // before it can be found and clicked.
        debug.getRecyclerView().scrollToPosition(9);
        Ui.idle(300);
        Ui.row(Ui.withText(debug.getRecyclerView(), "Clear Favorites")).performClick();
        Ui.idle(300);
        // Checks that the click reached the handler: the stored favorite is gone and the
        // confirming toast was shown.
        assertTrue(db.getFavorites().isEmpty());
        assertEquals("Favorites cleared. Pete says \"Meow\".", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests of MainActivity's drawer dialogs. They cover the changelog shown on the first
 * start of a version and reopened from the drawer, the Feedback & Support list whose four options
 * each start an ACTION_VIEW intent, and the Rate dialog's two buttons. The changelog version is
 * kept in default shared preferences under QUICKTRACK_CTA_VERSION_KEY, which storedVersion reads.
 * Dismissing the changelog writes the app version there, and that stops the dialog from appearing
 * on the next start.
 */
package com.jalnetix.jalnetix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31 and 32: What's new at a version's first run and from the drawer; Feedback and Rate. */
@RunWith(RobolectricTestRunner.class)
public class DrawerDialogsTest {

    @Before
    public void host() throws Exception {
        Host.start();
    }

    /**
     * Returns an empty string when the key has never been written, which is the state before the
     * first changelog is dismissed.
     */
    private static String storedVersion() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("QUICKTRACK_CTA_VERSION_KEY", "");
    }

    @Test
    public void whatsNewShowsOnceAVersionAndFromTheDrawer() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // On a fresh start the changelog is the first dialog shown, so the test casts index 0 of
        // Robolectric's list of shown dialogs to AlertDialog.
        AlertDialog changelog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertNotNull(Ui.withText(changelog.getWindow().getDecorView(), "What's New"));
        assertEquals("", storedVersion());
        // The version is stored only after the negative button dismisses the dialog, as the empty
        // value checked just above shows.
        changelog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle(300);
        assertEquals("6.0.386", storedVersion());

        // Resetting the record of shown dialogs lets the loop below see only the second start's
        // dialogs; any AlertDialog there would mean the changelog appeared again.
        ShadowDialog.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle(300);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof AlertDialog);
        }

        Ui.clickDrawerItem(again, "What's New?");
        AlertDialog fromDrawer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(fromDrawer.isShowing());
        assertNotNull(Ui.withText(fromDrawer.getWindow().getDecorView(), again.getString(R.string.changelog_whats_new)));
        fromDrawer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle(100);
        assertFalse(fromDrawer.isShowing());
    }

    @Test
    public void feedbackOptionsSendTheirIntentsAndRateOpensTheStore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Expected data prefixes, in the order of the dialog's items. startsWith lets each URI
        // carry more text after the part listed here.
        String[] targets = {"mailto:help@support.example?subject=QuickTrack Chicago Support Request&body=App Version: 6.0.386",
                "https://support.example/portal/tickets", "https://www.facebook.com/exampletransitpage",
                "mailto:beta@mail.example?subject=QuickTrack Chicago - Join Beta&body=App Version: 6.0.386"};
        for (int option = 0; option < targets.length; option++) {
            Ui.clickDrawerItem(main, "Feedback & Support");
            MaterialDialog feedback = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("Feedback & Support Options", feedback.getTitleView().getText().toString());
            // Each pass reopens the dialog, clicks the row showing item number option, and
            // confirms with the positive button to start that option's intent.
            Ui.row(Ui.withText(feedback.getRecyclerView(), feedback.getItems().get(option).toString())).performClick();
            feedback.getActionButton(DialogAction.POSITIVE).performClick();
            Intent sent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertTrue(sent.getDataString(), sent.getDataString().startsWith(targets[option]));
        }

        Ui.clickDrawerItem(main, "Rate QuickTrack Chicago");
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the Rate dialog opens the store page for the app's package through a market
        // URI.
        assertEquals("market://details?id=com.jalnetix.jalnetix", shadowOf(main).getNextStartedActivity().getDataString());

        Ui.clickDrawerItem(main, "Rate QuickTrack Chicago");
        MaterialDialog later = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Declining starts no activity and shows a message in the main window instead.
        later.getActionButton(DialogAction.NEGATIVE).performClick();
        Ui.idle(300);
        assertNotNull(Ui.withText(main.getWindow().getDecorView(), "Maybe you'll reconsider in the future :)"));
    }
}

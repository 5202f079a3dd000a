package com.jalnetix.jalnetix.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;

import com.jalnetix.jalnetix.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Builds the change log as HTML from the raw changelog resource, using a one-character marker at
 * the start of each line. Remembers the last version the user acknowledged under
 * "QUICKTRACK_CTA_VERSION_KEY".
 */
@SuppressWarnings("unused")
public class ChangeLogHandler {
    public final Context context;
    public String lastVersion;
    public String thisVersion;

    /**
     * Tracks which list tag is open so closeList can emit the matching closing tags.
     */
    public ListType listType = ListType.NONE;
    /**
     * Stays null until buildChangeLog runs. Opening a list before that would append to null.
     */
    public StringBuffer output = null;

    // represents the html list types we can display in a change log
    public enum ListType {
        NONE, ORDERED, UNORDERED;

        public static ListType[] allTypes() {
            return new ListType[] { NONE, ORDERED, UNORDERED };
        }
    }

    /**
     * Constructor. Uses the default shared preferences for this package.
     */
    @SuppressWarnings("WeakerAccess")
    public ChangeLogHandler(Context context) {
        // updateVersionInPreferences always writes to the default preferences. A custom
        // SharedPreferences passed to the other constructor is only read.
        this(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Constructor that specifies a SharedPreferences object to read the most recently run version from.
     *
     * @param context The current Context.
     * @param sp          A SharedPreferences object that will be used by the ChangeLog class to determine whether
     *                    this is the first time this version of the app has been run.
     */
    @SuppressWarnings("WeakerAccess")
    public ChangeLogHandler(Context context, SharedPreferences sp) {
        this.context = context;

        // get the current version from SharedPrefs
        lastVersion = sp.getString("QUICKTRACK_CTA_VERSION_KEY", "");
        Log.d("ChangeLog", "lastVersion: " + lastVersion);

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            thisVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, thisVersion is empty. firstRun then reports true
            // whenever some version was stored.
            thisVersion = "";
            Log.e("ChangeLog", "could not get version name from manifest!");
            e.printStackTrace();
        }

        Log.d("ChangeLog", "appVersion: " + thisVersion);
    }

    /**
     * Closes the most recent list tag, regardless of type (ordered or unordered). If no list is open then calling this
     * method has no effect.
     */
    public final void closeList() {
        if (listType == ListType.ORDERED) output.append("</ol></div>\n");
        else if (listType == ListType.UNORDERED) output.append("</ul></div>\n");

        // Safe to call repeatedly: with no open list, nothing is appended.
        listType = ListType.NONE;
    }

    /**
     * Builds the Dialog that displays the change log.
     */
    public final AlertDialog createDialog (boolean force) {

        String htmlText = buildChangeLog(force);
        WebView web = new WebView(context);
        web.setBackgroundColor(Color.BLACK);
        // The HTML is loaded as UTF-8 with no base URL.
        web.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Dialog));

        // The dialog cannot be cancelled, so only a button closes it. OK stores the running
        // version, so the partial log is not offered again until the version changes.
        builder.setTitle(context.getResources().getString(force ? R.string.changelog_full_title : R.string.changelog_title))
                .setView(web)
                .setCancelable(false)
                .setPositiveButton(
                        context.getResources().getString(R.string.changelog_ok_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateVersionInPreferences();
                            }
                        }
                );

        // Only the partial log offers the full one. Pressing it does not store the version; only
        // OK on the full dialog does.
        if (!force) {
            builder.setNegativeButton(R.string.changelog_show_full, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getFullLogDialog().show();
                }
            });
        }

        return builder.create();
    }

    /**
     * Markers: '$' version section, '%' title, '#' ordered item, '*' unordered item, '_' subtitle,
     * '!' free text. Anything else is copied as raw HTML. Each call starts a fresh buffer.
     */
    public final String buildChangeLog(boolean full) {

        this.output = new StringBuffer();

        // get resource as stream
        InputStream changelogStream = context.getResources().openRawResource(R.raw.changelog);
        BufferedReader in = new BufferedReader(new InputStreamReader(changelogStream));

        // iterate over lines
        try {
            String line;
            boolean advanceToEOVS = false; // true = skip content until the end-of-log marker

            while ((line = in.readLine()) != null) {
                line = line.trim();
                // An empty line gets marker 0, so it falls to the default case and emits only a
                // newline.
                char marker = line.length() > 0 ? line.charAt(0) : 0;
                if (marker == '$') {

                    // begin processing of a version section
                    closeList();

                    // clean up version section line
                    // * remove leading and trailing whitespace
                    // * remove dollar sign
                    line = line.substring(1).trim();

                    // In partial mode the file must list newest versions first. For "$2.1 … $2.0 …
                    // $END_OF_CHANGE_LOG" with lastVersion "2.0", only the 2.1 section is shown.
                    // Full mode never skips.
                    if (!full) {
                        // skip from the last seen version until the end-of-log marker
                        if (lastVersion.equals(line)) advanceToEOVS = true;
                        else if (line.equals("END_OF_CHANGE_LOG")) advanceToEOVS = false;
                    }

                    // Version lines never reach the output themselves.
                    continue;
                }

                // skip this line if those conditions are not met
                if (advanceToEOVS) continue;

                switch (marker) {
                    case '%':
                        closeList();

                        // clean up version title line
                        // * remove leading and trailing whitespace
                        // * remove percent sign
                        // * surround with title div
                        line = "<div class='title'>" + line.substring(1).trim() + "</div>\n";

                        output.append(line);
                        break;
                    case '#':
                        openList(ListType.ORDERED);

                        // ordered list item
                        // * remove leading and trailing whitespace
                        // * remove pound sign
                        // * insert <li> and </li>
                        line = "<li>" + line.substring(1).trim() + "</li>\n";

                        output.append(line);
                        break;
                    case '*': openList(ListType.UNORDERED);

                        // unordered list item
                        // * remove leading and trailing whitespace
                        // * remove marker character
                        line = "<li>" + line.substring(1).trim() + "</li>\n";

                        output.append(line);
                        break;
                    case '_':
                        closeList();

                        // subtitle text
                        // * remove marker character
                        // * remove leading and trailing whitespace
                        // * surround with subtitle div
                        line = "<div class='subtitle'>" + line.substring(1).trim() + "</div>\n";

                        output.append(line);
                        break;
                    case '!':
                        closeList();

                        // free text line
                        // * remove marker character
                        // * remove leading and trailing whitespace
                        // * surround with free text div
                        line = "<div class='freetext'>" + line.substring(1).trim() + "</div>\n";

                        output.append(line);
                        break;
                    // Unmarked lines go into the HTML unescaped, after closing any open list.
                    default:
                        closeList();

                        // plain line of text; insert as-is
                        line += "\n";
                        output.append(line);
                        break;
                }
            }
            // cleanup
            closeList();
            in.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return output.toString();
    }

    /**
     * Opens a new list tag, but only if not already in a list of the specified type. If the current list is of a different
     * type, then it is closed and a new list is opened.
     *
     * @param listType one of the {@code ListType} instances other than <code>NONE</code>
     */
    public final void openList(ListType listType) {
        // Consecutive items of the same type share one list element.
        if (this.listType == listType) return; // already in desired list

        // Switching type closes the other list first. '#' right after '*' yields "</ul></div>" and
        // then "<div class='list'><ol>".
        closeList();

        if (listType == ListType.ORDERED) output.append("<div class='list'><ol>\n");
        else if (listType == ListType.UNORDERED) output.append("<div class='list'><ul>\n");

        // remember list type so it can be closed properly
        this.listType = listType;
    }

    /**
     * Changes the version only in memory; nothing is written to preferences.
     */
    @SuppressWarnings({"SameParameterValue", "unused"})
    public void dontuseSetLastVersion(String last) {
        this.lastVersion = last;
    }

    /**
     * Returns true if the stored last version differs from the running version.
     */
    public boolean firstRun() {
        // True on any difference, including a downgrade, not only an upgrade.
        return !lastVersion.equals(thisVersion);
    }

    /**
     * Returns true if no version has been stored yet.
     */
    public boolean firstRunEver() {
        return "".equals(lastVersion);
    }

    /**
     * Generates full changelog and returns it as raw html.
     *
     * @return HTML to display.
     */
    public String getFullLog() {
        return buildChangeLog(true);
    }

    /**
     * Generates full changelog and returns a Dialog that displays it.
     *
     * @return Dialog that displays the Changelog.
     */
    public AlertDialog getFullLogDialog () {
        return createDialog(true);
    }

    /**
     * Retrieve the version name of the most-recently-run version.
     *
     * @return Version name.
     */
    @SuppressWarnings("unused")
    public String getLastVersion () {
        return this.lastVersion;
    }

    /**
     * Generates "What's New" text consisting of only the items in the changelog that have not been
     * seen before.
     *
     * @return HTML to display.
     */
    @SuppressWarnings("unused")
    public String getLog () {
        return buildChangeLog(false);
    }

    /**
     * Generates "What's New" text consisting of only the items in the changelog that have not been
     * seen before and returns it in a Dialog.
     *
     * @return Dialog that displays the Changelog.
     */
    public AlertDialog getLogDialog () {
        // On the very first run nothing has been seen yet, so the full log is shown. Otherwise
        // only the unseen sections are shown, with a button to view the full log.
        return createDialog(firstRunEver());
    }

    /**
     * Retrieve the version name of the current running version.
     *
     * @return Name of version.
     */
    @SuppressWarnings("unused")
    public String getThisVersion () {
        return this.thisVersion;
    }

    /**
     * Writes the new lastVersion to the SharedPreferences object associated to this context.
     */
    public void updateVersionInPreferences() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("QUICKTRACK_CTA_VERSION_KEY", thisVersion);
        // apply writes asynchronously. This instance's lastVersion is not updated.
        editor.apply();
    }

}

/*
 * Builds one list row per Metra trip result and handles the taps on those rows. onBindViewHolder
 * picks a layout from the result's status code (0, 999, 800, 200, 100, 150 or 1) and sets texts,
 * colours and visibility to match. Taps on the info text or the update alert call showSchedule,
 * which reads the trip's stops from MetraDatabaseHandler2 and either lists them in a dialog or
 * offers to download a newer schedule database through UpdateMetraDbTask. A tap anywhere on the
 * row opens an options menu built in ViewHolder, which can add a calendar event, list the stops,
 * or start MetraMapActivity. All rows read from one static list, which the most recently built
 * adapter replaces.
 */
package com.jalnetix.jalnetix.metra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.garterix.metra.MetraTracker;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.database.MetraDatabaseHandler2;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.maps.MetraMapActivity;
import com.jalnetix.jalnetix.misc.VersionHandler;
import com.jalnetix.jalnetix.misc.VersionResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Row holders are recycled, so each bind has to set every attribute that some other status branch
 * might have changed. Otherwise a reused row would keep the colours, text size or hidden views of
 * the trip it showed before.
 */
public class MetraTrainAdapter extends RecyclerView.Adapter<MetraTrainAdapter.ViewHolder> {

    /**
     * Static, so it is shared by every instance: each constructor call replaces it for all
     * adapters. ViewHolder clicks read it through getTrains() at tap time, so it must still hold
     * the rows that are on screen.
     */
    private static ArrayList<MetraTrainResults> trains;
    /**
     * Used for colour lookups, database handlers, dialogs and the update task, which reaches it
     * through getContext(adapter).
     */
    private Context context;
    private LayoutInflater inflater;

    /**
     * Keeps the caller's list reference rather than a copy. Later changes to that list show up
     * after the caller notifies the adapter, and getItemCount reports its current size.
     */
    public MetraTrainAdapter(Context context, ArrayList<MetraTrainResults> res) {

        trains = res;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @NonNull
    @Override
    public MetraTrainAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same layout. attachToRoot is false because RecyclerView
        // attaches the row itself; the parent is passed only so the layout params resolve.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_metra_train_new2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MetraTrainAdapter.ViewHolder holder, int position) {
        // The result is captured in final form so that the click listeners created below open the
        // schedule for the trip bound at this moment.
        final MetraTrainResults results = trains.get(position);
        // The status badge's background must be a GradientDrawable in the row layout, or this cast
        // throws. Each branch recolours that same drawable with setColor.
        final GradientDrawable gdBackground = (GradientDrawable) holder.status.getBackground();
        // The update alert is made visible only when a schedule branch parses the stop count as
        // zero or less. A tap on it opens the same schedule path as the info text.
        holder.dbUpdateAlert.setClickable(true);

        holder.dbUpdateAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showSchedule(results);
            }
        });
        // The info text is made clickable on every bind, so the listener below is what decides
        // whether a tap does anything.
        holder.info.setClickable(true);

        // The text is read at the tap, so the check runs on the message this bind set.
        final TextView infoText = holder.info;
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The "no stations selected" row sets info text containing "Please"; a tap opens
                // the schedule only when the shown text lacks that word.
                if (!infoText.getText().toString().contains("Please")) {
                    showSchedule(results);
                }
            }
        });

        // The no-schedule branch hides the badge, and countdowns of an hour or more shrink it to
        // 14sp. Restoring it here stops a recycled row from keeping either state.
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        // Reset every bind too: the cached, departed and delayed branches recolour these texts
        // (duration keeps the default colour) and the no-data branches hide the arrow.
        holder.header.setTextColor(holder.duration.getTextColors());
        holder.departTime.setTextColor(holder.duration.getTextColors());
        holder.arrivalTime.setTextColor(holder.duration.getTextColors());
        holder.arrowSeparator.setVisibility(View.VISIBLE);

        // Status 0: the trip's station pair goes in the depart slot. The badge, the arrow, the
        // bike icon, the GPS icon and the update alert are all hidden, and the badge turns the
        // no_schedule colour.
        if (results.getStatus() == 0) { // no schedule available
            holder.header.setText("No scheduled service");
            holder.duration.setText("");
            holder.departTime.setText(
                    results.getDepartStationName() + " to " + results.getArriveStationName());
            holder.arrivalTime.setText("");
            holder.info.setText("No data available from Metra");
            holder.status.setVisibility(View.INVISIBLE);
            holder.arrowSeparator.setVisibility(View.INVISIBLE);
            holder.bike.setVisibility(View.GONE);
            holder.gpsIndicator.setVisibility(View.GONE);
            holder.dbUpdateAlert.setVisibility(View.INVISIBLE);
            gdBackground.setColor(ContextCompat.getColor(context, R.color.no_schedule));
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.statusText.setText("");
        } else if (results.getStatus() == 999) { // pull schedule failed
            // Status 999: the depart slot carries a retry message instead of a time. Info is set
            // twice, and the second text is the one that shows.
            holder.header.setText("No Schedule Data");
            holder.info.setText("");
            holder.duration.setText("");
            holder.departTime.setText("Please try again");
            holder.arrivalTime.setText("");
            holder.info.setText("If this problem persists, please contact me");
            holder.status.setText("");
            holder.bike.setVisibility(View.GONE);
            holder.gpsIndicator.setVisibility(View.GONE);
            holder.dbUpdateAlert.setVisibility(View.INVISIBLE);
            holder.arrowSeparator.setVisibility(View.INVISIBLE);
            gdBackground.setColor(ContextCompat.getColor(context, R.color.delayed));
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.statusText.setText("");
        } else if (results.getStatus() == 800) { // no stations selected yet
            // Status 800 shows a placeholder row. Its info text contains "Please", which the info
            // click listener uses to skip opening a schedule.
            holder.header.setText("QuickTrack Chicago");
            holder.duration.setText("");
            holder.departTime.setText("");
            holder.arrivalTime.setText("");
            SpannableString span = new SpannableString("Metra");
            // The span runs from 0 to 5, the full length of "Metra", so the whole word is drawn at
            // 35% size.
            span.setSpan(new RelativeSizeSpan(0.35f), 0, 5, 0);
            holder.status.setText(span);
            holder.info.setText("Please select departure and arrival stations");
            holder.arrowSeparator.setVisibility(View.GONE);
            holder.bike.setVisibility(View.GONE);
            holder.gpsIndicator.setVisibility(View.GONE);
            holder.dbUpdateAlert.setVisibility(View.INVISIBLE);
            gdBackground.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.statusText.setText("");
        } else if (results.getStatus() == 200) { // calendar schedule
            // The timestamp must be an eight-digit year-month-day string; any other form makes
            // parseDateTime throw during bind.
            DateTime dateTime = DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(results.getTimeStamp());
            DateTime now = new DateTime();
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yy");
            SpannableString span = new SpannableString("Scheduled\n" + fmt.print(dateTime));
            // The span end is the formatted date length plus 10 for "Scheduled\n" (9 letters and a
            // newline). With MM/dd/yy that is 8 + 10 = 18, the whole string, so all of it is drawn
            // at 35%.
            span.setSpan(new RelativeSizeSpan(0.35f), 0, fmt.print(dateTime).length() + 10, 0);
            holder.status.setText(span);
            gdBackground.setColor(ContextCompat.getColor(context, R.color.calendar_schedule));
            holder.departTime.setText(results.getSchDepartTime());
            holder.arrivalTime.setText(results.getSchArriveTime());
            String departureTime = results.getSchDepartTime();
            String arrivalTime = results.getSchArriveTime();
            holder.header.setText(results.getTrainNum());
            holder.info.setText(results.getNumOfStops() + " stops");
            // getMinutesDiff returns forms such as "1h 5m" or "45m". The replacements turn these
            // into "1 hour 5 minutes" and "45 minutes", with a bullet prefix so the text runs on
            // after the stop count.
            holder.duration.setText(
                    "\u2022 " + QuickTrackHelper.getMinutesDiff(departureTime, arrivalTime)
                            .replace("h", " hour")
                            .replace("m", " minutes"));

            if (results.getBikesAllowed()) {
                holder.bike.setVisibility(View.VISIBLE);
            } else {
                holder.bike.setVisibility(View.GONE);
            }
            holder.gpsIndicator.setVisibility(View.GONE);
            // The stop count is a string; text that is not an integer throws NumberFormatException
            // here. A count of zero or less shows the update alert, marking a trip whose stop data
            // is missing.
            if (Integer.parseInt(results.getNumOfStops()) > 0) {
                holder.dbUpdateAlert.setVisibility(View.INVISIBLE);
            } else {
                holder.dbUpdateAlert.setVisibility(View.VISIBLE);
            }
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setText("{fa-history}");
            holder.statusIcon.setTextColor(
                    ContextCompat.getColor(context, R.color.cached_schedule));
            holder.statusText.setText("");
        } else if (results.getStatus() == 100) { // cached schedule
            // The span end of 20 matches "Previously\nScheduled": 10 letters, a newline and 9
            // letters, so the whole label is drawn small.
            SpannableString span = new SpannableString("Previously\nScheduled");
            span.setSpan(new RelativeSizeSpan(0.35f), 0, 20, 0);
            holder.status.setText(span);
            gdBackground.setColor(ContextCompat.getColor(context, R.color.cached_schedule));
            // Depart time, arrival time and header all take the cached colour, which sets this row
            // apart from live rows. The reset at the top of bind undoes this on reuse.
            holder.departTime.setTextColor(
                    ContextCompat.getColor(context, R.color.cached_schedule));

            holder.arrivalTime.setTextColor(
                    ContextCompat.getColor(context, R.color.cached_schedule));

            holder.departTime.setText(results.getSchDepartTime());
            holder.arrivalTime.setText(results.getSchArriveTime());
            String departureTime = results.getSchDepartTime();
            String arrivalTime = results.getSchArriveTime();
            holder.header.setText(results.getTrainNum());
            holder.header.setTextColor(
                    ContextCompat.getColor(context, R.color.cached_schedule));

            holder.info.setText(results.getNumOfStops() + " stops");
            holder.duration.setText(
                    "\u2022 " + QuickTrackHelper.getMinutesDiff(departureTime, arrivalTime)
                            .replace("h", " hour")
                            .replace("m", " minutes"));

            if (results.getBikesAllowed()) {
                holder.bike.setVisibility(View.VISIBLE);
            } else {
                holder.bike.setVisibility(View.GONE);
            }
            if (Integer.parseInt(results.getNumOfStops()) > 0) {
                holder.dbUpdateAlert.setVisibility(View.INVISIBLE);
            } else {
                holder.dbUpdateAlert.setVisibility(View.VISIBLE);
            }
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setText("{fa-history}");
            holder.statusIcon.setTextColor(
                    ContextCompat.getColor(context, R.color.cached_schedule));
            holder.statusText.setText("");
        } else if (results.getStatus()
                == 150) { // schedule only
            // Status 150 starts in the scheduled style. The branches below may restyle the row as
            // departed, delayed or on time, depending on the current time, the delay and whether a
            // GPS position exists.
            gdBackground.setColor(ContextCompat.getColor(context, R.color.scheduled));
            holder.departTime.setText(results.getSchDepartTime());
            holder.arrivalTime.setText(results.getSchArriveTime());
            String departureTime = results.getSchDepartTime();
            String arrivalTime = results.getSchArriveTime();
            DateTimeFormatter date = DateTimeFormat.forPattern("hh:mm a M/d/yyyy");
            // now is read once here, and both the departure comparison and the delay comparison
            // below use it, so both checks see the same instant.
            DateTime now = DateTime.now();
            String yearString = Integer.toString(now.getYear());
            String monthString = Integer.toString(now.getMonthOfYear());
            String dayString = Integer.toString(now.getDayOfMonth());

            // The departure time text, in the form "07:45 PM", is joined with today's month, day
            // and year in M/d/yyyy order without zero padding. The result is a moment that can be
            // compared with now.
            DateTime dt = date.parseDateTime(
                    results.getSchDepartTime() + " " + monthString + "/" + dayString + "/"
                            + yearString);
            holder.header.setText(results.getTrainNum());
            holder.statusIcon.setText("{fa-calendar}");
            holder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.scheduled));
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.scheduled));
            // The label marks trips that run on an exception schedule. The departed branches below
            // may replace it with "ON-TIME" or an empty string.
            if (results.hasException()) {
                holder.statusText.setText("Special Schedule");
            } else {
                holder.statusText.setText("Scheduled");
            }

            // This flag is set true on both branches where the train has already
            // left, with or without a delay. False means a countdown to departure is shown below.
            boolean hasDeparted = false;
            // departure hours 24-26 are past midnight and always shown as scheduled;
            // otherwise check whether the scheduled (plus any delay) departure has passed
            if ((results.getSchDepartTime24Hour().substring(0, 2).equalsIgnoreCase("24"))
                    || (results.getSchDepartTime24Hour().substring(0, 2).equalsIgnoreCase("25"))
                    || (results.getSchDepartTime24Hour().substring(0, 2).equalsIgnoreCase("26"))) {
                // Only the first two characters of the 24-hour time are compared, so a value such
                // as "25:10" counts as after midnight. Such rows keep hasDeparted false, and the
                // countdown below runs for them.
                gdBackground.setColor(ContextCompat.getColor(context, R.color.scheduled));
            } else if (dt.isAfter(now)) { // still has not passed schedule so show count down
                // Reached only when the hour is below 24. dt.isAfter(now) means the scheduled
                // minute is still ahead today.
                gdBackground.setColor(ContextCompat.getColor(context, R.color.scheduled));
            } else if (results.getHasDelay() != null && results.getHasDelay() && dt.plusMinutes(
                    Integer.parseInt(results.getDelayMinutes())).isAfter(
                    now)) { // past schedule but still has delay so must still be waiting
                // Example: scheduled 07:45 PM with delay "10" and now 07:50 PM gives 07:55 PM,
                // which is still ahead, so the row stays scheduled. The delay text must parse as
                // an integer.
                gdBackground.setColor(ContextCompat.getColor(context, R.color.scheduled));
            } else if (results.getHasGpsPosition()) { // past schedule with a GPS position so it has departed
                // A trip past its time with a GPS fix is shown as departed and on time. The span
                // of 18 covers "Departed\nNo Delays": 8 letters, a newline and 9 characters.
                hasDeparted = true;
                holder.gpsIndicator.setVisibility(View.VISIBLE);
                holder.statusText.setText("ON-TIME");
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.has_gps));
                holder.statusIcon.setText("{fa-signal}");
                holder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.has_gps));
                holder.statusIcon.setVisibility(View.VISIBLE);
                SpannableString span = new SpannableString("Departed\nNo Delays");
                span.setSpan(new RelativeSizeSpan(0.35f), 0, 18, 0);
                holder.status.setText(span);
                gdBackground.setColor(ContextCompat.getColor(context, R.color.has_gps));
            } else {
                // Past departure with no GPS fix, the row takes the greyed cached look used by
                // status 100. The later INVISIBLE call is the one that takes effect on
                // gpsIndicator.
                holder.gpsIndicator.setVisibility(View.GONE);
                hasDeparted = true;
                SpannableString span = new SpannableString("Previously\nScheduled");
                span.setSpan(new RelativeSizeSpan(0.35f), 0, 20, 0);
                holder.status.setText(span);
                holder.header.setTextColor(
                        ContextCompat.getColor(context, R.color.cached_schedule));
                gdBackground.setColor(ContextCompat.getColor(context, R.color.cached_schedule));
                holder.departTime.setTextColor(
                        ContextCompat.getColor(context, R.color.cached_schedule));
                holder.arrivalTime.setTextColor(
                        ContextCompat.getColor(context, R.color.cached_schedule));
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setText("{fa-history}");
                holder.statusIcon.setTextColor(
                        ContextCompat.getColor(context, R.color.cached_schedule));
                holder.statusText.setText("");
                holder.gpsIndicator.setVisibility(View.INVISIBLE);
            }

            if (!hasDeparted) {
                // The scheduled departure is the default countdown target. A delayed trip replaces
                // it below with the estimated departure.
                String minutesDiff = QuickTrackHelper.getMinutesDiff(results.getSchDepartTime(),
                        null);
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift when a GPS fix appears or is lost.
                if (results.getHasGpsPosition()) {
                    holder.gpsIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.gpsIndicator.setVisibility(View.INVISIBLE);
                }
                // When delayed, the countdown, the depart text and the badge colour all switch to
                // the estimated departure. The status text keeps the original scheduled time for
                // comparison.
                if (results.getHasDelay() != null && results.getHasDelay()) {
                    minutesDiff = QuickTrackHelper.getMinutesDiff(
                            results.getEstDepartTime(), null);
                    holder.departTime.setText(results.getEstDepartTime());
                    holder.departTime.setTextColor(
                            ContextCompat.getColor(context, R.color.delayed));
                    gdBackground.setColor(ContextCompat.getColor(context, R.color.delayed));
                    holder.statusText.setTextColor(
                            ContextCompat.getColor(context, R.color.delayed));
                    holder.statusIcon.setText("{fa-exclamation-circle}");
                    holder.statusIcon.setTextColor(
                            ContextCompat.getColor(context, R.color.delayed));
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusText.setText(results.getDelayMinutes() + " min delay\nOrig. scheduled " + results.getSchDepartTime());
                } else if (results.getHasDelay() != null && !results.getHasDelay()
                        && results.getDelayMinutes().equals("0")) {
                    // The on-time style needs hasDelay to be false and the delay text to be
                    // exactly "0". A null hasDelay skips both branches, so the plain scheduled
                    // style set above remains.
                    holder.statusIcon.setText("{fa-clock-o}");
                    holder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.on_time));
                    holder.statusText.setTextColor(
                            ContextCompat.getColor(context, R.color.on_time));
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusText.setText("On-Time");
                    gdBackground.setColor(ContextCompat.getColor(context, R.color.on_time));
                }
                // A space marks an hours-and-minutes value. For example, "1h 5m" becomes "1 hour"
                // over "5 min" at 14sp, because two lines would not fit at 36sp.
                if (minutesDiff.contains(" ")) {
                    String[] separated = minutesDiff.split(" "); // there is a space in between the hours and minutes
                    String hours = separated[0].replace("h", " hour");
                    String minutes = separated[1].replace("m", " min");
                    holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    holder.status.setText(hours + "\n" + minutes);
                } else {
                    // The trailing "m" is cut off, so "45m" gives "45". Values below 1, including
                    // negative ones such as "-3", show "Departing Soon"; a non-numeric value would
                    // throw here.
                    String mins = minutesDiff.substring(0, minutesDiff.length() - 1);
                    if (Integer.parseInt(mins) < 1) {
                        SpannableString span = new SpannableString("Departing\nSoon");
                        // The span end of 14 matches "Departing\nSoon": 9 letters, a newline and 4
                        // letters.
                        span.setSpan(new RelativeSizeSpan(0.35f), 0, 14, 0);
                        holder.status.setText(span);
                    } else {
                        SpannableString span = new SpannableString("min");
                        span.setSpan(new RelativeSizeSpan(0.3f), 0, 3, 0);
                        // The minute number keeps full size and only the appended "min" label is
                        // scaled to 30%, giving a large number over a small unit.
                        holder.status.setText(TextUtils.concat(mins + "\n", span));
                    }
                }
            } else { // it has departed
                // Departed and delayed: the arrival slot switches to the estimate, and the
                // original arrival is kept in the status text. The span of 16 covers
                // "Departed\nDelayed". A departed trip with no delay keeps the styling chosen in
                // the branches above.
                if (results.getHasDelay() != null && results.getHasDelay()) {
                    gdBackground.setColor(
                            ContextCompat.getColor(context, R.color.cache_delayed));
                    holder.statusText.setTextColor(
                            ContextCompat.getColor(context, R.color.delayed));
                    SpannableString span = new SpannableString("Departed\nDelayed");
                    span.setSpan(new RelativeSizeSpan(0.35f), 0, 16, 0);
                    holder.status.setText(span);
                    holder.arrivalTime.setText(results.getEstArriveTime());
                    holder.arrivalTime.setTextColor(
                            ContextCompat.getColor(context, R.color.delayed));
                    holder.statusIcon.setText("{fa-exclamation-circle}");
                    holder.statusIcon.setTextColor(
                            ContextCompat.getColor(context, R.color.delayed));
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusText.setText(results.getDelayMinutes() + " min delay\nOrig. arrival " + results.getSchArriveTime());
                }
            }

            // Duration is computed from the scheduled departure and arrival even when estimates
            // are shown, so it gives the planned trip length.
            holder.info.setText(results.getNumOfStops() + " stops");
            holder.duration.setText(
                    "\u2022 " + QuickTrackHelper.getMinutesDiff(departureTime, arrivalTime)
                            .replace("h", " hour")
                            .replace("m", " minutes"));

            if (results.getBikesAllowed()) {
                holder.bike.setVisibility(View.VISIBLE);
            } else {
                holder.bike.setVisibility(View.GONE);
            }
            if (Integer.parseInt(results.getNumOfStops()) > 0) {
                holder.dbUpdateAlert.setVisibility(View.INVISIBLE);
            } else {
                holder.dbUpdateAlert.setVisibility(View.VISIBLE);
            }
        } else if (results.getStatus() == 1) { // schedule and live data
            // Both times start empty. Each of the two branches below fills them, and they feed the
            // duration line after the branch.
            String departureTime = "";
            String arrivalTime = "";
            // getHasData is unboxed directly, so a null here throws. addToCalendar checks it for
            // null first.
            if (results.getHasData()) {
                holder.departTime.setText(results.getEstDepartTime());
                holder.arrivalTime.setText(results.getEstArriveTime());
                departureTime = results.getEstDepartTime();
                arrivalTime = results.getEstArriveTime();
                // With live data, the countdown measures to the estimated departure rather than
                // the scheduled one.
                String minutesDiff = QuickTrackHelper.getMinutesDiff(results.getEstDepartTime(),
                        null);

                if (minutesDiff.contains(" ")) {
                    String[] separated = minutesDiff.split(" "); // there is a space in between the hours and minutes
                    String hours = separated[0].replace("h", " hour");
                    String minutes = separated[1].replace("m", " min");
                    holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    holder.status.setText(hours + "\n" + minutes);
                } else {

                    String mins = minutesDiff.substring(0, minutesDiff.length() - 1);

                    if (Integer.parseInt(mins) < 1) {
                        SpannableString span = new SpannableString("Departing\nSoon");
                        span.setSpan(new RelativeSizeSpan(0.35f), 0, 14, 0);
                        holder.status.setText(span);
                    } else {
                        SpannableString span = new SpannableString("min");
                        span.setSpan(new RelativeSizeSpan(0.3f), 0, 3, 0);
                        holder.status.setText(TextUtils.concat(mins + "\n", span));
                    }
                }

                // getHasDelay is also unboxed without a null check on this path.
                if (results.getHasDelay()) {
                    gdBackground.setColor(ContextCompat.getColor(context, R.color.delayed));
                    holder.statusText.setTextColor(
                            ContextCompat.getColor(context, R.color.delayed));
                    holder.statusIcon.setText("{fa-exclamation-circle}");
                    holder.statusIcon.setTextColor(
                            ContextCompat.getColor(context, R.color.delayed));
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    // The delay is the gap from the scheduled to the estimated departure. For
                    // example, 07:45 PM against 07:55 PM gives "10m", which becomes "10 min", so
                    // the status reads "10 min delay".
                    String delayDiff = QuickTrackHelper.getMinutesDiff(
                            results.getSchDepartTime(),
                            results.getEstDepartTime()).replace("h", " hour").replace("m", " min");
                    holder.statusText.setText(delayDiff + " delay\nOrig. scheduled " + results.getSchDepartTime());
                } else {
                    holder.statusIcon.setText("{fa-clock-o}");
                    holder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.on_time));
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusText.setTextColor(
                            ContextCompat.getColor(context, R.color.on_time));
                    holder.statusText.setText("On-Time");
                    gdBackground.setColor(ContextCompat.getColor(context, R.color.on_time));
                }


            } else { // schedule only

                // Without live data, status 1 looks the same as the scheduled style of status 150,
                // but it does not check whether departure has passed.
                gdBackground.setColor(ContextCompat.getColor(context, R.color.scheduled));
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.scheduled));
                holder.statusIcon.setText("{fa-calendar}");
                holder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.scheduled));
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusText.setText("Scheduled");
                holder.departTime.setText(results.getSchDepartTime());
                departureTime = results.getSchDepartTime();
                holder.arrivalTime.setText(results.getSchArriveTime());
                arrivalTime = results.getSchArriveTime();

                // time until the scheduled departure
                String minutesDiff = QuickTrackHelper.getMinutesDiff(results.getSchDepartTime(),
                        null);
                // This uses the same countdown formatting as the live branch: two lines at 14sp
                // for hours and minutes, "Departing Soon" below one minute, and otherwise the
                // number over a small "min".
                if (minutesDiff.contains(" ")) {
                    String[] separated = minutesDiff.split(" "); // there is a space in between the hours and minutes
                    String hours = separated[0].replace("h", " hour");
                    String minutes = separated[1].replace("m", " min");
                    holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    holder.status.setText(hours + "\n" + minutes);
                } else {

                    String mins = minutesDiff.substring(0, minutesDiff.length() - 1);

                    if (Integer.parseInt(mins) < 1) {
                        SpannableString span = new SpannableString("Departing\nSoon");
                        span.setSpan(new RelativeSizeSpan(0.35f), 0, 14, 0);
                        holder.status.setText(span);
                    } else {
                        SpannableString span = new SpannableString("min");
                        span.setSpan(new RelativeSizeSpan(0.3f), 0, 3, 0);
                        holder.status.setText(TextUtils.concat(mins + "\n", span));
                    }
                }
            }
            holder.header.setText(results.getTrainNum());
            // Here the bullet sits on the info text instead of the duration. A zero stop count
            // blanks info, so no bullet is left before the duration.
            if (results.getNumOfStops().equals("0")) {
                holder.info.setText("");
            } else {
                holder.info.setText(results.getNumOfStops() + " stops \u2022 ");
            }
            // Unlike the other schedule branches, this duration has no bullet prefix, because the
            // bullet sits on the info text.
            holder.duration.setText(QuickTrackHelper.getMinutesDiff(departureTime, arrivalTime)
                    .replace("h", " hour")
                    .replace("m", " minutes"));

            if (results.getBikesAllowed()) {
                holder.bike.setVisibility(View.VISIBLE);
            } else {
                holder.bike.setVisibility(View.GONE);
            }

            // The stop count is parsed after equals("0") is checked above, so "0" shows both a
            // blank info text and the update alert.
            if (Integer.parseInt(results.getNumOfStops()) > 0) {
                holder.dbUpdateAlert.setVisibility(View.INVISIBLE);
            } else {
                holder.dbUpdateAlert.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public int getItemCount() {

        // The size comes from the shared static list, so it reflects whichever adapter was
        // constructed last.
        return trains.size();

    }

    /**
     * The row is returned as Object; callers must cast it to MetraTrainResults.
     */
    public Object getItem(int position) {
        return trains.get(position);
    }

    /**
     * The id is the position itself. Ids therefore shift whenever rows are inserted or removed,
     * and do not identify a trip.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the raw shared list. The ViewHolder click listener calls it and casts each element
     * to MetraTrainResults.
     */
    private static ArrayList getTrains() { return trains; }

    /**
     * Static so that inner classes can pass MetraTrainAdapter.this and get the adapter's context
     * without holding it themselves.
     */
    private static Context getContext(MetraTrainAdapter adapter) {
        return adapter.context;
    }

    /**
     * Gives the same value as getItemCount.
     */
    public int getCount() {
        return trains.size();
    }

    /**
     * Lists the trip's stops between the chosen departure and arrival stations. Each stop's
     * departure time from the database is converted and stored as that entry's arrival time, and
     * the station id and name come from the same handler.
     */
    private void showSchedule(MetraTrainResults results) {
        MetraDatabaseHandler2 metraDB = new MetraDatabaseHandler2(context);
        ArrayList<String> stations = metraDB.getStationIds(results.getTripId(),
                results.getDepartStationId(), results.getArriveStationId());
        ArrayList<MetraScheduleResults> metraStops = new ArrayList<MetraScheduleResults>();
        MetraTracker metra = new MetraTracker(context);
        for (String stopId : stations) {
            MetraScheduleResults metraData = new MetraScheduleResults();
            metraData.setArrivalTime(metra.convertMetraTime(
                    metraDB.getDepartureTime(results.getTripId(), stopId)));
            metraData.setStationId(stopId);
            metraData.setStationName(metraDB.getStopName(stopId));
            metraStops.add(metraData);
        }
        // No stops usually means the local schedule database lacks this trip. The dialog offers to
        // start UpdateMetraDbTask, and "Maybe Later" does nothing.
        if (metraStops.size() == 0) {
            new MaterialDialog.Builder(context).title("Metra Schedule Data")
                    .iconRes(R.drawable.metradbalert)
                    .content(R.string.metra_db_alert)
                    .positiveText("Yes")
                    .negativeText("Maybe Later")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            new UpdateMetraDbTask().execute();
                        }

                        @Override
                        public void onNegative(MaterialDialog materialDialog) {
                        }
                    })
                    .show();
        } else {

            // The custom view is inflated by build(), so getCustomView() can be searched before
            // show() is called.
            final MaterialDialog dialog = new MaterialDialog.Builder(context).customView(
                            R.layout.dialog_metra_schedule, false)
                    .build();
            final RecyclerView list = dialog.getCustomView()
                    .findViewById(R.id.metra_schedule_list);
            final ImageView header_icon = dialog.getCustomView()
                    .findViewById(R.id.metra_schedule_header_icon);
            final TextView dialog_header = dialog.getCustomView()
                    .findViewById(R.id.metra_schedule_header);
            final TextView dialog_info = dialog.getCustomView()
                    .findViewById(R.id.metra_schedule_info);
            list.setLayoutManager(new LinearLayoutManager(context));
            Glide.with(context)
                    .load(R.drawable.drawer_metra_logo_theme)
                    .into(header_icon);
            dialog_header.setText("Metra " + results.getTrainNum() + " Schedule");
            // The info line shows only the trip id. The row menu's showStationSchedule also
            // appends the service id.
            dialog_info.setText(results.getTripId());
            list.setAdapter(new MetraScheduleAdapter(context, metraStops));
            dialog.show();
        }
    }

    /** Checks for and installs an updated Metra schedule database. */
    private class UpdateMetraDbTask extends AsyncTask<Integer, Void, Void> {
        /**
         * Written in doInBackground on the worker thread and read by onPostExecute on the UI
         * thread once the work finishes, to choose the result message.
         */
        private Boolean updateAvailable = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog goes in the outer adapter's progressDialog field so that onPostExecute
            // can dismiss it. Starting a second task replaces the reference.
            progressDialog = new ProgressDialog(getContext(MetraTrainAdapter.this));
            progressDialog.setTitle("Checking for Metra schedule update");
            progressDialog.setMessage(
                    "Checking and pulling down the latest schedule (GTFS) data if available, please wait..");
            // No progress is ever published, so the bar shows no changing value while the check
            // runs.
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            MetraDatabaseHandler2 metraDB = new MetraDatabaseHandler2(
                    getContext(MetraTrainAdapter.this));
            // This handler holds the stored version string, which is kept apart from the schedule
            // data in MetraDatabaseHandler2.
            DatabaseHandler db = new DatabaseHandler(getContext(MetraTrainAdapter.this));

            VersionHandler vh = new VersionHandler(getContext(MetraTrainAdapter.this));

            // The latest version comes from the versions XML. A null result, or a null version
            // inside it, would throw on the comparison below.
            VersionResults versionResults = vh.getVersionsXML();

            String currentDatabaseVersion = db.getMetraDbVersion();
            Log.d("downloadMetraDatabase",
                    "current: " + currentDatabaseVersion + " | latest: " + versionResults.getMetraDbVersion());
            // Any difference between the strings triggers a download, whether the remote version
            // is newer or not. Equal strings skip the download entirely.
            if (!versionResults.getMetraDbVersion().equals(currentDatabaseVersion)) {
                Log.d("downloadMetraDatabase", "new db available");
                updateAvailable = true;
                metraDB.getUpdatedMetraDatabase();
                // The stored version is updated only after getUpdatedMetraDatabase returns, so a
                // throw during the download leaves the old version and the next check tries again.
                db.updateMetraDbVersion(versionResults.getMetraDbVersion());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            // The progress dialog is closed before the result dialog opens, so the two never
            // stack.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            String result = "";

            // The refresh prompt matters because rows already bound keep their update alert until
            // the list is rebuilt.
            if (updateAvailable) {
                result = "An update to the Metra schedules has been downloaded and installed. Please refresh to remove this warning from your Metra results.";
            } else {
                result = "Updated Metra schedule data is not available.\n\nNOTE: This app uses GTFS (General Transit Feed Specification) data provided publicly by Metra for previous and future schedule data. Often it takes several days or weeks before they release an update which I can in turn provide to you. Please contact me if you have questions about this and/or feel that your data is not updating.";
            }

            new MaterialDialog.Builder(getContext(MetraTrainAdapter.this)).title("Metra Schedule Data")
                    .iconRes(R.drawable.metradbalert)
                    .content(result)
                    .positiveText("OK")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                        }

                        @Override
                        public void onNegative(MaterialDialog materialDialog) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Shared by the adapter and its inner update task. It is set only in onPreExecute, so it is
     * null until a task has started.
     */
    private ProgressDialog progressDialog;

    /**
     * Non-static so it can reach MetraTrainAdapter.this for the context and to start
     * UpdateMetraDbTask.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * All twelve ids, including the bike icon and the arrow, must be TextViews in the row
         * layout; any other view type fails on assignment.
         */
        TextView header, status, departTime, arrivalTime, info, duration, bike, arrowSeparator, statusIcon, statusText, dbUpdateAlert, gpsIndicator;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            header = itemView.findViewById(R.id.metra_train_header);
            status = itemView.findViewById(R.id.metra_train_status);
            departTime = itemView.findViewById(R.id.metra_depart_time);
            arrivalTime = itemView.findViewById(R.id.metra_arrival_time);
            info = itemView.findViewById(R.id.metra_train_info);
            duration = itemView.findViewById(R.id.metra_train_duration);
            bike = itemView.findViewById(R.id.metra_bike);
            arrowSeparator = itemView.findViewById(R.id.arrowSep);
            statusIcon = itemView.findViewById(R.id.metra_status_icon);
            statusText = itemView.findViewById(R.id.metra_status_text);
            dbUpdateAlert = itemView.findViewById(R.id.metra_db_update_alert);
            gpsIndicator = itemView.findViewById(R.id.metra_gps);

            // The listener is attached once per holder, when it is created. It looks up the row by
            // its current binding position at tap time, so it always uses the trip now shown. A
            // position of -1 during layout changes would make get throw.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    final MetraTrainResults results = (MetraTrainResults) getTrains().get(
                            ViewHolder.this.getBindingAdapterPosition());

                    final String[] options = {"Add To Calendar", "View Quick Schedule",
                            "View Full Schedule On Map"};
                    final String[] gpsOptions = {"Add To Calendar", "View Quick Schedule",
                            "View Full Schedule On Map", "View Train On Map (GPS Available)"};
                    String[] labels;
                    // The GPS list adds a fourth entry, so index 3 can only be chosen for trips
                    // that have a position.
                    if (results.getHasGpsPosition()) {
                        labels = gpsOptions;
                    } else {
                        labels = options;
                    }

                    new MaterialDialog.Builder(v.getContext()).iconRes(R.mipmap.ic_info)
                            .title("Metra " + results.getTrainNum() + " Options")
                            .items(labels)
                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view,
                                        int which, CharSequence text) {

                                    // which is the index into the label array that was shown, and
                                    // the case numbers follow that order. Both map choices do
                                    // nothing when QuickTrackHelper reports Google Maps missing.
                                    switch (which) {
                                        case 0: // add to calendar
                                            addToCalendar(v.getContext(), results);
                                            break;
                                        case 1: // view quick schedule
                                            showStationSchedule(v.getContext(), results);
                                            break;
                                        case 2: // view route map
                                            if (QuickTrackHelper.isGoogleMapsInstalled(
                                                    v.getContext())) {
                                                openRouteMap(v.getContext(), results);
                                            }
                                            break;
                                        case 3: // view train map
                                            if (QuickTrackHelper.isGoogleMapsInstalled(
                                                    v.getContext())) {
                                                openTrainMap(v.getContext(), results);
                                            }
                                            break;
                                    }
                                    return true;
                                }
                            })
                            .show();
                }
            });
        }

        /**
         * The event description lists each stop between the two stations on its own line, in the
         * form "Name @ time".
         */
        private void addToCalendar(Context context, MetraTrainResults results) {

            MetraDatabaseHandler2 metraDB = new MetraDatabaseHandler2(context);
            ArrayList<String> stations = metraDB.getStationIds(results.getTripId(),
                    results.getDepartStationId(), results.getArriveStationId());

            MetraTracker metra = new MetraTracker(context);
            final StringBuilder stopTimes = new StringBuilder();
            for (String stopId : stations) {
                stopTimes.append(
                        metraDB.getStopName(stopId) + " @ " + metra.convertMetraTime(
                                metraDB.getDepartureTime(results.getTripId(),
                                        stopId)) + "\n");
            }
            // Times such as "07:45 PM" are joined with the trip's yyyyMMdd date, so getDate must
            // be in that form or parsing throws.
            DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("hh:mm a yyyyMMdd");
            DateTime departureDate = dateFormatter.parseDateTime(
                    results.getSchDepartTime() + " " + results.getDate());
            DateTime arrivalDate = dateFormatter.parseDateTime(
                    results.getSchArriveTime() + " " + results.getDate());
            // Only the start of the event moves to the live estimate; the end stays at the
            // scheduled arrival.
            if (results.getHasData() != null
                    && results.getHasData()) { // has live data so use that schedule stamps
                departureDate = dateFormatter.parseDateTime(
                        results.getEstDepartTime() + " " + results.getDate());
            }
            // early morning hours fall on the following day
            List<String> overnightHours = Arrays.asList("12", "01", "02", "03");
            // A time from 12 to 3 AM is taken to fall on the next day. For example, "12:30 AM"
            // gives hour text "12" and moves one day forward. The check always reads the scheduled
            // departure text, even when the estimate replaced the date above.
            if (results.getSchDepartTime().contains("AM")
                    && overnightHours.contains(results.getSchDepartTime().substring(0, 2))) {
                departureDate = departureDate.plusDays(1);
            }
            if (results.getSchArriveTime().contains("AM")
                    && overnightHours.contains(results.getSchArriveTime().substring(0, 2))) {
                arrivalDate = arrivalDate.plusDays(1);
            }

            Calendar beginTime = Calendar.getInstance();
            // Joda months run from 1 to 12 and Calendar months from 0 to 11, hence the minus one.
            // The seconds and milliseconds keep the values from getInstance(), because this set
            // call leaves them alone.
            beginTime.set(departureDate.getYear(), departureDate.getMonthOfYear() - 1,
                    departureDate.getDayOfMonth(), departureDate.getHourOfDay(),
                    departureDate.getMinuteOfHour());
            Calendar endTime = Calendar.getInstance();
            endTime.set(arrivalDate.getYear(), arrivalDate.getMonthOfYear() - 1,
                    arrivalDate.getDayOfMonth(), arrivalDate.getHourOfDay(),
                    arrivalDate.getMinuteOfHour());

            // ACTION_INSERT opens a calendar app's new-event screen with these fields filled in.
            // startActivity throws ActivityNotFoundException if no app handles it.
            Intent intent = new Intent(Intent.ACTION_INSERT).setData(
                            CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                    .putExtra(CalendarContract.Events.TITLE,
                            "Metra " + results.getLineId() + " " + results.getTrainNum())
                    .putExtra(CalendarContract.Events.DESCRIPTION, stopTimes.toString())
                    .putExtra(CalendarContract.Events.EVENT_LOCATION,
                            results.getDepartStationName())
                    .putExtra(CalendarContract.Events.AVAILABILITY,
                            CalendarContract.Events.AVAILABILITY_BUSY);
            context.startActivity(intent);
        }

        /**
         * Carries both station ids twice: joined as "depart:arrive" under METRA_STATIONS, and
         * separately with their names.
         */
        private void openRouteMap(Context c, MetraTrainResults results) {
            Intent main = new Intent(c, MetraMapActivity.class);
            main.putExtra("LINE_ID", results.getLineId());
            main.putExtra("TRAIN_NUM", results.getTrainNum());
            main.putExtra("TRIP_ID", results.getTripId());
            main.putExtra("METRA_STATIONS",
                    results.getDepartStationId() + ":" + results.getArriveStationId());
            main.putExtra("DEPART_ID", results.getDepartStationId());
            main.putExtra("ARRIVE_ID", results.getArriveStationId());
            main.putExtra("DEPART_NAME", results.getDepartStationName());
            main.putExtra("ARRIVE_NAME", results.getArriveStationName());

            c.startActivity(main);
        }

        /**
         * Builds the same stop list as showSchedule, on the context of the tapped view. It falls
         * back to the same offer to update the database when no stops are found.
         */
        private void showStationSchedule(Context c, MetraTrainResults results) {

            MetraDatabaseHandler2 metraDB = new MetraDatabaseHandler2(c);
            ArrayList<String> stations = metraDB.getStationIds(results.getTripId(),
                    results.getDepartStationId(), results.getArriveStationId());
            ArrayList<MetraScheduleResults> metraSchedule = new ArrayList<MetraScheduleResults>();
            MetraTracker metra = new MetraTracker(c);
            for (String stop : stations) {
                MetraScheduleResults temp = new MetraScheduleResults();
                temp.setArrivalTime(metra.convertMetraTime(
                        metraDB.getDepartureTime(results.getTripId(), stop)));
                temp.setStationId(stop);
                temp.setStationName(metraDB.getStopName(stop));
                metraSchedule.add(temp);
            }

            if (metraSchedule.size() == 0) { // no results for some reason so offer to update
                new MaterialDialog.Builder(c).title("Metra Schedule Data")
                        .iconRes(R.drawable.metradbalert)
                        .content(R.string.metra_db_alert)
                        .positiveText("Yes")
                        .negativeText("Maybe Later")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                new UpdateMetraDbTask().execute();
                            }

                            @Override
                            public void onNegative(MaterialDialog materialDialog) {
                            }
                        })
                        .show();
            } else {
                final MaterialDialog dialog = new MaterialDialog.Builder(c).customView(
                                R.layout.dialog_metra_schedule, false)
                        .build();
                final RecyclerView list = dialog.getCustomView()
                        .findViewById(R.id.metra_schedule_list);
                final ImageView header_icon = dialog.getCustomView()
                        .findViewById(R.id.metra_schedule_header_icon);
                final TextView dialog_header = dialog.getCustomView()
                        .findViewById(R.id.metra_schedule_header);
                final TextView dialog_info = dialog.getCustomView()
                        .findViewById(R.id.metra_schedule_info);
                // The layout manager uses the adapter's context, while the dialog and Glide use
                // the tapped view's context.
                list.setLayoutManager(new LinearLayoutManager(getContext(MetraTrainAdapter.this)));
                Glide.with(c)
                        .load(R.drawable.drawer_metra_logo_theme)
                        .into(header_icon);
                dialog_header.setText("Metra " + results.getTrainNum() + " Schedule");
                // The service id is shown in brackets after the trip id, so it is visible which
                // service calendar the listed times come from.
                dialog_info.setText(
                        results.getTripId() + " (" + results.getServiceId() + ")");
                list.setAdapter(new MetraScheduleAdapter(c, metraSchedule));
                dialog.show();
            }
        }

        /**
         * Sends the same extras as openRouteMap plus a train position. TRAIN_POSITION is true and
         * the coordinates go as strings made by Double.toString.
         */
        private void openTrainMap(Context c, MetraTrainResults results) {
            // we have a map position so plot the train
            Intent main = new Intent(c, MetraMapActivity.class);
            main.putExtra("LINE_ID", results.getLineId());
            main.putExtra("TRAIN_NUM", results.getTrainNum());
            main.putExtra("TRIP_ID", results.getTripId());
            main.putExtra("METRA_STATIONS",
                    results.getDepartStationId() + ":" + results.getArriveStationId());
            main.putExtra("DEPART_ID", results.getDepartStationId());
            main.putExtra("ARRIVE_ID", results.getArriveStationId());
            main.putExtra("DEPART_NAME", results.getDepartStationName());
            main.putExtra("ARRIVE_NAME", results.getArriveStationName());
            main.putExtra("TRAIN_POSITION", true);
            main.putExtra("TRAIN_LAT", Double.toString(results.getLat()));
            main.putExtra("TRAIN_LON", Double.toString(results.getLon()));

            c.startActivity(main);
        }
    }
}

package com.jalnetix.jalnetix.pace.stoptimes;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Renders each crossing as a status line, a coloured countdown badge and a departure time.
 */
public class PaceStopTimesAdapter extends RecyclerView.Adapter<PaceStopTimesAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView statusView, statusTimeView, statusIconView, departTimeView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.pace_status);
            statusTimeView = itemView.findViewById(R.id.pace_status_time);
            statusIconView = itemView.findViewById(R.id.pace_status_icon);
            departTimeView = itemView.findViewById(R.id.pace_depart_time);

            // Make the text for status_time bold
            statusTimeView.setTypeface(statusTimeView.getTypeface(), Typeface.BOLD);
        }
    }

    public LayoutInflater inflater;
    /**
     * Static: the constructor's this.crossings still writes the one shared field, so a new adapter
     * replaces the data for every instance.
     */
    public static ArrayList<PaceCrossingResults> crossings;
    public Context context;

    // Constructor
    public PaceStopTimesAdapter(Context context, ArrayList<PaceCrossingResults> crossings) {
        this.crossings = crossings;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Format the duration (difference) between one time and another and return a String value.
     * @param startTime - Start time (as a String in the format "hh:mm a")
     * @param endTime - End time (as a String in the format "hh:mm a") - can be null, in which case the duration runs from the current time to startTime
     * @return formattedDur - Duration between the two time values (as a String in the format "xh xm") where "x" equals an integer duration
     */
    public final String formatDuration(String startTime, String endTime) {
        String formattedDur = "";
        // Both inputs are put on today's date before parsing. Callers upper-case the period so the
        // contains("AM")/("PM") checks below, which are case-sensitive, can match.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("hh:mm a M/d/yyyy");

        // Get the current date
        DateTime currDate = new DateTime();
        String currYear = Integer.toString(currDate.getYear());
        String currMonth = Integer.toString(currDate.getMonthOfYear());
        String currDay = Integer.toString(currDate.getDayOfMonth());

        if (endTime == null) {
            // Only start time
            DateTime startTime24 = formatter.parseDateTime(startTime + " " + currMonth + "/" + currDay + "/" + currYear);

            // Check if the start time is "AM" and the current period is "PM", and if so, add one day,
            // unless the time passed within the last hour
            if ((startTime.contains("AM")) && ((formatter.print(currDate)).contains("PM"))
                    && startTime24.isBefore(currDate.minusHours(1))) {
                // Example: at 11:50 PM, "12:10 AM" moves to tomorrow and gives 20m instead of
                // about -1420m. A time that passed within the hour is not shifted and gives a
                // negative count: at 12:02 PM, "11:58 AM" gives -4m.
                startTime24 = startTime24.plusDays(1);
            } else if ((startTime.contains("PM")) && ((formatter.print(currDate)).contains("AM"))
                    && startTime24.isAfter(currDate.plusHours(23))) {
                // Just after midnight, a time that passed within the hour was yesterday: at
                // 12:01 AM, "11:59 PM" gives -2m instead of about 1438m.
                startTime24 = startTime24.minusDays(1);
            }

            // Calculate the difference between times
            Minutes diffMinutes = Minutes.minutesBetween(currDate, startTime24);

            // From 59 minutes the "xh ym" form is used. hoursBetween truncates, so 59 minutes
            // gives "0h 59m" and 125 gives "2h 5m".
            if (diffMinutes.getMinutes() >= 59) {
                Hours diffHours = Hours.hoursBetween(currDate, startTime24);
                String minutes = Long.toString(diffMinutes.getMinutes() % 60);

                formattedDur = diffHours.getHours() + "h " + minutes + "m";
            }
            else {
                // Past times land here as negative minutes, e.g. "-3m".
                formattedDur = Long.toString(diffMinutes.getMinutes()) +"m";
            }
        }
        else {
            // Two times
            DateTime startTime24 = formatter.parseDateTime(startTime + " " + currMonth + "/" + currDay + "/" + currYear);
            DateTime endTime24 = formatter.parseDateTime(endTime + " " + currMonth + "/" + currDay + "/" + currYear);

            // Check if the start time is "PM" and the end time is "AM", and if so, add one day
            if ((startTime.contains("PM")) && (endTime.contains("AM"))) {
                // Example: "11:30 PM" to "12:15 AM" gives 45m rather than -1395m. Only the
                // PM-to-AM order is shifted.
                endTime24 = endTime24.plusDays(1);
            }

            // Calculate the difference between times
            Minutes diffMinutes = Minutes.minutesBetween(startTime24, endTime24);

            // Format the duration - if the duration is 60 minutes or more display "1h 15m" otherwise, just display the minutes "15m"
            if (diffMinutes.getMinutes() > 59) {
                Hours diffHours = Hours.hoursBetween(startTime24, endTime24);
                int hours = diffHours.getHours();
                // 75 minutes gives "1h 15m"; exactly 60 gives "1h 0m".
                int minutes = diffMinutes.getMinutes() % 60;

                if (hours == 0) {
                    formattedDur = Long.toString(minutes) + "m";
                }
                else {
                    formattedDur = hours + "h " + Long.toString(minutes) + "m";
                }
            }
            else {
                // A negative difference also lands here, e.g. "-5m" when the end precedes the
                // start.
                formattedDur = Long.toString(diffMinutes.getMinutes()) + "m";
            }
        }

        return formattedDur;
    }

    /**
     * Returns a boolean indicating whether a bus is delayed or not based on the scheduled and predicted times.
     * @param schedTime - Scheduled time (as a String in the format "hh:mm a")
     * @param predTime - Predicted time (as a String in the format "hh:mm a")
     * @return boolean - Indicating whether the bus is delayed or not.
     */
    public final boolean isDelayed(String schedTime, String predTime) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("hh:mm a M/d/yyyy");
        DateTime currDate = DateTime.now();
        String currYear = Integer.toString(currDate.getYear());
        String currMonth = Integer.toString(currDate.getMonthOfYear());
        String currDay = Integer.toString(currDate.getDayOfMonth());

        // Two times
        DateTime startTime24 = formatter.parseDateTime(schedTime + " " + currMonth + "/" + currDay + "/" + currYear);
        DateTime endTime24 = formatter.parseDateTime(predTime + " " + currMonth + "/" + currDay + "/" + currYear);

        // Calculate the difference between times
        Minutes diffMinutes = Minutes.minutesBetween(startTime24, endTime24);

        // Times more than 12 hours apart lie on either side of midnight, which reverses their
        // order: scheduled 11:58 PM and predicted 12:01 AM is late, not early
        if (Math.abs(diffMinutes.getMinutes()) > 720) {
            diffMinutes = diffMinutes.negated();
        }

        if (diffMinutes.getMinutes() > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        PaceCrossingResults crossingResults = crossings.get(position);

        // row_pace_stoptimes_new must give this view a GradientDrawable background or the cast
        // throws. Every branch below sets its colour, so recycled rows never keep an old one;
        // mutate gives each row its own drawable state instead of one shared by every badge.
        GradientDrawable bgShape = (GradientDrawable) viewHolder.statusTimeView.getBackground().mutate();
        String scheduledTime, predictionTime;

        // Any non-empty error replaces the whole row with a "No Service" placeholder, whatever the
        // times hold.
        if (crossingResults.getErrorMessage().length() > 0) {
            // Error occurred
            viewHolder.statusTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            viewHolder.statusTimeView.setText("No Service");

            viewHolder.departTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            viewHolder.departTimeView.setText("No data available from Pace");

            viewHolder.statusView.setText("");
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            viewHolder.statusIconView.setVisibility(View.INVISIBLE);
            bgShape.setColor(ContextCompat.getColor(context, R.color.pacePrimary));
        }
        else {
            // A missing prediction arrives as the text "null", not a Java null. Any other value is
            // treated as a live prediction.
            if (!(crossingResults.getPredictionTime().equals("null"))) {
                // No errors and there is a prediction time, meaning a bus is on-route
                scheduledTime = crossingResults.getScheduledTime() + " " + crossingResults.getScheduledPeriod().toUpperCase();
                predictionTime = crossingResults.getPredictionTime() + " " + crossingResults.getPredictionPeriod().toUpperCase();

                // Cancelled takes precedence over delay or early status, but the countdown below
                // is still shown.
                if (crossingResults.isCancelled()) {
                    viewHolder.statusView.setText("Cancelled");
                    viewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.delayed));

                    bgShape.setColor(ContextCompat.getColor(context, R.color.delayed));

                    viewHolder.statusIconView.setText("{fa-exclamation-circle}");
                    viewHolder.statusIconView.setTextColor(ContextCompat.getColor(context, R.color.delayed));
                }
                else {
                    // Bus running, not cancelled
                    if (isDelayed(scheduledTime, predictionTime)) {
                        // Is delayed
                        viewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.delayed));

                        // Scheduled goes first so the difference is positive. "1h 5m" becomes "1
                        // hour 5 min"; neither replacement word contains the other's letter.
                        String duration = formatDuration(scheduledTime, predictionTime);
                        duration = duration.replace("h", " hour");
                        duration = duration.replace("m", " min");
                        viewHolder.statusView.setText(duration + " delay • " + scheduledTime);

                        bgShape.setColor(ContextCompat.getColor(context, R.color.delayed));

                        viewHolder.statusIconView.setText("{fa-exclamation-circle}");
                        viewHolder.statusIconView.setTextColor(ContextCompat.getColor(context, R.color.delayed));
                    }
                    else {
                        // Early or on-time
                        if (scheduledTime.equals(predictionTime)) {
                            viewHolder.statusView.setText("On-Time");
                        }
                        else {
                            // The arguments are swapped so an early bus gives a positive duration.
                            // Scheduled 10:10 PM with prediction 10:05 PM gives "5 min ahead".
                            String duration = formatDuration(predictionTime, scheduledTime);
                            duration = duration.replace("h", " hour");
                            duration = duration.replace("m", " min");
                            viewHolder.statusView.setText(duration + " ahead • " + scheduledTime);
                        }
                        viewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.on_time));

                        bgShape.setColor(ContextCompat.getColor(context, R.color.on_time));

                        viewHolder.statusIconView.setText("{fa-clock-o}");
                        viewHolder.statusIconView.setTextColor(ContextCompat.getColor(context, R.color.on_time));
                    }
                }

                String formattedDur = formatDuration(predictionTime, null);  // Since it is null, predictionTime should be checked with the current date

                // Arriving time
                if (formattedDur.contains(" ")) {
                    String[] timeArrayMins = formattedDur.split(" ");
                    String statusHours = timeArrayMins[0].replace("h", " hour");
                    String statusMins = timeArrayMins[1].replace("m", " min");

                    viewHolder.statusTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    viewHolder.statusTimeView.setText(statusHours + "\n" + statusMins);
                }
                else {
                    // Drops the trailing "m". The number can be negative once the predicted time
                    // has passed.
                    String statusMins = (formattedDur.substring(0, formattedDur.length() -1));
                    // The badge's own size (row_pace_stoptimes_new), which a recycled row may lack
                    viewHolder.statusTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

                    // Zero or negative minutes show "Arriving Soon" instead of a count.
                    if (Integer.parseInt(statusMins) < 1) {
                        Spannable minSpan = new SpannableString("Arriving\nSoon");
                        // 13 is the length of "Arriving\nSoon", so the whole label is scaled to
                        // 45%.
                        minSpan.setSpan(new RelativeSizeSpan(0.45f), 0, 13, 0);

                        viewHolder.statusTimeView.setText(minSpan);
                    }
                    else {
                        Spannable minSpan = new SpannableString("min");
                        // Only "min" is shrunk; the number above it keeps full size.
                        minSpan.setSpan(new RelativeSizeSpan(0.3f), 0, "min".length(), 0);

                        viewHolder.statusTimeView.setText(TextUtils.concat(statusMins + "\n", minSpan));
                    }
                }

                viewHolder.departTimeView.setText(predictionTime);
            }
            else {
                // No prediction time, so bus is scheduled only
                scheduledTime = crossingResults.getScheduledTime() + " " + crossingResults.getScheduledPeriod().toUpperCase();

                // Scheduled-only crossings use the scheduled colour throughout, and the countdown
                // runs to the scheduled time.
                viewHolder.statusView.setText("Scheduled");
                viewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.scheduled));

                bgShape.setColor(ContextCompat.getColor(context, R.color.scheduled));

                viewHolder.statusIconView.setText("{fa-calendar}");
                viewHolder.statusIconView.setTextColor(ContextCompat.getColor(context, R.color.scheduled));

                String formattedDur = formatDuration(scheduledTime, null);
                if (formattedDur.contains(" ")) {
                    // Contains both hours and minutes
                    String[] timeArrayMins = formattedDur.split(" ");
                    String statusHrs = timeArrayMins[0].replace("h", " hour");
                    String statusMins = timeArrayMins[1].replace("m", " min");

                    viewHolder.statusTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    viewHolder.statusTimeView.setText(statusHrs + "\n" + statusMins);
                }
                else {
                    String statusMinsFormatted = formattedDur.substring(0, formattedDur.length() - 1);
                    viewHolder.statusTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

                    // Unlike the predicted branch, only exactly "0" shows Arriving Soon. A
                    // negative count such as "-2" is displayed as a number.
                    if (statusMinsFormatted.equals("0")) {
                        Spannable minSpan = new SpannableString("Arriving\nSoon");
                        minSpan.setSpan(new RelativeSizeSpan(0.45f), 0, 13, 0);

                        viewHolder.statusTimeView.setText(minSpan);
                    }
                    else {
                        Spannable minSpan = new SpannableString("min");
                        minSpan.setSpan(new RelativeSizeSpan(0.3f), 0, "min".length(), 0);

                        viewHolder.statusTimeView.setText(TextUtils.concat(statusMinsFormatted + "\n", minSpan));
                    }
                }

                viewHolder.departTimeView.setText(scheduledTime);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still applies its layout params.
        View view = inflater.inflate(R.layout.row_pace_stoptimes_new, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return crossings.size();
    }
}

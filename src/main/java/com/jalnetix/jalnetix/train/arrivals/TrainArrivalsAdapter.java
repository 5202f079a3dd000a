/*
 * Shows CTA train arrivals as cards in a RecyclerView, one per TrainArrivalsResults. Each card
 * gets a minutes-to-arrival badge, run number, destination, a live, scheduled or delayed icon, a
 * coloured line badge and a small embedded map of the train. Tapping a card opens a two-item
 * dialog. The first item calls loadRunSchedule, which fetches the run's stops in a BackgroundTask,
 * fills in stop coordinates from TrainDatabaseHandler and lists them in a dialog through a second
 * TrainArrivalsAdapter. The second item opens TrainMapActivity. Tapping the embedded map calls
 * displayRunSchedule, which offers the same two choices.
 */
package com.jalnetix.jalnetix.train.arrivals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.garterix.cta.CTATrainTracker;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.TrainDatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.maps.TrainMapActivity;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TrainArrivalsAdapter extends RecyclerView.Adapter<TrainArrivalsAdapter.ArrivalViewHolder> {

    public LayoutInflater inflater;
    /**
     * Each adapter's own list, so the one loadRunSchedule builds leaves the arrival cards' list as
     * it is.
     */
    public ArrayList<TrainArrivalsResults> arrivalResults;
    /**
     * Needs to be an Activity whenever loadRunSchedule runs, because that method casts it for
     * BackgroundTask.
     */
    public Context context;

    public TrainArrivalsAdapter(Context context, ArrayList<TrainArrivalsResults> arrivalResults) {
        this.arrivalResults = arrivalResults;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Not static, so the click listener can reach the enclosing adapter's arrivalResults and
     * loadRunSchedule.
     */
    public class ArrivalViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView runText;
        public TextView infoText;
        public TextView lineText;
        public TextView statusIcon;
        public MapView map;

        public ArrivalViewHolder(@NonNull View v) {
            super(v);
            CardView cardView = v.findViewById(R.id.card_view);
            // Turns off the CardView's extra inner padding, so content reaches the rounded
            // corners.
            cardView.setPreventCornerOverlap(false);
            timeText = v.findViewById(R.id.arrival_time);
            runText = v.findViewById(R.id.arrival_stopname);
            lineText = v.findViewById(R.id.arrival_status);
            map = v.findViewById(R.id.arrival_train_map);
            infoText = v.findViewById(R.id.arrival_stop_info);
            statusIcon = v.findViewById(R.id.cta_gps);
            runText.setTypeface(runText.getTypeface(), Typeface.BOLD);
            timeText.setTypeface(timeText.getTypeface(), Typeface.BOLD);
            // Stays hidden until onBindViewHolder picks an icon and makes it visible; the catch
            // path there leaves it as it was.
            statusIcon.setVisibility(View.INVISIBLE);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is read at tap time rather than captured at bind time, so a
                    // recycled holder acts on the row it shows now.
                    int pos = getBindingAdapterPosition();

                    final TrainArrivalsResults result = arrivalResults.get(pos);
                    String[] menuItems = new String[2];


                    menuItems[0] = "View All Upcoming Stations";
                    menuItems[1] = "View Train Stops On Map";

                    // The initial choice of -1 preselects no item, so any tap on an item counts as
                    // a fresh selection and runs onSelection.
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(v.getContext())
                            .title("CTA Train " + arrivalResults.get(pos).getRunNum())
                            .items(menuItems)
                                .itemsCallbackSingleChoice(
                                        -1,
                                        new MaterialDialog.ListCallbackSingleChoice() {


                                            @Override
                                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                                if (which == 0) {
                                                    // Index 0 goes straight to loadRunSchedule, which
                                                    // shows its own progress dialog and then the run's
                                                    // stop list.
                                                    loadRunSchedule(result.getRunNum(), result.getLineColor());
                                                } else if (which == 1) {
                                                    // With no train latitude, or without Google Maps
                                                    // installed, picking the map item does nothing.
                                                    if (result.getLat() != null) {
                                                        if (QuickTrackHelper.isGoogleMapsInstalled(v.getContext())) {
                                                            // Sends the stop's coordinates, looked up by stop
                                                            // id, and adds no TRAIN_ extras, so this path shows
                                                            // no train position.
                                                            TrainDatabaseHandler handler = new TrainDatabaseHandler(v.getContext());
                                                            Intent mapIntent = new Intent(v.getContext(), TrainMapActivity.class)
                                                                    .putExtra("LAT", handler.getLat(result.getStopId()))
                                                                    .putExtra("LON", handler.getLon(result.getStopId()))
                                                                    .putExtra("ROUTE_ID", result.getLineColor())
                                                                    .putExtra("STOP_ID", result.getStopId());
                                                            v.getContext().startActivity(mapIntent);
                                                        }
                                                    } else if (result.getIsScheduled()) {
                                                    }
                                                }

                                                // Returning true lets the list dialog accept the
                                                // selection.
                                                return true; // allow selection
                                            }
                                        });

                    dialogBuilder.show();

                }
            });
        }
    }

    /**
     * Called when the embedded map is tapped; a null result shows no dialog at all.
     */
    public void displayRunSchedule(final TrainArrivalsResults result) {
        String[] menuItems = new String[2];
        menuItems[0] = "View Quick Schedule";
        menuItems[1] = "View Train Stops On Map";

        if (result != null) {

            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                    .icon(new IconDrawable(context, FontAwesomeIcons.fa_info_circle)
                            .colorRes(R.color.green_line)
                            .sizePx(128))
                    .title("CTA Train " + result.getRunNum())
                    .items(menuItems)
                    .itemsCallbackSingleChoice(
                            -1,
                            new MaterialDialog.ListCallbackSingleChoice() {


                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // Index 0 is the schedule item and index 1 the map item,
                                    // matching the order of menuItems.
                                    if (which == 0) {
                                        // Goes through the static helper, which ends in
                                        // loadRunSchedule on this same adapter.
                                        requestRunSchedule(TrainArrivalsAdapter.this, result.getRunNum(), result.getLineColor());
                                    } else if (which == 1) {
                                        if (result.getLat() != null) {
                                            if (QuickTrackHelper.isGoogleMapsInstalled(getContext(TrainArrivalsAdapter.this))) {
                                                // LAT/LON are the stop's, from the stop database; the train's own
                                                // position goes as TRAIN_LAT/TRAIN_LON/TRAIN_HEADING when it has one
                                                // (run schedule rows carry the stop's place and no heading).
                                                TrainDatabaseHandler handler = new TrainDatabaseHandler(getContext(TrainArrivalsAdapter.this));
                                                Intent mapIntent = new Intent(getContext(TrainArrivalsAdapter.this), TrainMapActivity.class)
                                                        .putExtra("LAT", handler.getLat(result.getStopId()))
                                                        .putExtra("LON", handler.getLon(result.getStopId()))
                                                        .putExtra("ROUTE_ID", result.getLineColor())
                                                        .putExtra("STOP_ID", result.getStopId());
                                                // A missing heading also leaves out the train's
                                                // coordinates, since TRAIN_LAT and TRAIN_LON are
                                                // added only together with TRAIN_HEADING.
                                                if (result.getHeading() != null) {
                                                    mapIntent.putExtra("TRAIN_LAT", result.getLat()).putExtra("TRAIN_LON", result.getLon()).putExtra("TRAIN_HEADING", result.getHeading());
                                                }
                                                getContext(TrainArrivalsAdapter.this).startActivity(mapIntent);
                                            }
                                        }
                                    }

                                    return true; // allow selection
                                }
                            });

            dialogBuilder.show();
        }
    }

    /**
     * Parses both times with the "yyyyMMdd HH:mm:ss" pattern and counts whole minutes between
     * them, dropping leftover seconds. On the same day, a prediction at 12:00:30 and an arrival at
     * 12:05:10 give 4. An arrival earlier than the prediction gives a negative count. A string
     * that does not match the pattern throws, and onBindViewHolder catches that and shows its
     * fallback text.
     */
    public final int getMinutesUntilArrival(TrainArrivalsResults result) {
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss");
        DateTime predictionAsDateTime = dateTimeFormatter.parseDateTime(result.getPredictionTime());
        DateTime arrivalAsDateTime = dateTimeFormatter.parseDateTime(result.getArrivalTime());
        return Minutes.minutesBetween(predictionAsDateTime, arrivalAsDateTime).getMinutes();
    }

    public final void loadRunSchedule(final String runNum, final String lineColor) {
        // The cast throws ClassCastException when the adapter was built with a context that is not
        // an Activity.
        new BackgroundTask((Activity) context) {
            // Created in onPreExecute and dismissed in onPostExecute, so onPreExecute must have
            // run before onPostExecute reads it.
            public ProgressDialog progressDialog;
            public ArrayList<TrainArrivalsResults> runResults = new ArrayList<>();
            @Override
            public void doInBackground() {
                CTATrainTracker runTracker = new CTATrainTracker();
                // Replaces the empty starting list with whatever the tracker returns for this run
                // and line.
                runResults = runTracker.getTrainRun(runNum, lineColor);

                TrainDatabaseHandler handler = new TrainDatabaseHandler(getContext(TrainArrivalsAdapter.this));
                // Overwrites each row's latitude and longitude with its stop's place from the
                // database, so each card in the schedule centres its map on that stop.
                for (TrainArrivalsResults res : runResults) {
                    res.setLat(handler.getLat(res.getStopId()));
                    res.setLon(handler.getLon(res.getStopId()));
                }

            }

            @Override
            public void onPostExecute() {
                MaterialDialog scheduleDialog = new MaterialDialog.Builder(getContext(TrainArrivalsAdapter.this))
                        .customView(R.layout.dialog_metra_schedule, false)
                        .build();
                // The four views come from the dialog_metra_schedule layout, so those ids must
                // exist in it.
                RecyclerView recyclerView = scheduleDialog.getCustomView().findViewById(R.id.metra_schedule_list);
                ImageView headerImage = scheduleDialog.getCustomView().findViewById(R.id.metra_schedule_header_icon);
                TextView headerText = scheduleDialog.getCustomView().findViewById(R.id.metra_schedule_header);
                TextView headerInfo = scheduleDialog.getCustomView().findViewById(R.id.metra_schedule_info);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(TrainArrivalsAdapter.this)));

                Glide.with(getContext(TrainArrivalsAdapter.this))
                        .load(R.drawable.drawer_train_logo_theme)
                        .into(headerImage);

                headerText.setText("CTA Train Schedule");
                headerInfo.setText("Run " + runNum);

                // A second adapter with its own list: the run's stops.
                TrainArrivalsAdapter arrivalsAdapter = new TrainArrivalsAdapter(getContext(TrainArrivalsAdapter.this), runResults);
                // The nested adapter binds with the same code as the arrival cards, so its rows
                // also get time badges, icons and maps.
                recyclerView.setAdapter(arrivalsAdapter);

                scheduleDialog.show();

                // The progress dialog is closed only after the schedule dialog is shown, so the
                // two overlap briefly rather than leaving a gap.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPreExecute() {
                progressDialog = new ProgressDialog(getContext(TrainArrivalsAdapter.this));
                progressDialog.setTitle("Loading");
                progressDialog.setMessage("Contacting CTA to get latest run times, please wait..");
                progressDialog.setIndeterminate(false);
                progressDialog.show();
            }
        }.execute();
    }

    @Override
    public void onBindViewHolder(@NonNull ArrivalViewHolder arrivalViewHolder, int position) {

        // Any exception during binding, such as an unparsable time or a null field, drops to the
        // catch block's "No Service" layout for this card.
        try {
            int minutesToArrive = getMinutesUntilArrival(arrivalResults.get(position));

            //if the train arrives within two minutes, show due soon
            if (minutesToArrive < 2) {
                SpannableString s = new SpannableString("Due\nSoon");
                // The span covers all 8 characters of "Due\nSoon": 3 letters, the line break and 4
                // more letters.
                s.setSpan(new RelativeSizeSpan(0.4f), 0, 8, 0);
                arrivalViewHolder.timeText.setText(s);
            } else {
                SpannableString s = new SpannableString("min");
                s.setSpan(new RelativeSizeSpan(0.3f), 0, 3, 0);
                // For 7 minutes this shows "7" on the first line and a smaller "min" below it.
                arrivalViewHolder.timeText.setText(TextUtils.concat(String.valueOf(minutesToArrive) + "\n", s));
            }

            // Badge thresholds: below 2 is prediction_now_round, 2 to 9 is prediction_normal_round
            // and 10 or more is prediction_late_round; so 9 is normal and 10 is late.
            if (minutesToArrive < 2) {
                arrivalViewHolder.timeText.setBackgroundResource(R.drawable.prediction_now_round);
            } else if (minutesToArrive < 10) {
                arrivalViewHolder.timeText.setBackgroundResource(R.drawable.prediction_normal_round);
            } else {
                arrivalViewHolder.timeText.setBackgroundResource(R.drawable.prediction_late_round);
            }

            // An approaching train replaces the minutes text with "Approaching" but keeps the
            // background chosen above.
            if (arrivalResults.get(position).getIsApproaching()) {

                SpannableString s = new SpannableString("Approaching");
                s.setSpan(new RelativeSizeSpan(0.3f), 0, 11, 0);

                arrivalViewHolder.timeText.setText(s);
            }

            arrivalViewHolder.runText.setText(String.format("#%s", arrivalResults.get(position).getRunNum()));

            // A destination stop id of "0" clears the destination line; any other id shows "to"
            // and the destination description.
            if (arrivalResults.get(position).getDestinationStopId().equalsIgnoreCase("0")) {
                arrivalViewHolder.infoText.setText("");
            } else {
                arrivalViewHolder.infoText.setText("\u2022 to " + arrivalResults.get(position).getDestinationDescription());
            }

            // A scheduled row shows a blue calendar icon and clears the destination text; any
            // other row shows a green signal icon.
            if (arrivalResults.get(position).getIsScheduled()) {
                arrivalViewHolder.statusIcon.setText("{fa-calendar}");
                arrivalViewHolder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.blue_line));
                arrivalViewHolder.statusIcon.setVisibility(View.VISIBLE);
                arrivalViewHolder.infoText.setText("");
            } else {
                arrivalViewHolder.statusIcon.setText("{fa-signal}");
                arrivalViewHolder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.green_line));
                arrivalViewHolder.statusIcon.setVisibility(View.VISIBLE);
            }

            // Runs after the scheduled check, so a delay always ends with an orange signal icon,
            // even on a scheduled row.
            if (arrivalResults.get(position).getIsDelay()) {
                arrivalViewHolder.statusIcon.setText("{fa-signal}");
                arrivalViewHolder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.orange_line));
                arrivalViewHolder.statusIcon.setVisibility(View.VISIBLE);
            }

            // Maps each route code to its badge drawable and line name; "Pexp" reuses the purple
            // drawable. Only the yellow case changes the text colour. Any other code gets the
            // generic prediction_header background and keeps its current text.
            switch (arrivalResults.get(position).getRouteCode()) {
                case "Red":
                    arrivalViewHolder.lineText.setBackgroundResource(R.drawable.cta_train_red);
                    arrivalViewHolder.lineText.setText("Red Line");
                    break;
                case "Blue":
                    arrivalViewHolder.lineText.setBackgroundResource(R.drawable.cta_train_blue);
                    arrivalViewHolder.lineText.setText("Blue Line");
                    break;
                case "Brn":
                    arrivalViewHolder.lineText.setBackgroundResource(R.drawable.cta_train_brown);
                    arrivalViewHolder.lineText.setText("Brown Line");
                    break;
                case "G":
                    arrivalViewHolder.lineText.setBackgroundResource(R.drawable.cta_train_green);
                    arrivalViewHolder.lineText.setText("Green Line");
                    break;
                case "Org":
                    arrivalViewHolder.lineText.setBackgroundResource(R.drawable.cta_train_orange);
                    arrivalViewHolder.lineText.setText("Orange Line");
                    break;
                case "P":
                    arrivalViewHolder.lineText.setBackgroundResource(R.drawable.cta_train_purple);
                    arrivalViewHolder.lineText.setText("Purple Line");
                    break;
                case "Pexp":
                    arrivalViewHolder.lineText.setBackgroundResource(R.drawable.cta_train_purple);
                    arrivalViewHolder.lineText.setText("Purple Exp. Line");
                    break;
                case "Pink":
                    arrivalViewHolder.lineText.setBackgroundResource(R.drawable.cta_train_pink);
                    arrivalViewHolder.lineText.setText("Pink Line");
                    break;
                case "Y":
                    arrivalViewHolder.lineText.setBackgroundResource(R.drawable.cta_train_yellow);
                    arrivalViewHolder.lineText.setText("Yellow Line");
                    arrivalViewHolder.lineText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    break;
                default:
                    arrivalViewHolder.lineText.setBackgroundResource(R.drawable.prediction_header);
                    break;
            }

            // Kept final so the map callbacks below can use this row after the bind returns.
            final TrainArrivalsResults results = arrivalResults.get(position);

            //draws map inside the item list using MapView
            MapView m = arrivalViewHolder.map;
            if (m != null) {
                // Starts the MapView with no saved state each time the row is bound; the map is
                // set up later in the async callback.
                m.onCreate(null);
                m.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {

                        if (QuickTrackHelper.isNightMode(getContext(TrainArrivalsAdapter.this))) {
                            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(TrainArrivalsAdapter.this), R.raw.map_dark));
                        }

                        // With gestures off, dragging on the card scrolls the list instead of
                        // panning the map, and taps still reach the map click listener.
                        googleMap.getUiSettings().setAllGesturesEnabled(false);
                        googleMap.getUiSettings().setMapToolbarEnabled(false);

                        // A null latitude or "0" counts as having no position. That case centres
                        // on QuickTrackHelper's default place at zoom 8 and labels the row
                        // "Scheduled".
                        if (results.getLat() != null && !results.getLat().equals("0")) {
                            Double lat = Double.parseDouble(results.getLat());
                            Double lon = Double.parseDouble(results.getLon());

                            CameraPosition camera = new CameraPosition.Builder()
                                    .zoom(15f)
                                    .target(new LatLng(lat, lon))
                                    .build();

                            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera));

                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext(TrainArrivalsAdapter.this));

                            // The train marker is drawn unless the "pref_cta_train_icon" setting
                            // is false; it defaults to true.
                            if (sharedPreferences.getBoolean("pref_cta_train_icon", true)) {
                                // The heading must parse as an integer, because Integer.valueOf
                                // throws inside this callback otherwise.
                                if (results.getHeading() != null) {
                                    googleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(lat, lon))
                                            .anchor(0.5f, 0.5f)
                                            .icon(QuickTrackHelper.getTrainIconDirection(Integer.valueOf(results.getHeading()))));
                                }
                            }

                            // A tap on the map opens displayRunSchedule for this row's result.
                            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                @Override
                                public void onMapClick(LatLng latLng) {
                                    displayRunSchedule(results);
                                }
                            });
                        } else {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(QuickTrackHelper.LAT_LNG_DEFAULT, 8f));
                            // Runs inside the callback, after the bind has returned, so it
                            // overwrites the destination text that onBindViewHolder set.
                            arrivalViewHolder.infoText.setText("\u2022 Scheduled");
                        }

                    }
                });
            }

            // Rows from a run schedule swap the line name on the badge for the stop's name,
            // keeping the line colour.
            if (arrivalResults.get(position).getRunSchedule()) {
                arrivalViewHolder.lineText.setText(arrivalResults.get(position).getStopName());
            }

        } catch (Exception e) {
            // The fallback hides the line badge and shows "No Service" on the late background. The
            // run text becomes a fixed message.
            arrivalViewHolder.timeText.setText("");
            arrivalViewHolder.runText.setText("No data available from CTA");
            arrivalViewHolder.infoText.setText("");
            arrivalViewHolder.timeText.setBackgroundResource(R.drawable.prediction_late_round);
            arrivalViewHolder.lineText.setVisibility(View.INVISIBLE);

            SpannableString s = new SpannableString("No\nService");
            // The span covers all 10 characters of "No\nService": 2 letters, the line break and 7
            // more letters.
            s.setSpan(new RelativeSizeSpan(0.35f), 0, 10, 0);
            arrivalViewHolder.timeText.setText(s);
            e.printStackTrace();
        }


    }

    @NonNull
    @Override
    public ArrivalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the parent's context and does not attach the row, leaving that to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_arrivals_new, parent, false);
        return new ArrivalViewHolder(v);
    }

    /**
     * Returns the context passed to the constructor; the anonymous callbacks reach it through this
     * method.
     */
    public static Context getContext(TrainArrivalsAdapter adapter) {
        return adapter.context;
    }

    /**
     * Returns the same list the adapter binds from, untyped, so changes to it show up in the list.
     */
    public ArrayList getArrivalResults() {
        return arrivalResults;
    }

    /**
     * Runs loadRunSchedule on the given adapter, so that adapter's context must be an Activity.
     */
    public static void requestRunSchedule(TrainArrivalsAdapter adapter, String runNum, String lineColor) {
        adapter.loadRunSchedule(runNum, lineColor);
    }

    @Override
    public int getItemCount() {
        // The card count follows the list's current size; a list changed from outside needs a
        // notify call before the RecyclerView sees it.
        return arrivalResults.size();
    }
}

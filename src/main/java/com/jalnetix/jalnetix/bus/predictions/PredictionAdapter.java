/*
 * Binds a list of arrival predictions to RecyclerView cards, each showing minutes until arrival, a
 * clock time, route, destination and a small map. A row whose error message is non-null shows that
 * message and a map at the default location; any other row turns its prediction time into whole
 * minutes from now, picks a background by urgency and hands its map to PredictionMapReadyCallback.
 * Tapping a card, or a map through PredictionMapClickListener, starts BusMapActivity with the
 * vehicle's details as extras. The list lives in a static field shared by every adapter instance,
 * and click handlers read it when the tap happens.
 */
package com.jalnetix.jalnetix.bus.predictions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.maps.BusMapActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.ViewHolder> {


    /**
     * Static, so each constructor call replaces the list that every adapter instance, holder and
     * click handler reads from.
     */
    public static ArrayList<PredictionResults> predictions;
    public LayoutInflater inflater;
    /**
     * Read by PredictionMapReadyCallback for preferences, styles and map type, and by openBusMap
     * to start the map screen.
     */
    public Context context;

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public PredictionAdapter(Context context, ArrayList<PredictionResults> results) {
        this.predictions = results;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }


    /**
     * Looks up the row's views once when the row is inflated; binding only changes their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView;
        public TextView stopNameView;
        public TextView stopInfoView;
        public TextView statusView;
        public TextView stopLiveView;
        public MapView mapView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            CardView cardView = itemView.findViewById(R.id.card_view);
            // Stops the CardView from adding padding to keep content clear of its rounded corners.
            cardView.setPreventCornerOverlap(false);

            timeView = itemView.findViewById(R.id.prediction_time);
            stopNameView = itemView.findViewById(R.id.prediction_stopname);
            stopInfoView = itemView.findViewById(R.id.prediction_stop_info);
            statusView = itemView.findViewById(R.id.prediction_status);
            stopLiveView = itemView.findViewById(R.id.prediction_stop_live);
            mapView = itemView.findViewById(R.id.prediction_map);

            // Bold is set here, so it is applied once per inflated row, not on every bind.
            stopNameView.setTypeface(stopNameView.getTypeface(), Typeface.BOLD);
            timeView.setTypeface(timeView.getTypeface(), Typeface.BOLD);

            // Opens the bus map when clicked
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at click time because the holder may have been rebound
                    // since it was created. A holder no longer bound to the list opens nothing.
                    if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    PredictionResults item = predictions.get(getBindingAdapterPosition());


                    // Don't open the map for error messages
                    if (item.getErrorMsg() == null) {

                        // Check if Google Maps is installed
                        if(QuickTrackHelper.isGoogleMapsInstalled(v.getContext())) {

                            // Open map with bus info
                            try {
                                // A row without vehicle info throws a NullPointerException on the
                                // next line, which the empty catch absorbs, so the tap opens
                                // nothing.
                                Intent intent = new Intent(v.getContext(), BusMapActivity.class);
                                // Same extras and keys that openBusMap sends.
                                intent.putExtra("LAT", item.getVehicleInfo().getVehicleLat());
                                intent.putExtra("LON", item.getVehicleInfo().getVehicleLon());
                                intent.putExtra("ID", item.getVehicleInfo().getVehicleId());
                                intent.putExtra("HEADING", item.getVehicleInfo().getVehicleHead());
                                intent.putExtra("PID", item.getVehicleInfo().getVehiclePid());
                                intent.putExtra("TIME", item.getVehicleInfo().getVehicleTime());
                                intent.putExtra("DESTINATION", item.getVehicleInfo().getVehicleDestination());
                                intent.putExtra("DIRECTION_ID", item.getRouteDir());
                                intent.putExtra("STOP_ID", item.getStopId());
                                intent.putExtra("TYPE", "BUS");
                                intent.putExtra("ROUTE_NUM", item.getVehicleInfo().getVehicleRouteNum());
                                v.getContext().startActivity(intent);
                            } catch (Exception e) {
                            }

                        }



                    }




                }
            });

        }
    }

    /**
     * Parses the "yyyyMMdd HH:mm" string in the device's time zone and returns whole minutes from
     * now, cut toward zero and negative once the time has passed. With the clock at 14:05:30 and a
     * time of 14:10, 4.5 minutes become 4. A string in any other format throws, and
     * onBindViewHolder catches that.
     */
    public final int getMinutesUntil(String pTime) {

        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMdd HH:mm");
        DateTime arrivalTime = dtf.parseDateTime(pTime);
        DateTime currentTime = DateTime.now();
        Minutes minutes = Minutes.minutesBetween(currentTime, arrivalTime);
        return minutes.getMinutes();

    }


    /**
     * Called by PredictionMapClickListener, which is only installed when the prediction has
     * vehicle info, so getVehicleInfo() is non-null on that path.
     */
    public final void openBusMap(PredictionResults item) {
        Intent intent = new Intent(context, BusMapActivity.class);
        intent.putExtra("LAT", item.getVehicleInfo().getVehicleLat());
        intent.putExtra("LON", item.getVehicleInfo().getVehicleLon());
        intent.putExtra("ID", item.getVehicleInfo().getVehicleId());
        intent.putExtra("HEADING", item.getVehicleInfo().getVehicleHead());
        intent.putExtra("PID", item.getVehicleInfo().getVehiclePid());
        intent.putExtra("TIME", item.getVehicleInfo().getVehicleTime());
        intent.putExtra("DESTINATION", item.getVehicleInfo().getVehicleDestination());
        intent.putExtra("DIRECTION_ID", item.getRouteDir());
        intent.putExtra("STOP_ID", item.getStopId());
        intent.putExtra("TYPE", "BUS");
        intent.putExtra("ROUTE_NUM", item.getVehicleInfo().getVehicleRouteNum());

        context.startActivity(intent);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent gives the row its layout params; false leaves attaching the row to
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_predictions_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A non-null error message is what marks an error row.
        if (predictions.get(position).getErrorMsg() != null) {

            // INVISIBLE rather than GONE keeps the card's layout the same size as a normal row.
            holder.timeView.setVisibility(View.INVISIBLE);
            String error = predictions.get(position).getErrorMsg();
            holder.stopLiveView.setVisibility(View.INVISIBLE);
            holder.stopNameView.setText(error);
            holder.stopInfoView.setText("");

            // Matches the exact text, ignoring case, to add an explanatory line.
            if (error.toLowerCase().equals("no arrival times")) {
                holder.stopInfoView.setText("• No data from CTA");
            }
            holder.statusView.setVisibility(View.INVISIBLE);

            // Load default map on error
            if (holder.mapView != null) {
                // The MapView needs onCreate before getMapAsync; it runs again on each bind of a
                // recycled holder.
                holder.mapView.onCreate(null);
                holder.mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap googleMap) {
                        googleMap.getUiSettings().setAllGesturesEnabled(false);
                        googleMap.getUiSettings().setMapToolbarEnabled(false);

                        int mapType = QuickTrackHelper.getMapType(context);
                        googleMap.setMapType(mapType);

                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(QuickTrackHelper.LAT_LNG_DEFAULT, 10f));

                        // Replaces any listener a previous normal bind put on this holder's map,
                        // so a recycled row's map no longer opens an earlier prediction.
                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                            }
                        });
                    }
                });
            }


        } else {
            // Any failure while binding, such as a badly formatted time, falls through to the
            // placeholder text in the catch.
            try {

                PredictionResults prediction = predictions.get(position);
                // A holder that last showed an error row has these two hidden.
                holder.timeView.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.VISIBLE);
                int remainingTime = getMinutesUntil(prediction.getPredictTime());

                if (remainingTime <= 0) {
                    // Zero or negative minutes, meaning due now or already past, show text instead
                    // of a number.
                    SpannableString arrivingText = new SpannableString("Arriving\nSoon");
                    // Span 0 to 13 covers all 13 characters ("Arriving" 8, newline 1, "Soon" 4),
                    // shrinking the whole label to 35%.
                    arrivingText.setSpan(new RelativeSizeSpan(0.35f), 0, 13, 0);
                    holder.timeView.setText(arrivingText);
                } else {
                    SpannableString unitText = new SpannableString("min");
                    unitText.setSpan(new RelativeSizeSpan(0.30f), 0, 3, 0);

                    // For 7 minutes this shows "7" over a smaller "min" at 30% size.
                    holder.timeView.setText(TextUtils.concat(remainingTime + "\n", unitText));
                }


                // Determine colors
                if (remainingTime < 3) {
                    holder.timeView.setBackgroundResource(R.drawable.prediction_now_round);
                } else if (remainingTime < 10) {
                    holder.timeView.setBackgroundResource(R.drawable.prediction_normal_round);
                } else {
                    holder.timeView.setBackgroundResource(R.drawable.prediction_late_round);
                }


                // With no vehicle info the live indicator is hidden, and the map callback centers
                // on the default location.
                if (prediction.getVehicleInfo() == null) {
                    holder.statusView.setText("No GPS Data");
                    holder.stopLiveView.setVisibility(View.INVISIBLE);
                } else {
                    // 12-hour clock with AM/PM marker, in the default locale.
                    SimpleDateFormat ft = new SimpleDateFormat("hh:mm a");
                    holder.stopLiveView.setVisibility(View.VISIBLE);

                    // Create an instance of Calendar.
                    Calendar gc = Calendar.getInstance();

                    // Add the remaining minutes.
                    gc.add(Calendar.MINUTE, remainingTime);

                    // Use the getTime method to return a Date.
                    Date dateObj = gc.getTime();

                    // A vehicle with no report time shows N/A even though its position is present.
                    if (prediction.getVehicleInfo().getVehicleTime() == null) {
                        holder.statusView.setText("N/A");
                    } else {
                        holder.statusView.setText(ft.format(dateObj));
                    }
                }

                // The stop name view is reused to show the route number on prediction rows.
                holder.stopNameView.setText("#" + predictions.get(position).getRouteNum());
                holder.stopInfoView.setText("• to " + predictions.get(position).getRouteDestination() + " (#" + predictions.get(position).getVehicleId() + ")");

                // Adds map to view
                if (holder.mapView != null) {
                    holder.mapView.onCreate(null);
                    // A new callback per bind captures this row's prediction, so a map that
                    // finishes loading late still uses the data it was created with.
                    holder.mapView.getMapAsync(new PredictionMapReadyCallback(this, prediction));
                }

            } catch (Exception e) {
                // Placeholder shown when binding throws; it reuses the late background.
                holder.timeView.setText("E");
                holder.stopNameView.setText("No data available");
                holder.stopInfoView.setText("Please try again");
                holder.timeView.setBackgroundResource(R.drawable.prediction_late_round);
                e.printStackTrace();
            }
        }

    }



    @Override
    public int getItemCount() {
        return predictions.size();
    }


    public int getCount() {
        return predictions.size();
    }

    public Object getItem(int i) {
        return predictions.get(i);
    }

}

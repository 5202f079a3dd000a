/*
 * Lists the stations of one train line in a RecyclerView, colours each row badge from a line code,
 * labels it from the station name, filters rows by stop id or stop name, and on a tap opens
 * TrainArrivalsActivity for that stop. The line code is the index string TrainRoutesAdapter sends,
 * "0" to "7". The station lists are static and shared: the constructor installs a new list, the
 * first filter pass copies stations into filteredStations, and each published result replaces
 * stations. A tap also hands the line code to CurrentRouteHandler, backed by a private preferences
 * file, before the activity starts.
 */
package com.jalnetix.jalnetix.train.stations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.CurrentRouteHandler;
import com.jalnetix.jalnetix.train.arrivals.TrainArrivalsActivity;

import java.util.ArrayList;

public class TrainStationsAdapter extends RecyclerView.Adapter<TrainStationsAdapter.ViewHolder> implements Filterable {

    public LayoutInflater inflater;
    public Context context;
    public String lineColor;
    /**
     * Rows currently shown; replaced by every filter result, even an empty one.
     */
    public static ArrayList<TrainStationResults> stations;
    /**
     * Full-list snapshot for filtering; null until the first query after construction.
     */
    public static ArrayList<TrainStationResults> filteredStations;

    public TrainStationsAdapter(Context context, ArrayList<TrainStationResults> stations, String lineColor) {

        // Assigns the static list, so this replaces the stations for every instance.
        this.stations = stations;
        // Drop the full list cached by an earlier adapter so an empty query restores this line's stations
        setFilteredStations(null);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lineColor = lineColor;

    }
    @Override
    @NonNull
    public TrainStationsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_train_stations_new, viewGroup, false);
        return new TrainStationsAdapter.ViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(@NonNull TrainStationsAdapter.ViewHolder viewHolder, int position) {

        // Starts from the up_n colour so a code outside "0" to "7", such as "-1", does not keep a
        // recycled row's colour. A null lineColor makes the switch throw NullPointerException.
        GradientDrawable drawable = (GradientDrawable) viewHolder.icon.getBackground();
        drawable.setColor(ContextCompat.getColor(context, R.color.up_n));
        switch (lineColor) {
            case "0":
                drawable.setColor(ContextCompat.getColor(context, R.color.red_line));
                break;
            case "1":
                drawable.setColor(ContextCompat.getColor(context, R.color.blue_line));
                break;
            case "2":
                drawable.setColor(ContextCompat.getColor(context, R.color.brown_line));
                break;
            case "3":
                drawable.setColor(ContextCompat.getColor(context, R.color.green_line));
                break;
            case "4":
                drawable.setColor(ContextCompat.getColor(context, R.color.orange_line));
                break;
            case "5":
                drawable.setColor(ContextCompat.getColor(context, R.color.purple_line));
                break;
            case "6":
                drawable.setColor(ContextCompat.getColor(context, R.color.pink_line));
                break;
            case "7":
                drawable.setColor(ContextCompat.getColor(context, R.color.yellow_line));
                break;

        }

        viewHolder.stopName.setText(stations.get(position).getStationName());
        viewHolder.stopDesc.setText(stations.get(position).getStopName());
        // Badge text is a leading number of up to three digits plus the two characters after it,
        // else the first letter. For example "95th Street": "95t" fails, "95" parses, so the badge
        // is "95th"; "Addison" gives "A". A name shorter than three characters throws
        // StringIndexOutOfBoundsException at the first substring.
        String name = stations.get(position).getStationName();
        if(isNumeric(name.substring(0, 3))){
            viewHolder.icon.setText(name.substring(0, 5));
        } else if(isNumeric(name.substring(0, 2))){
            viewHolder.icon.setText(name.substring(0, 4));
        } else if(isNumeric(name.substring(0, 1))){
            viewHolder.icon.setText(name.substring(0, 3));
        } else {
            viewHolder.icon.setText(name.substring(0, 1));
        }
        // Longer badges get smaller text to fit: 1 character 26sp, 2 or 3 characters 24sp, 4
        // characters 18sp, 5 characters 14sp, so "95th" gets 18sp.
        switch (viewHolder.icon.getText().length()) {
            case 1:
                viewHolder.icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                break;
            case 2:
            case 3:
                viewHolder.icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                break;
            case 4:
                viewHolder.icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case 5:
                viewHolder.icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
        }

        stations.get(position).getStopName();
    }

    public static ArrayList getStations() { return stations; }
    public static ArrayList setStations(ArrayList newStations) { stations = newStations; return stations; }
    public static Context getContext(TrainStationsAdapter adapter) { return adapter.context; }
    public static String getLineColor(TrainStationsAdapter adapter) { return adapter.lineColor; }
    public static ArrayList getFilteredStations() { return filteredStations; }
    public static ArrayList setFilteredStations(ArrayList newFilteredStations) { filteredStations = newFilteredStations; return filteredStations; }
    /**
     * True when Double.parseDouble accepts the string, so signs, a decimal point and surrounding
     * spaces also count as numeric; null throws NullPointerException rather than returning false.
     */
    public static boolean isNumeric(String str){
        try {
            Double.parseDouble(str);
        } catch(NumberFormatException nfe){
            return false;
        }

        return true;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                // Lower-cased so the match ignores case on both sides.
                String charString = constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                ArrayList<TrainStationResults> filteredList = new ArrayList<>();
                // Copies stations on the first query after construction.
                if (getFilteredStations() == null){
                    setFilteredStations(new ArrayList<>(getStations()));
                }

                // An empty query returns the snapshot object itself, so stations and
                // filteredStations then share one list.
                if (constraint.length() == 0){
                    filterResults.count = getFilteredStations().size();
                    filterResults.values = getFilteredStations();
                } else {
                    // This searches the full copy, so a shorter query widens the result again.
                    // A stop whose id and name both match is added only once. A null stop
                    // id or stop name throws.
                    for (int i = 0; i < getFilteredStations().size(); i++){
                        String stopId = ((TrainStationResults) getFilteredStations().get(i)).getStopId().toLowerCase();
                        if (stopId.contains(charString)) {
                            filteredList.add((TrainStationResults) getFilteredStations().get(i));
                        } else if (((TrainStationResults) getFilteredStations().get(i)).getStopName().toLowerCase().contains(charString)) {
                            filteredList.add((TrainStationResults) getFilteredStations().get(i));
                        }
                    }
                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();
                }
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {

                // Always replaces the shown list, so a query with no match empties it, while the
                // route adapter keeps its old rows in that case.
                setStations((ArrayList<TrainStationResults>) results.values);
                notifyDataSetChanged();
            }
        };
    }
    @Override
    public int getItemCount() { return stations.size(); }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView stopName;
        public TextView stopDesc;
        public TextView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            stopName = itemView.findViewById(R.id.stop_name);
            stopDesc = itemView.findViewById(R.id.stop_desc);
            icon = itemView.findViewById(R.id.train_icon);
            stopName.setTypeface(stopName.getTypeface(), Typeface.BOLD);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads from the shown list, which after filtering is the match list, so the
                    // tapped position maps to the filtered row.
                    TrainStationResults station = stations.get(getBindingAdapterPosition());

                    Intent intent = new Intent(getContext(TrainStationsAdapter.this), TrainArrivalsActivity.class);
                    intent.putExtra("STOP_ID", station.getStopId());
                    intent.putExtra("PARENT_STOP_ID", station.getParentStopId());
                    intent.putExtra("STOP_NAME", station.getStopName());
                    // STATION_NAME carries the description name, not the row title.
                    intent.putExtra("STATION_NAME", station.getStationDescName());
                    intent.putExtra("TRAIN_DIRECTION", station.getDirectionId());
                    // LINE_COLOR forwards the code this adapter was built with.
                    intent.putExtra("LINE_COLOR", getLineColor(TrainStationsAdapter.this));

                    // Stores the line code through CurrentRouteHandler in the private
                    // "JalneTix.cr.pref" file before the arrivals screen starts.
                    SharedPreferences pref = getContext(TrainStationsAdapter.this).getSharedPreferences("JalneTix.cr.pref", Context.MODE_PRIVATE);
                    CurrentRouteHandler routeHandler = new CurrentRouteHandler(pref);
                    routeHandler.setLineColor(getLineColor(TrainStationsAdapter.this));
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}

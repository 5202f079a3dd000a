package com.jalnetix.jalnetix.bus.stops;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.jalnetix.jalnetix.bus.predictions.PredictionsActivity;
import com.jalnetix.jalnetix.database.CurrentRouteHandler;

import java.util.ArrayList;

/**
 * This is the master adapter used for populating all the bus stops in the
 * StopsActivity class. When a particular stop is selected from StopsActivity,
 * a PredictionsActivity is started for that stop.
 */
public class StopsAdapter extends RecyclerView.Adapter<StopsAdapter.ViewHolder> implements Filterable {

    public LayoutInflater inflater;
    public Context context;
    /**
     * Both lists are static, so every adapter instance shares them, and constructing a new adapter
     * replaces them for all. stopResults is the list currently shown, and filtering narrows it.
     * originalResults holds the full list copied on the first filter.
     */
    public static ArrayList<StopResults> stopResults;
    public static ArrayList<StopResults> originalResults;

    /**
     * Constructor - sets the current context and stop results associated
     * with the route.
     *
     * @param context The current stop activity context.
     * @param data    The stop results associated with the route.
     */
    public StopsAdapter(Context context, ArrayList<StopResults> data) {
        setStopResults(data);
        // Drop the full list cached by an earlier adapter so filtering uses this route's stops
        setOriginalResults(null);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Inflates the stop row view.
     *
     * @param parent   The parent view
     * @param viewType The type of view
     * @return The ViewHolder object associated with the row view.
     */

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stops_new,
                parent, false);

        return new ViewHolder(view);
    }


    /**
     * Populates the row view with the results from the bus stop.
     *
     * @param holder   The row view holder.
     * @param position The current row position in the list.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes the shared displayed list, which may already be narrowed by a filter.
        holder.stopNameView.setText(stopResults.get(position).getStopName());
        holder.stopIdView.setText("#" + stopResults.get(position).getStopId());
        holder.routeDirView.setText(stopResults.get(position).getRouteDir() + " on");

        String sName = stopResults.get(position).getStopName();
        GradientDrawable bg = (GradientDrawable) holder.stopIconView.getBackground();

        // A null or unparseable color falls back to the theme's primary color.
        try {
            bg.setColor(Color.parseColor(stopResults.get(position).getColor()));
        } catch (Exception e) {
            bg.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        // Leading digits in a stop name become the icon text. "1234 N Clark" gives "1234" (five
        // chars, trimmed). "9th St" passes only the one-char check and gives "9th". "Clark" gives
        // "C". A shorter name is cut at its own end. Text size then shrinks from 26sp at one char
        // to 14sp at five.
        int n = sName.length();
        if (isNumeric(sName.substring(0, Math.min(3, n))))
            holder.stopIconView.setText(sName.substring(0, Math.min(5, n)).trim());
        else if (isNumeric(sName.substring(0, Math.min(2, n))))
            holder.stopIconView.setText(sName.substring(0, Math.min(4, n)));
        else if (isNumeric(sName.substring(0, Math.min(1, n))))
            holder.stopIconView.setText(sName.substring(0, Math.min(3, n)));
        else
            holder.stopIconView.setText(sName.substring(0, Math.min(1, n)));


        // Adjust size of bus stop icon to fit the number of characters

        if (holder.stopIconView.getText().length() == 5)
            holder.stopIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        else if (holder.stopIconView.getText().length() == 4)
            holder.stopIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        else if (holder.stopIconView.getText().length() == 3)
            holder.stopIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        else if (holder.stopIconView.getText().length() == 2)
            holder.stopIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        else if (holder.stopIconView.getText().length() == 1)
            holder.stopIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);

    }

    /**
     * Determines the number of results in the StopResults object.
     *
     * @return total number of results
     */

    public int getItemCount() {
        // The count follows the displayed list, so it drops while a filter is active.
        return stopResults.size();
    }

    /**
     * Determines if a string is numeric or not.
     *
     * @param stringVal The string that is being tested.
     * @return Bool depending on if it is or isn't numeric.
     */

    public static boolean isNumeric(String stringVal) {
        try {
            Double.parseDouble(stringVal);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Sets the filter action for the search field.
     *
     * @return the resulting stop results from the filter.
     */

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps the shared displayed list for the filter output and redraws every row.
                setStopResults((ArrayList<StopResults>) filterResults.values);
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // Matching ignores case and checks the stop ID first, then the stop name.
                String filterString = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                final ArrayList<StopResults> returnList = new ArrayList<>();

                // The first query snapshots the full list, so later queries search all stops
                // rather than the previous narrowed result. The constructor resets this to null
                // for each new route.
                if (StopsAdapter.getOriginalResults() == null)
                    StopsAdapter.setOriginalResults(new ArrayList<>(StopsAdapter.getStopResults()));

                // An empty query shows the full snapshot list itself, not a copy.
                if (charSequence.length() == 0) {
                    results.count = StopsAdapter.getOriginalResults().size();
                    results.values = StopsAdapter.getOriginalResults();
                } else {
                    // The else-if adds a stop only once, even when both its ID and its name match.
                    for (int i = 0; i < StopsAdapter.getOriginalResults().size(); i++) {
                        if (((StopResults) StopsAdapter.getOriginalResults().get(i)).getStopId().toLowerCase().contains(filterString)) {
                            returnList.add((StopResults) StopsAdapter.getOriginalResults().get(i));
                        } else if (((StopResults) StopsAdapter.getOriginalResults().get(i)).getStopName().toLowerCase().contains(filterString)) {
                            returnList.add((StopResults) StopsAdapter.getOriginalResults().get(i));
                        }
                    }
                    results.values = returnList;
                    results.count = returnList.size();
                }

                return results;
            }
        };
    }


    /**
     * The ViewHolder class for the stop activity view.
     */

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView stopNameView, stopIdView, routeDirView, stopIconView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            stopIdView = itemView.findViewById(R.id.stop_id);
            stopNameView = itemView.findViewById(R.id.stop_name);
            routeDirView = itemView.findViewById(R.id.route_direction);
            stopIconView = itemView.findViewById(R.id.stop_icon);

            // The bold face is applied once per holder, not on each bind.
            stopNameView.setTypeface(stopNameView.getTypeface(), Typeface.BOLD);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The position is resolved at click time, so the stop is read from the list
                    // currently shown, including a filtered one.
                    int position = getBindingAdapterPosition();
                    StopResults stopRes = (StopResults) getStopResults().get(position);

                    Intent intent = new Intent(StopsAdapter.getContext(StopsAdapter.this), PredictionsActivity.class);
                    intent.putExtra("STOP_ID", stopRes.getStopId());
                    intent.putExtra("STOP_NAME", stopRes.getStopName());
                    intent.putExtra("STOP_LAT", stopRes.getLat());
                    intent.putExtra("STOP_LON", stopRes.getLon());
                    intent.putExtra("ROUTE_DIR", stopRes.getRouteDir());
                    intent.putExtra("ROUTE_NUM", stopRes.getRouteNum());
                    intent.putExtra("ROUTE_NAME", stopRes.getRouteName());

                    // The chosen stop is saved as the current stop in the same preference file
                    // that StopsActivity falls back to. This happens before PredictionsActivity
                    // starts.
                    SharedPreferences crPreference = getContext(StopsAdapter.this).getSharedPreferences("JalneTix.cr.pref", Context.MODE_PRIVATE);
                    CurrentRouteHandler crHandler = new CurrentRouteHandler(crPreference);
                    crHandler.setStopId(stopRes.getStopId());
                    crHandler.setStopName(stopRes.getStopName());
                    crHandler.setStopLat(stopRes.getLat());
                    crHandler.setStopLon(stopRes.getLon());

                    view.getContext().startActivity(intent);

                }
            });

        }
    }

    /**
     * Raw, static access to the shared lists, used from the filter and the click handler.
     */
    public static ArrayList getStopResults() {
        return stopResults;
    }

    public static ArrayList setStopResults(ArrayList stops) {
        stopResults = stops;
        return stopResults;
    }

    public static ArrayList getOriginalResults() {
        return originalResults;
    }

    public static ArrayList setOriginalResults(ArrayList stops) {
        originalResults = stops;
        return originalResults;
    }

    public static Context getContext(StopsAdapter adapter) {
        return adapter.context;
    }
}

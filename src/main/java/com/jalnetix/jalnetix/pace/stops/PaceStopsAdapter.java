package com.jalnetix.jalnetix.pace.stops;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

/**
 * ListView adapter for Pace stops. The stop list is static, shared with the filter and any other
 * instance, and replaced by each constructor.
 */
public class PaceStopsAdapter extends BaseAdapter implements Filterable {

    public static ArrayList<PaceStopsResult> stops;
    /**
     * Copy of the stops taken on the first filter call; an empty query shows it again.
     */
    public static ArrayList<PaceStopsResult> filteredStops;
    public LayoutInflater inflater;
    public Context context;

    // Stores the stops list shared by this adapter
    public PaceStopsAdapter(Context context, ArrayList<PaceStopsResult> stops) {
        PaceStopsAdapter.stops = stops;
        // Drop the copy taken by an earlier adapter so an empty query restores this route's stops
        setFilteredStops(null);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return stops.size();
    }

    @Override
    public Object getItem(int position) {
        return stops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change whenever the list is filtered.
        return position;
    }

    public static class StopViewHolder {
        public TextView stopIdView;
        public TextView stopNameView;
        public TextView directionView;
        public TextView iconView;
    }

    // Builds the row view for a stop
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StopViewHolder holder;

        if (convertView == null) {
            // With a null parent, layout parameters from the root of row_pace_stops are not
            // applied.
            convertView = inflater.inflate(R.layout.row_pace_stops, null);
            holder = new StopViewHolder();
            holder.stopIdView = convertView.findViewById(R.id.stop_id);
            holder.stopNameView = convertView.findViewById(R.id.stop_name);
            holder.directionView = convertView.findViewById(R.id.route_direction);
            holder.iconView = convertView.findViewById(R.id.stop_icon);

            holder.stopNameView.setTypeface(holder.stopNameView.getTypeface(), Typeface.BOLD);

            convertView.setTag(holder);
        } else {
            holder = (StopViewHolder) convertView.getTag();
        }

        PaceStopsResult curItem = stops.get(position);

        // Icon background in the Pace color
        GradientDrawable gradientDrawable = (GradientDrawable) holder.iconView.getBackground();
        gradientDrawable.setColor(ContextCompat.getColor(context, R.color.pacePrimary));

        // The "Error" row built by PaceStopsActivity shows a large "Error" label and no stop id.
        if (curItem.getStopName().equals("Error")) {
            holder.stopNameView.setText(curItem.getStopName());
            holder.stopIdView.setText("");
            holder.directionView.setText(curItem.getDirectionName() + " on");
            holder.iconView.setText("Error");
            holder.iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        else {
            holder.stopNameView.setText(curItem.getStopName());

            holder.stopIdView.setText("#" + curItem.getStopId());

            holder.directionView.setText(curItem.getDirectionName() + " on");

            String stopName = curItem.getStopName();
            int nameLength = stopName.length();
            // The icon label comes from leading digits. For example, "1234 Elm" passes the
            // three-character test, and substring(0, 5) trimmed gives "1234". A shorter name
            // gives what it has, so "95" is labelled "95".
            if (isNumeric(stopName.substring(0, Math.min(3, nameLength)))) {
                holder.iconView.setText(stopName.substring(0, Math.min(5, nameLength)).trim());
            } else if (isNumeric(stopName.substring(0, Math.min(2, nameLength)))) {
                holder.iconView.setText(stopName.substring(0, Math.min(4, nameLength)));
            } else if (isNumeric(stopName.substring(0, Math.min(1, nameLength)))) {
                holder.iconView.setText(stopName.substring(0, Math.min(3, nameLength)));
            } else {
                holder.iconView.setText(stopName.substring(0, Math.min(1, nameLength)));
            }

            // Font size by label length: 5→14sp, 4→18sp, 2–3→24sp, 1→26sp. Any other length keeps
            // the size already on a recycled view.
            if (holder.iconView.getText().length() == 5) {
                holder.iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else if (holder.iconView.getText().length() == 4) {
                holder.iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else if (holder.iconView.getText().length() == 3) {
                holder.iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else if (holder.iconView.getText().length() == 2) {
                holder.iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else if (holder.iconView.getText().length() == 1) {
                holder.iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            }
        }
        return convertView;
    }

    public static ArrayList getStops() {
        return stops;
    }

    public static ArrayList setStops (ArrayList stops) {
        PaceStopsAdapter.stops = stops;
        return PaceStopsAdapter.stops;
    }

    public static ArrayList getFilteredStops() {
        return filteredStops;
    }

    public static ArrayList setFilteredStops (ArrayList filteredStops) {
        PaceStopsAdapter.filteredStops = filteredStops;
        return PaceStopsAdapter.filteredStops;
    }

    /**
     * parseDouble also accepts surrounding whitespace, a sign, a decimal point and exponents, so
     * "12 " counts as numeric. A null argument throws NullPointerException, which is not caught.
     */
    public static boolean isNumeric(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch(NumberFormatException e) {
            return false;
        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            public FilterResults performFiltering(CharSequence searchString) {
                // get searchString for processing
                String searchStr = searchString.toString().toLowerCase();

                // Create a FilterResults object
                FilterResults results = new FilterResults();

                // Holds the stops matching the search
                ArrayList<PaceStopsResult> temp = new ArrayList<>();

                // Filters data by searchStr, then adds the info to the arrayList
                if (getFilteredStops() == null)
                    setFilteredStops(new ArrayList<>(getStops()));  // saves the original data in getFilteredStops()

                if (searchString.length() == 0) {
                    results.count = getFilteredStops().size();
                    results.values = getFilteredStops();

                } else {
                    // Searches the full copy, so a shorter query widens the result again.
                    // Matches the name first, then the id, so each stop is added at most once.
                    for (int i = 0; i < getFilteredStops().size(); i++) {
                        // Matches stop name first
                        String stopData = ((PaceStopsResult) getFilteredStops().get(i)).getStopName();
                        boolean nameMatch = stopData.toLowerCase().contains(searchStr);
                        if (nameMatch)
                            temp.add((PaceStopsResult) getFilteredStops().get(i));  // adds the filtered data to a temporary array list

                        // Search stop id second, unless the name already matched
                        stopData = ((PaceStopsResult) getFilteredStops().get(i)).getStopId();
                        if (!nameMatch && stopData.toLowerCase().contains(searchStr))
                            temp.add((PaceStopsResult) getFilteredStops().get(i));  // adds the filtered data to a temporary array list

                    }
                    results.values = temp;
                    results.count = temp.size();
                }

                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {

                // With zero matches the stop list is left unchanged and the view is invalidated.
                if (results.count == 0) {
                    // No matches: invalidate the current list
                    notifyDataSetInvalidated();
                } else {
                    // Replace the shown stops with the matches and refresh
                    setStops((ArrayList) results.values);
                    notifyDataSetChanged();
                }

            }

        };
    }

}

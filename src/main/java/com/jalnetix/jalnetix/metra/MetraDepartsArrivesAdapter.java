/*
 * Supplies station rows for an AdapterView from a list of comma-separated strings held per
 * instance. getView recycles or inflates a row and shows only the second field of the entry at
 * that position, while getCount and getItem read the same list.
 */
package com.jalnetix.jalnetix.metra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

/**
 * This class represents the MetraDepartsArrivesAdapter
 */
public class MetraDepartsArrivesAdapter extends BaseAdapter {

    // Adapter variables
    public ArrayList<String> stations;
    public LayoutInflater inflater;
    public Context context;

    // Constructor to instantiate variables
    public MetraDepartsArrivesAdapter(Context context, ArrayList<String> stations) {

        // Each adapter keeps its own list, so a departures and an arrivals adapter each show their
        // own stations.
        this.stations = stations;
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final DepartsArrivesViewHolder holder;

        // The holder stored as the tag saves repeating findViewById each time a row is recycled.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_metra_stations, null);
            holder = new DepartsArrivesViewHolder();

            holder.stationName = convertView.findViewById(R.id.metra_station_name);

            convertView.setTag(holder);

        } else {

            // View is already instantiated, reuse current view
            holder = (DepartsArrivesViewHolder) convertView.getTag();

        }

        String station = stations.get(position);

        String[] lineSplit = station.split(",");

        // Each entry needs at least two comma-separated fields, or index 1 is out of bounds; for
        // an entry "a,b,c" the row shows "b", while getItem still returns the whole string.
        holder.stationName.setText(lineSplit[1]);

        return convertView;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class DepartsArrivesViewHolder {

        public TextView stationName;

    }

}

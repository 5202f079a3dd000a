/*
 * Supplies ListView rows for a list of route directions, each with the direction text and a
 * compass icon picked by the direction's first letter. A row view is inflated once, keeps its two
 * child views in a ViewHolder tag, and is refilled for whatever position it is reused at. The list
 * lives in a static field, so creating a new adapter swaps the list that every instance reads.
 */
package com.jalnetix.jalnetix.bus.directions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

/**
 *
 * Adapter to populate ListView with directions
 *
 */
public class DirectionsAdapter extends BaseAdapter {
    public static class ViewHolder {
        public TextView directionText;
        public ImageView directionIcon;
    }

    public Context context;
    public LayoutInflater inflater;
    /**
     * Static, so it is shared by all instances and set by the latest constructor call.
     */
    public static ArrayList<DirectionResults> directions;

    public DirectionsAdapter(Context context, ArrayList<DirectionResults> directions) {
        DirectionsAdapter.directions = directions;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return directions.size();
    }

    @Override
    public Object getItem(int position) {
        return directions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids carry no meaning across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and looked up; a recycled row brings its holder back
        // through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_directions, null);
            holder = new ViewHolder();
            holder.directionText = convertView.findViewById(R.id.direction);
            holder.directionIcon = convertView.findViewById(R.id.direction_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.directionText.setText(directions.get(position).getDirection());
        // Expects a non-empty direction: "Northbound" gives "N" and loads ic_north. Names starting
        // with any other letter load no new icon.
        String dir = directions.get(position).getDirection().substring(0, 1);
        if (dir.equals("N")) {
            Glide.with(context).load(R.drawable.ic_north).
                    into(holder.directionIcon);
        } else if (dir.equals("S")) {
            Glide.with(context).load(R.drawable.ic_south).
                    into(holder.directionIcon);
        } else if (dir.equals("E")) {
            Glide.with(context).load(R.drawable.ic_east).
                    into(holder.directionIcon);
        } else if (dir.equals("W")) {
            Glide.with(context).load(R.drawable.ic_west).
                    into(holder.directionIcon);
        }

        return convertView;
    }

}

/*
 * Binds "name,id" direction strings to list rows, showing the name and a compass icon picked by
 * the name's first letter. Rows are recycled through a ViewHolder stored as each view's tag.
 */
package com.jalnetix.jalnetix.pace.directions;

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

public class PaceDirectionsAdapter extends BaseAdapter {

    /**
     * Static, so one list is shared by every instance; each constructor call replaces it for all
     * adapters.
     */
    public static ArrayList<String> directions;

    public LayoutInflater inflater;
    public Context context;

    public PaceDirectionsAdapter(Context context, ArrayList<String> directions) {
        PaceDirectionsAdapter.directions = directions;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        // The position doubles as the ID, since entries carry no separate numeric key here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only newly inflated rows look up their child views; recycled rows reuse the holder kept
        // in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_pace_directions, null);

            holder = new ViewHolder();

            holder.direction = convertView.findViewById(R.id.direction);
            holder.directionIcon = convertView.findViewById(R.id.direction_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String direction = directions.get(position);

        // Only the text before the first comma is shown; the ID after it is read by the activity's
        // click handler.
        String[] data = direction.split(",");
        holder.direction.setText(data[0]);

        // data[0] must be non-empty, because substring(0, 1) needs one character. A first letter
        // other than N, S, E or W matches no case, and no icon is loaded.
        String firstLetter = data[0].substring(0, 1);
        switch (firstLetter) {
            case "N":
                Glide.with(context).load(R.drawable.ic_north).into(holder.directionIcon);
                break;

            case "S":
                Glide.with(context).load(R.drawable.ic_south).into(holder.directionIcon);
                break;

            case "E":
                Glide.with(context).load(R.drawable.ic_east).into(holder.directionIcon);
                break;

            case "W":
                Glide.with(context).load(R.drawable.ic_west).into(holder.directionIcon);
                break;
        }

        return convertView;

    }

    public static class ViewHolder {
        public TextView direction;
        public ImageView directionIcon;
    }
}

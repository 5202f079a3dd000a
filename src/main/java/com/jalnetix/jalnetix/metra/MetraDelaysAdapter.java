/*
 * Supplies rows for an AdapterView that lists train delays. The constructor stores the list in a
 * static field shared by every instance, so a newly built adapter replaces the list that all
 * instances read. getView inflates or recycles a row, then writes the train number and a delay
 * phrase into it, and getCount and getItem read that same static list.
 */
package com.jalnetix.jalnetix.metra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garterix.metra.MetraTrainDelayResults;
import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

/**
 * This class represents the MetraDelaysAdapter
 */
public class MetraDelaysAdapter extends BaseAdapter {

    // Adapter variables
    public static ArrayList<MetraTrainDelayResults> trainDelays;
    public LayoutInflater inflater;
    public Context context;

    // Constructor to instantiate variables
    public MetraDelaysAdapter(Context context, ArrayList<MetraTrainDelayResults> trainDelays) {

        MetraDelaysAdapter.trainDelays = trainDelays;
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final DelaysViewHolder holder;

        // A null convertView means no recycled row is available, so a new row is inflated, its
        // three child views are looked up once and kept in a holder, and the holder is stored as
        // the view's tag; the else branch reads that tag back, which only works for views this
        // method created.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_metra_delays, null);
            holder = new DelaysViewHolder();

            holder.icon = convertView.findViewById(R.id.metra_delay_icon);
            holder.trainText = convertView.findViewById(R.id.metra_delay_train);
            holder.minutesText = convertView.findViewById(R.id.metra_delay_minutes);

            convertView.setTag(holder);

        } else {

            // View is already instantiated, reuse current view
            holder = (DelaysViewHolder) convertView.getTag();

        }

        MetraTrainDelayResults trainDelay = trainDelays.get(position);

        holder.trainText.setText("Train " + trainDelay.getTrainNum());

        // Checking on how string should be formatted
        if (trainDelay.getDelayTime().equals("0")) {

            // The delay is compared as text: "0" gives this phrase, "1" gives "Delayed 1 minute",
            // and any other text such as "5" gives "Delayed 5 minutes", so "01" also takes the
            // plural branch.
            holder.minutesText.setText("Delayed less than a minute");

        } else if (trainDelay.getDelayTime().equals("1")) {

            holder.minutesText.setText("Delayed " + trainDelay.getDelayTime() + " minute");

        } else {

            holder.minutesText.setText("Delayed " + trainDelay.getDelayTime() + " minutes");

        }

        return convertView;
    }

    @Override
    public int getCount() {
        return trainDelays.size();
    }

    @Override
    public Object getItem(int position) {
        return trainDelays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class DelaysViewHolder {

        public ImageView icon;
        public TextView trainText;
        public TextView minutesText;

    }
}

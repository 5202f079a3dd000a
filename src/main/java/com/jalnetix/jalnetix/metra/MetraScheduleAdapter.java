/*
 * Binds schedule stops to a RecyclerView, each row showing a station name, a time and a round
 * 64-pixel station photo. The adapter's list is static, so constructing another adapter replaces
 * it for every instance. The photo URL is built from the lowercased station id, and an
 * ImageHandler decides whether the image loads from its cache or from the network. After a network
 * load, a background thread saves the image so that later binds of that URL can use the cache.
 */
package com.jalnetix.jalnetix.metra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.helpers.QuickTrackHelper;
import com.jalnetix.jalnetix.misc.ImageHandler;

import java.util.ArrayList;

/**
 * This class represents the MetraScheduleAdapter
 */
public class MetraScheduleAdapter extends RecyclerView.Adapter<MetraScheduleAdapter.ScheduleViewHolder> {

    // Instantiate variables
    public static ArrayList<MetraScheduleResults> scheduleResults;
    public LayoutInflater inflater;
    public Context context;

    public MetraScheduleAdapter(Context context, ArrayList<MetraScheduleResults> scheduleResults) {

        // Instantiate variables
        MetraScheduleAdapter.scheduleResults = scheduleResults;
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    /*
      This class represents the MetraScheduleAdapter ViewHolder
     */
    public static class ScheduleViewHolder extends RecyclerView.ViewHolder {

        // Instantiate variables
        public TextView stationText;
        public TextView timeText;
        public ImageView icon;

        /*
          Constructor for the ViewHolder
          @param view A view for RecyclerView
         */
        public ScheduleViewHolder(@NonNull View view) {
            super(view);

            icon = view.findViewById(R.id.metra_schedule_icon);
            stationText = view.findViewById(R.id.metra_schedule_station);
            timeText = view.findViewById(R.id.metra_schedule_time);

        }

    }

    @Override
    @NonNull
    public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_metra_schedule, parent, false);

        return new ScheduleViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleViewHolder holder, int position) {

        final MetraScheduleResults scheduleResultsData = scheduleResults.get(position);

        // Setting up item text
        holder.stationText.setText(scheduleResultsData.getStationName());
        holder.timeText.setText(scheduleResultsData.getArrivalTime());

        // Building image url
        String imageUrl = "https://metrarail.com/sites/default/files/assets/maps-schedules/station-photos/" +
                scheduleResultsData.getStationId().toLowerCase() + ".png";

        // Checking to see if the url is one of the broken ones
        if (QuickTrackHelper.getBrokenUrlStationNames().contains(scheduleResultsData.getStationId().toLowerCase())) {

            // Ids in the list from QuickTrackHelper.getBrokenUrlStationNames use a path without
            // the station-photos folder; the check lowercases the id, so that list must hold
            // lowercase ids to match.
            imageUrl = "https://metrarail.com/sites/default/files/assets/maps-schedules/" +
                    scheduleResultsData.getStationId().toLowerCase() + ".png";

        }

        // New ImageHandler instantiated for the image icon
        ImageHandler iconImageHandler = new ImageHandler(context);

        // Checking for the icon holding in cache
        if (iconImageHandler.checkMetraImageCache(imageUrl)) {

            // Loading the cached image
            Glide.with(context).load(iconImageHandler.getMetraStationImageFile(imageUrl)).
                    override(64, 64).apply(RequestOptions.circleCropTransform()).into(holder.icon);
        } else {

            // Loading the image from URL
            Glide.with(context).load(imageUrl).
                    override(64, 64).apply(RequestOptions.circleCropTransform()).into(holder.icon);

            // imageUrl may be reassigned above, so it is not effectively final and the anonymous
            // Runnable cannot capture it; this final copy is captured instead, while
            // iconImageHandler is never reassigned and needs no copy.
            final String cacheUrl = imageUrl;

            // New thread to save image to cache
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {

                            // The save runs off the UI thread, apart from Glide's load above, so
                            // this bind never waits for it; the cached file is used only on a
                            // later bind of the same URL.
                            iconImageHandler.saveMetraImageToCache(cacheUrl);
                        }
                    }).start();
        }

    }

    @Override
    public int getItemCount() {
        // Counts the static list, so the count reflects the list from the most recently
        // constructed adapter.
        return scheduleResults.size();
    }

}

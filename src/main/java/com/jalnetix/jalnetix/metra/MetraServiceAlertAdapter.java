/*
 * Shows Metra GTFS service alerts as rows in a RecyclerView. The constructor stores the list in a
 * static field, so every instance, the click listener and getAlerts all read the list from the
 * most recently built adapter. onBindViewHolder picks a title background color from the route id
 * and then lets the agency id override it. It also fills the header, the HTML description and a
 * start/end line. Tapping a row opens the alert's URL, if it has one.
 */
package com.jalnetix.jalnetix.metra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garterix.metra.gtfs.MetraGtfsAlertResults;
import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

public class MetraServiceAlertAdapter extends RecyclerView.Adapter<MetraServiceAlertAdapter.ViewHolder> {

    public LayoutInflater inflater;
    /**
     * Static, so building a second adapter replaces the list seen by the first; binding, counting
     * and clicks all index into this one list.
     */
    public static ArrayList<MetraGtfsAlertResults> alerts;
    public Context context;

    // data is passed into constructor
    public MetraServiceAlertAdapter(Context context, ArrayList<MetraGtfsAlertResults> data) {
        MetraServiceAlertAdapter.alerts = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params, while
        // RecyclerView stays in charge of attaching it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alerts_metra, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MetraGtfsAlertResults alert = alerts.get(position);
        // Background drawable
        // The alert_title background in row_alerts_metra must be a GradientDrawable, or this cast
        // throws ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) holder.titleView.getBackground();

        //Set to default color
        int color = ContextCompat.getColor(context, R.color.red_line);
        // Reset on every bind because holders are recycled: a row last bound to UP-NW would
        // otherwise keep that route's text color.
        holder.titleView.setTextColor(Color.WHITE);

        //Route specific color
        switch (alert.getRouteId()) {
            case "UP-N":
                color = ContextCompat.getColor(context, R.color.up_n);
                break;
            case "UP-NW":
                color = ContextCompat.getColor(context, R.color.up_nw);
                // UP-NW is the only route that also changes the title text color; every other
                // route leaves it white.
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorMainText));
                break;
            case "MD-N":
                color = ContextCompat.getColor(context, R.color.md_n);
                break;
            case "ME":
                color = ContextCompat.getColor(context, R.color.me);
                break;
            case "MD-W":
                color = ContextCompat.getColor(context, R.color.md_w);
                break;
            case "RI":
                color = ContextCompat.getColor(context, R.color.ri);
                break;
            case "UP-W":
                color = ContextCompat.getColor(context, R.color.up_w);
                break;
            case "HC":
                color = ContextCompat.getColor(context, R.color.hc);
                break;
            case "NCS":
                color = ContextCompat.getColor(context, R.color.ncs);
                break;
            case "BNSF":
                color = ContextCompat.getColor(context, R.color.bnsf);
                break;
            case "SWS":
                color = ContextCompat.getColor(context, R.color.sws);
                break;
        }
        // Runs after the switch and wins over it: with route "UP-NW" and agency "metra" in any
        // case, the title ends with a red_line background and white text.
        if (alert.getAgencyId().equalsIgnoreCase("METRA")) {
            color = ContextCompat.getColor(context, R.color.red_line);
            holder.titleView.setTextColor(Color.WHITE);
        }
        // The chosen color is written into the title's background shape on every bind, so recycled
        // rows never keep an old color.
        gradientDrawable.setColor(color);

        holder.titleView.setText(alert.getHeader());
        // The description is parsed as HTML, so its tags render as formatting instead of showing
        // as literal text.
        holder.bodyView.setText(Html.fromHtml(alert.getDescription()));
        // Renders as two lines, for example "Start: <start>" and then "End: <end>".
        holder.timeView.setText("Start: " + alert.getStartTime() + "\nEnd: " + alert.getEndTime());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Counts the shared static list, so it reflects the last adapter constructed.
        return alerts.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView bodyView;
        public TextView iconView;
        public TextView timeView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.alert_title);

            bodyView = itemView.findViewById(R.id.alert_body);
            iconView = itemView.findViewById(R.id.alert_icon);
            timeView = itemView.findViewById(R.id.alert_time);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    //Only open URL if present
                    if (!alerts.get(getBindingAdapterPosition()).getUrl().isEmpty()) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(alerts.get(getBindingAdapterPosition()).getUrl()));
                        // ACTION_VIEW lets the system choose an app for the URI; startActivity
                        // throws ActivityNotFoundException if no app can handle it.
                        v.getContext().startActivity(i);
                    }
                }
            });

            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override

                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch unconsumed, so the click listener above
                    // still fires.
                    return false;
                }
            });
        }
    }

    // shared list of alerts shown by the adapter
    public static ArrayList getAlerts() {
        // Returns the shared list object itself, as a raw ArrayList, so changes made through it
        // show up in every adapter.
        return alerts;
    }
}

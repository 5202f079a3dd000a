/*
 * Feeds a RecyclerView with service-alert rows, one per CTACustomerDetailAlertResult in the list
 * given to the constructor. onCreateViewHolder inflates row_alerts, and the holder finds its four
 * text views once. onBindViewHolder fills them from the alert at that position: it renders the
 * description's HTML as styled text, colours a round badge from the alert's severity colour and
 * writes the impact words inside it.
 */
package com.jalnetix.jalnetix.train.arrivals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garterix.cta.CTACustomerDetailAlertResult;
import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

public class CTACustomerDetailAlertsAdapter extends RecyclerView.Adapter<CTACustomerDetailAlertsAdapter.AlertViewHolder> {

    public LayoutInflater inflater;
    /**
     * Each adapter's own list, so an adapter made for another station leaves this one's rows as
     * they are.
     */
    public ArrayList<CTACustomerDetailAlertResult> alertResults;
    public Context context;

    /**
     * Stores the list it is given; getItemCount and onBindViewHolder read that list directly.
     */
    public CTACustomerDetailAlertsAdapter(Context context, ArrayList<CTACustomerDetailAlertResult> alertResults) {
        this.alertResults = alertResults;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public static class AlertViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView bodyText;
        public TextView timeText;
        public TextView iconText;

        public AlertViewHolder(@NonNull View v) {
            super(v);
            titleText = v.findViewById(R.id.alert_title);
            bodyText = v.findViewById(R.id.alert_body);
            iconText = v.findViewById(R.id.alert_icon);
            timeText = v.findViewById(R.id.alert_time);
            // Keeps the title's existing typeface family and only adds bold.
            titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AlertViewHolder holder, int position) {
        CTACustomerDetailAlertResult alert = alertResults.get(position);

        holder.titleText.setText(alert.getHeadLine());
        // Html.fromHtml turns tags in the description into styled text instead of showing them
        // raw.
        holder.bodyText.setText(Html.fromHtml(alert.getFullDescription()));
        holder.timeText.setText("Severity: " + alert.getSeverityScore());
        holder.iconText.setBackgroundResource(R.drawable.cta_alert_round);

        // The cast holds only while cta_alert_round inflates to a GradientDrawable; the background
        // is reset first so every bind recolours that shape, mutated so other rows keep their own.
        GradientDrawable drawable = (GradientDrawable) holder.iconText.getBackground().mutate();
        // The severity colour gets a "#" prefix, so it must be hex digits such as six for RGB.
        // Color.parseColor throws for anything else, including a null colour that becomes "#null",
        // and the badge then falls back to the red_line colour.
        try {
            drawable.setColor(Color.parseColor("#" + alert.getSeverityColor()));
        } catch (Exception ex) {
            drawable.setColor(ContextCompat.getColor(context, R.color.red_line));
        }

        // Each space in the impact becomes a line break, so "Minor Delays" shows as two lines
        // inside the badge.
        holder.iconText.setText(alert.getImpact().replace(" ", "\n"));
    }

    @NonNull
    @Override
    public AlertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // parameters and leaves attaching it to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_alerts, parent, false);
        return new AlertViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return alertResults.size();
    }
}

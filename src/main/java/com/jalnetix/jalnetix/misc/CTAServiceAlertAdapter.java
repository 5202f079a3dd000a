package com.jalnetix.jalnetix.misc;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

/**
 * Binds one row_alerts row per element of the alert list. Rows show the subject and the HTML
 * detail only.
 */
public class CTAServiceAlertAdapter extends RecyclerView.Adapter<CTAServiceAlertAdapter.ViewHolder> {

    public Context context;
    /**
     * Each adapter's own list, so a later adapter leaves this one's rows as they are.
     */
    public ArrayList<CTAServiceAlertResults> alertResults;
    public LayoutInflater inflater;

    // data is passed into the constructor
    public CTAServiceAlertAdapter(Context context, ArrayList<CTAServiceAlertResults> alerts) {
        this.alertResults = alerts;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;
        public TextView timeView;
        public TextView bodyView;
        public TextView iconView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.alert_title);
            this.bodyView = itemView.findViewById(R.id.alert_body);
            this.iconView = itemView.findViewById(R.id.alert_icon);
            this.timeView = itemView.findViewById(R.id.alert_time);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        // get the data model based on position
        CTAServiceAlertResults alert = this.alertResults.get(position);

        // set item views based on views and data model
        viewHolder.titleView.setText(alert.getAlertSubject());
        // The detail is parsed as HTML, so markup in the alert shows as formatting rather than as
        // raw tags.
        viewHolder.bodyView.setText(Html.fromHtml(alert.getAlertDetail()));
        // Rows are recycled, so the time text and icon are reset on every bind to keep a previous
        // row's content from showing.
        viewHolder.timeView.setText("");
        viewHolder.iconView.setVisibility(View.GONE);

    }

    @NonNull
    @Override
    public CTAServiceAlertAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_alerts, viewGroup, false);
        return new ViewHolder(view);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The row count follows this adapter's list. A null list throws here.
        return this.alertResults.size();
    }

}

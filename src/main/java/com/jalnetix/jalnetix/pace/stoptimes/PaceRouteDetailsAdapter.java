/*
 * Shows route detail entries through a BaseAdapter using the row_alerts layout. Each entry is one
 * pipe-separated string whose second, third and fourth fields become the title, the HTML body and
 * the time. The first field is ignored. Rows are recycled through a holder stored as the view's
 * tag. As in the notice adapter, the list lives in a static field that each constructor call
 * replaces.
 */
package com.jalnetix.jalnetix.pace.stoptimes;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

public class PaceRouteDetailsAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * Shared by all instances. getCount, getItem and getView read whichever list was passed in
     * last.
     */
    public static ArrayList<String> routeDetails;
    public Context context;

    public PaceRouteDetailsAdapter(Context context, ArrayList<String> routeDetails) {
        PaceRouteDetailsAdapter.routeDetails = routeDetails;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return routeDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return routeDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an entry's ID changes when items before it are added
        // or removed.
        return position;
    }

    public static class RouteDetailsViewHolder {
        public TextView titleView, bodyView, iconView, timeView;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        RouteDetailsViewHolder viewHolder;

        if (view == null) {
            // On the first use of a row, inflate it with no parent, look up its views once and
            // keep them in a holder via setTag. Later calls that receive a recycled view fetch
            // that holder instead.
            view = inflater.inflate(R.layout.row_alerts, null);

            viewHolder = new RouteDetailsViewHolder();
            viewHolder.titleView = view.findViewById(R.id.alert_title);
            viewHolder.bodyView = view.findViewById(R.id.alert_body);
            viewHolder.iconView = view.findViewById(R.id.alert_icon);
            viewHolder.timeView = view.findViewById(R.id.alert_time);

            view.setTag(viewHolder);
        } else {
            viewHolder = (RouteDetailsViewHolder)view.getTag();
        }

        if (routeDetails.get(position) != null) {
            // split takes a regex, so the pipe is escaped. An entry needs at least four fields, or
            // index 3 throws. Example: "x|Detour|<b>Main St</b>|NA" gives title Detour, bold body
            // Main St and an empty time.
            String[] routeDetail = routeDetails.get(position).split("\\|");

            viewHolder.titleView.setText(routeDetail[1]);
            viewHolder.bodyView.setText(Html.fromHtml(routeDetail[2]));

            // "NA" marks a missing time and is shown as blank.
            if (!(routeDetail[3].equals("NA"))) {
                viewHolder.timeView.setText(routeDetail[3]);
            }
            else {
                viewHolder.timeView.setText("");
            }

            viewHolder.iconView.setVisibility(View.GONE);
        }
        else {
            // A null entry clears every field so the recycled row keeps no old text.
            viewHolder.titleView.setText("");
            viewHolder.bodyView.setText("");
            viewHolder.timeView.setText("");

            viewHolder.iconView.setVisibility(View.GONE);
        }

        return view;
    }
}

/*
 * Shows Pace service notices in a RecyclerView, one row_alerts row per notice, and opens a
 * notice's link when its row is tapped. The list sits in a static field, so each constructor call
 * replaces it for every adapter instance. It also replaces it for the click listeners of every
 * view holder, which read the list at click time. A null entry renders as a blank row.
 */
package com.jalnetix.jalnetix.pace.stoptimes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garterix.pace.PaceNoticeResult;
import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

public class PaceNoticeAdapter extends RecyclerView.Adapter<PaceNoticeAdapter.NoticeViewHolder> {

    public LayoutInflater inflater;
    /**
     * Static and shared: getItemCount, onBindViewHolder, getNotices and the click handler all read
     * the list most recently passed to a constructor. The reference is stored, not copied, so
     * later edits by the caller are seen here.
     */
    public static ArrayList<PaceNoticeResult> notices;
    public Context context;

    // Constructor
    public PaceNoticeAdapter(Context context, ArrayList<PaceNoticeResult> notices) {
        PaceNoticeAdapter.notices = notices;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @NonNull
    @Override
    public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored inflater. attachToRoot is
        // false because RecyclerView attaches the row itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_alerts, parent, false);

        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NoticeViewHolder holder, int position) {
        if (notices.get(position) != null) {
            PaceNoticeResult notice = notices.get(position);

            holder.titleView.setText(notice.getCategory());
            // Builds one HTML block with bold Title, Route and Stop labels, with the route name
            // shown under Stop, followed by the notice info as plain body text.
            holder.bodyView.setText(Html.fromHtml("<b>Title: " + notice.getTitle() + "</b><br/>" +
                    "<b>Route: " + notice.getRouteNum() + "<br/>Stop: " + notice.getRouteName() +
                    "</b><br />" + notice.getInfo()));
            holder.timeView.setText(notice.getDateTime());
            // Hidden in both branches, so no row ever shows the icon.
            holder.iconView.setVisibility(View.GONE);
        }
        else {
            // Clears every text view so a recycled holder does not keep the previous notice's
            // text.
            holder.titleView.setText("");
            holder.bodyView.setText("");
            holder.timeView.setText("");

            holder.iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the shared static list as a raw ArrayList, so callers lose the element type.
     */
    public static ArrayList getNotices() {
        return notices;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null. Calling size() on null throws.
        return notices.size();
    }

    public static class NoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, bodyView, iconView, timeView;

        public NoticeViewHolder(@NonNull View itemView) {
            super(itemView);

            // Finds the four row_alerts views once per holder. iconView is typed as TextView and
            // is only ever hidden.
            titleView = itemView.findViewById(R.id.alert_title);
            bodyView = itemView.findViewById(R.id.alert_body);
            iconView = itemView.findViewById(R.id.alert_icon);
            timeView = itemView.findViewById(R.id.alert_time);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The notice is looked up at click time by adapter position. Its URL is then
                    // opened with ACTION_VIEW in whichever app handles it. A blank row (a null
                    // notice) has no link to open.
                    PaceNoticeResult thisNotice = notices.get(getBindingAdapterPosition());
                    if (thisNotice != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(thisNotice.getNoticeUrl()));
                        view.getContext().startActivity(intent);
                    }
                }
            });
        }
    }
}

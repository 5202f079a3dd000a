/*
 * Supplies rows for an AdapterView that lists saved train notification settings. The constructor
 * stores the list in a static field shared by every instance, so a newly built adapter replaces it
 * for all of them. getView recycles or inflates a row, then writes one block of train and route
 * text and one block of details built from the day flags, the lead time and the alert options.
 */
package com.jalnetix.jalnetix.metra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

/**
 * This class represents the MetraNotificationsAdapter
 */
public class MetraNotificationsAdapter extends BaseAdapter {

    // Adapter variables
    public static ArrayList<MetraNotificationResults> notifications;
    public LayoutInflater inflater;
    public Context context;

    // Constructor to instantiate variables
    public MetraNotificationsAdapter(Context context, ArrayList<MetraNotificationResults> notifications) {

        MetraNotificationsAdapter.notifications = notifications;
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final NotificationsViewHolder holder;

        // A new row gets its child views looked up once and kept in a holder stored as the view's
        // tag, which the else branch reads back for recycled rows.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_metra_notifications, null);
            holder = new NotificationsViewHolder();

            holder.icon = convertView.findViewById(R.id.metra_notification_icon);
            holder.trainInfo = convertView.findViewById(R.id.metra_notification_train_info);
            holder.details = convertView.findViewById(R.id.metra_notification_train_details);

            convertView.setTag(holder);

        } else {

            // View is already instantiated, reuse current view
            holder = (NotificationsViewHolder) convertView.getTag();

        }

        MetraNotificationResults metraNotifications = notifications.get(position);

        // Builds three lines: "Train #" with the number, then the departure name, " to " and the
        // arrival name, then "Departing " with the time.
        holder.trainInfo.setText("Train #" + metraNotifications.getTrainNumber() + "\n" + metraNotifications.getDepartureName()
                + " to " + metraNotifications.getArrivalName() + "\nDeparting " + metraNotifications.getDepartureTime());

        // Array for days
        ArrayList<String> days = new ArrayList<>();

        // Each day getter returns a Boolean that this if unboxes, so every day flag must be
        // non-null; days are added in Monday-to-Sunday order.
        if (metraNotifications.getMonday()) {

            days.add("Mon");
        }

        if (metraNotifications.getTuesday()) {

            days.add("Tues");
        }

        if (metraNotifications.getWednesday()) {

            days.add("Wed");
        }

        if (metraNotifications.getThursday()) {

            days.add("Thurs");
        }

        if (metraNotifications.getFriday()) {

            days.add("Fri");
        }

        if (metraNotifications.getSaturday()) {

            days.add("Sat");
        }

        if (metraNotifications.getSunday()) {

            days.add("Sun");
        }

        String daysJoined = "";

        for (String day : days) {

            daysJoined += day + ", ";
        }

        // Strip the trailing separator when any day was added
        if (daysJoined.length() > 2) {

            // For Monday and Wednesday the loop builds "Mon, Wed, " (10 characters), and cutting 2
            // leaves "Mon, Wed"; with no days the string stays empty and the details text begins
            // with a newline.
            daysJoined = daysJoined.substring(0, daysJoined.length() - 2);
        }

        String additionalInfo = "";

        if (metraNotifications.getOnlyChanges()) {

            additionalInfo = "Only Changes";
        }

        if (metraNotifications.getOnlyDelays()) {

            // With both options set the text becomes "Only Changes- Only Delays"; with one set it
            // is that option alone, and with neither the last line of the details is empty.
            if (additionalInfo.length() > 0) {

                additionalInfo += "- Only Delays";
            } else {

                additionalInfo = "Only Delays";
            }
        }

        // startMinutes is inserted as stored, so "10" gives "10 min before scheduled departure".
        holder.details.setText(daysJoined + "\n" + metraNotifications.getStartMinutes() + " min before scheduled departure" +
                "\n" + additionalInfo);

        return convertView;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class NotificationsViewHolder {

        public ImageView icon;
        public TextView trainInfo;
        public TextView details;

    }
}

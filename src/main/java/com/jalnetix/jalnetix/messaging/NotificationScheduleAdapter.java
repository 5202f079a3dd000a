/*
 * Shows notification schedules as list rows, each giving the chosen weekdays, the start-to-end
 * time range and whether the schedule is enabled. getView reads one NotificationScheduleResults
 * per row and reuses row views through a view holder cached in the view's tag.
 */
package com.jalnetix.jalnetix.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NotificationScheduleAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	/**
	 * Each adapter's own list, so a new adapter leaves the list of one already attached as it is.
	 */
	public ArrayList<NotificationScheduleResults> scheduleResults;
	public Context context;

	public NotificationScheduleAdapter(Context context,
                                       ArrayList<NotificationScheduleResults> schedule) {

		// Keeps the passed list itself, not a copy; getCount and getView read it on each call.
		this.scheduleResults = schedule;

		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return scheduleResults.size();
	}

	@Override
	public Object getItem(int position) {
		return scheduleResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		NotificationScheduleViewHolder holder;

		// Only a fresh row is inflated and searched for its three text views; a recycled row gets
		// its holder back from the tag, which avoids repeated findViewById calls.
		if (view == null) {
			view = inflater.inflate(
					R.layout.row_notification_schedule, null);

			holder = new NotificationScheduleViewHolder();

			holder.dayOfWeekView = view.findViewById(R.id.dayOfWeek);
			holder.timeRangeView = view.findViewById(R.id.timeRange);
			holder.notificationStateView = view.findViewById(R.id.notificationState);

			view.setTag(holder);

		} else {
			holder = (NotificationScheduleViewHolder) view.getTag();
		}

		NotificationScheduleResults schedule = scheduleResults.get(position);

		// Each set day is added with a trailing comma, in Monday-to-Sunday order.
		StringBuilder dayOfWeek = new StringBuilder();
		if(schedule.isMonday()) {
		    dayOfWeek.append("Monday,");
		}

		if(schedule.isTuesday()) {
            dayOfWeek.append("Tuesday,");
        }

		if(schedule.isWednesday()) {
            dayOfWeek.append("Wednesday,");
        }

		if(schedule.isThursday()) {
            dayOfWeek.append("Thursday,");
        }

		if(schedule.isFriday()) {
            dayOfWeek.append("Friday,");
        }

		if(schedule.isSaturday()) {
            dayOfWeek.append("Saturday,");
        }

		if(schedule.isSunday()) {
            dayOfWeek.append("Sunday,");
        }

        // Drops the last comma and widens the rest, so Monday and Friday go from "Monday,Friday,"
        // to "Monday,Friday" to "Monday, Friday". At least one day must be set: with none,
        // lastIndexOf returns -1 and deleteCharAt throws.
        dayOfWeek.deleteCharAt(dayOfWeek.lastIndexOf(","));

        holder.dayOfWeekView.setText(dayOfWeek.toString().replace(",", ", "));

        // Joda parses the stored text as a time of day, so "17:05" prints as "5:05 PM" with the
        // 12-hour pattern below; text it cannot parse throws.
        LocalTime startTm = new LocalTime(schedule.getStartTime());
		LocalTime endTm = new LocalTime(schedule.getEndTime());
		DateTimeFormatter fmt = DateTimeFormat.forPattern("h:mm a");

		holder.timeRangeView.setText(fmt.print(startTm) + " to " + fmt.print(endTm));

		// Enabled rows use the primary light colour and disabled ones red.
		if(schedule.isEnabled()) {
			holder.notificationStateView.setText("Enabled");
			holder.notificationStateView.setTextColor(ContextCompat.getColor(this.context, R.color.colorPrimaryLight));
		}
		else {
			holder.notificationStateView.setText("Disabled");
			holder.notificationStateView.setTextColor(ContextCompat.getColor(this.context, R.color.red_line));
		}

		return view;
	}

	public static class NotificationScheduleViewHolder {
        public TextView dayOfWeekView;
	    public TextView timeRangeView;
	    public TextView notificationStateView;
	}

}

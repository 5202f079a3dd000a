/*
 * Shows notification subscriptions as list rows with a display name and an Enabled or Disabled
 * label. getView turns each stored name into a readable title and reuses row views through a view
 * holder kept in the view's tag.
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

public class SubscriptionsAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	/**
	 * Each adapter's own list, so a new adapter leaves the list of one already attached as it is.
	 */
	public ArrayList<SubscriptionResults> subscriptionResults;
	public Context context;

	public SubscriptionsAdapter(Context context,
                                ArrayList<SubscriptionResults> subs) {

		// Keeps the passed list itself, not a copy.
		this.subscriptionResults = subs;

		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return subscriptionResults.size();
	}

	@Override
	public Object getItem(int position) {
		return subscriptionResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SubscriptionViewHolder holder;

		// Only a fresh row is inflated and searched for its two text views; a recycled row gets
		// its holder from the tag.
		if (view == null) {
			view = inflater.inflate(
					R.layout.row_subscriptions, null);

			holder = new SubscriptionViewHolder();

			holder.nameView = view.findViewById(R.id.subName);
			holder.stateView = view.findViewById(R.id.subState);

			view.setTag(holder);

		} else {
			holder = (SubscriptionViewHolder) view.getTag();
		}

		SubscriptionResults subscriptionResults = this.subscriptionResults.get(position);
		// Upper-cases the first letter, so the name must be non-empty; "cta-red" becomes
		// "Cta-red".
		String subscriptionName = subscriptionResults.getSubscriptionName().substring(0, 1).toUpperCase() + subscriptionResults.getSubscriptionName().substring(1);

		// Hyphenated names split into a prefix and a code. "Cta-red" gives "CTA - RED": "Cta" is
		// spelled "CTA" and the code is upper-cased. Parts after the second are not shown.
		if(subscriptionName.contains("-")) {
			String [] subParts = subscriptionName.split("-");
			if(subParts[0].equals("Cta")) {
				subParts[0] = "CTA";
			}
			holder.nameView.setText(subParts[0] + " - " + subParts[1].toUpperCase());
		}
		else {
			holder.nameView.setText(subscriptionName);
		}

		// Enabled rows use the primary light colour and disabled ones red.
		if(subscriptionResults.isEnabled()) {
			holder.stateView.setText("Enabled");
			holder.stateView.setTextColor(ContextCompat.getColor(this.context, R.color.colorPrimaryLight));
		}
		else {
            holder.stateView.setText("Disabled");
            holder.stateView.setTextColor(ContextCompat.getColor(this.context, R.color.red_line));
        }

		return view;
	}

	public static class SubscriptionViewHolder {
        public TextView nameView;
	    public TextView stateView;
	}

}

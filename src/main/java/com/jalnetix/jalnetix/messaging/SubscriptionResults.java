/*
 * Holds one subscription's name and on/off state; SubscriptionsAdapter capitalises the name and
 * shows the state in one list row.
 */
package com.jalnetix.jalnetix.messaging;

public class SubscriptionResults {

	public boolean enabled;
	public String subscriptionName;

	public String getSubscriptionName() {
		return this.subscriptionName;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSubscriptionName(String subscription) {
		this.subscriptionName = subscription;
	}
}

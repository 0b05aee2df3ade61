// Replacement for the maker's options-menu actions, written from the app's calls: feedback by email,
// the more-apps screen, this app's store page and a share of its link.
package com.zalvenix.extraforall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MyOptionMenu {
	// Made as a field before the activity has a context: touched only when a method runs.
	private Activity activity;

	public MyOptionMenu(Activity activity) {
		this.activity = activity;
	}

	private String appName() {
		return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
	}

	private String storeLink() {
		return "market://details?id=" + activity.getPackageName();
	}

	public void feedbackToApplication() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, appName());
		activity.startActivity(intent);
	}

	public void moreApplication() {
		activity.startActivity(new Intent(activity, MoreApps.class));
	}

	public void rateToApplication() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink())));
	}

	public void shareApplication() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, appName() + " " + storeLink());
		activity.startActivity(Intent.createChooser(intent, "Share"));
	}
}

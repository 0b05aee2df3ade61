// Stand-in for the maker's banner ad (the ad service is not rebuilt): it shows no ad.
package com.zalvenix.extraforall;

import android.app.Activity;
import android.widget.RelativeLayout;

public class MyAdvertisement {
	public MyAdvertisement(Activity activity, RelativeLayout layout) {
	}

	public void displayBanner() {
	}
}

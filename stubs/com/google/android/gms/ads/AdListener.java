// Stand-in for the ad SDK's AdListener (the ad service is not rebuilt): only the callback that the app uses.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}

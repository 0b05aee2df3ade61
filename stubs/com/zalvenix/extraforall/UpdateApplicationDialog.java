// Stand-in for the maker's update check against its web service: no newer version is known, so it
// shows no dialog and answers false.
package com.zalvenix.extraforall;

import android.app.Activity;

public class UpdateApplicationDialog {
	public UpdateApplicationDialog(Activity activity) {
	}

	public Boolean myAlertDialog() {
		return false;
	}
}

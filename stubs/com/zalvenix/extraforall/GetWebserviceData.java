// Stand-in for the maker's web service, which can't be had here: it fetches nothing and leaves the
// prefs "myAppManagerPrefs" as they are.
package com.zalvenix.extraforall;

import android.content.Context;

public class GetWebserviceData {
	public GetWebserviceData(Context context) {
	}
}

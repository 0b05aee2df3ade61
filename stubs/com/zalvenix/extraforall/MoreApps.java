// Replacement for the maker's more-apps screen: lists the entries of the JSON array stored under
// "moreapps" in the prefs "myAppManagerPrefs", one row each. Its views are made in code.
package com.zalvenix.extraforall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MoreApps extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> apps = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(getSharedPreferences("myAppManagerPrefs", MODE_PRIVATE).getString("moreapps", "[]"));
			for (int i = 0; i < array.length(); i++) {
				apps.add(array.optString(i));
			}
		} catch (JSONException e) {
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, apps));
		setContentView(list);
	}
}

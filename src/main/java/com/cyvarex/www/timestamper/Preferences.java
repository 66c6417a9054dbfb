package com.cyvarex.www.timestamper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen opened from the team manager's menu: the team number and how many members
 * are loaded at once.
 */
public class Preferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

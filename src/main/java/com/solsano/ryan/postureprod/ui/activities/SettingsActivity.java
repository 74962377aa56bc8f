package com.solsano.ryan.postureprod.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solsano.ryan.postureprod.R;

/**
 * Opened from MainActivity's menu. Stores the alarm settings in the default SharedPreferences,
 * where MainActivity and AlarmReceiver read them.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

package com.brirolor.auction.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.brirolor.auction.R;

/**
 * Notification switches. The keys are the pref_key_notif_* strings that SettingsController reads
 * from the default shared preferences.
 */
public class PrefFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

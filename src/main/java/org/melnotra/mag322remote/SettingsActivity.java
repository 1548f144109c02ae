/*
 * Shows the settings screen built from R.xml.preferences and saves changes to the app's default
 * SharedPreferences.
 */
package org.melnotra.mag322remote;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

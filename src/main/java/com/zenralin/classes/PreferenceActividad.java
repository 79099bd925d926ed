package com.zenralin.classes;

import android.preference.PreferenceActivity;

/**
 * Base activity of the settings screens.
 */
public class PreferenceActividad extends PreferenceActivity {

    protected static final String TAG = "TotalProtection";
}

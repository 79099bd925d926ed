package com.zenralin.classes;

import android.app.Activity;

/**
 * Base activity of the app's plain screens.
 */
public class Actividad extends Activity {
}

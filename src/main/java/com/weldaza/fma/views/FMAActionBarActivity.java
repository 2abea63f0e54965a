package com.weldaza.fma.views;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the app's activities that have an action bar.
 */
public class FMAActionBarActivity extends ActionBarActivity {
}

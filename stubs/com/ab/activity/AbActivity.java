// Stand-in for the andbase library (not served): the base activity of the app's screens, a
// FragmentActivity so that they have getSupportFragmentManager().
package com.ab.activity;

import android.support.v4.app.FragmentActivity;

public class AbActivity extends FragmentActivity {
}

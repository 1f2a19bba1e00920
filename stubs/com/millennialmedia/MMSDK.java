// Stand-in for Millennial Media's SDK entry point: initialize(activity) initialises the ad SDK,
// which here only logs that there is no ad network.
package com.millennialmedia;

import android.app.Activity;
import android.util.Log;

public class MMSDK {

    public static void initialize(Activity activity) {
        Log.i("MillennialMedia", "initialised for " + activity.getPackageName() + "; no ad network in this build");
    }
}

// Stand-in for Millennial Media's SDK entry point d: a(context) initialises the ad SDK, which here
// only logs that there is no ad network.
package com.millennialmedia;

import android.content.Context;
import android.util.Log;

public class d {

    public static void a(Context context) {
        Log.i("MillennialMedia", "initialised for " + context.getPackageName() + "; no ad network in this build");
    }
}

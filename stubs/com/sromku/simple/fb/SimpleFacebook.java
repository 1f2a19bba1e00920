// Stand-in for Simple Facebook: there is no sign-in or Facebook server here, so publish only logs
// each feed it is asked for, and no post id is ever reported to the listener.
package com.sromku.simple.fb;

import android.app.Activity;
import android.util.Log;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class SimpleFacebook {

    private static SimpleFacebook instance;

    /** The instance for this activity. */
    public static SimpleFacebook getInstance(Activity activity) {
        // The activity is ignored, unlike Simple Facebook, whose getInstance keeps it on the
        // shared instance.
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        Log.i("SimpleFacebook", "publish " + feed + " (not signed in)");
    }
}

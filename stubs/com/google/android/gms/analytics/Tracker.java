// Stand-in for Google Analytics' Tracker: there is no analytics server here, so each hit is logged
// under the tag "Tracker".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> hit) {
        Log.i("Tracker", String.valueOf(hit));
    }
}

package com.garlevan.teendopaanch.analytics;

import android.app.Application;

import com.google.android.gms.analytics.i;

/**
 * The application, which holds the one analytics tracker that the screens send their events to.
 */
public class AnalyticsApplication extends Application {

    private i tracker;

    public synchronized i getTracker() {
        if (tracker == null) {
            tracker = new i();
        }
        return tracker;
    }
}

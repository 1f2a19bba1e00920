/*
 * The application object creates one Tracker on first request and returns that same tracker to
 * every later caller; synchronized keeps two first calls from each making one.
 */
package com.garlevan.teendopaanch.analytics;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application, which holds the one analytics tracker that the screens send their events to.
 */
public class AnalyticsApplication extends Application {

    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}

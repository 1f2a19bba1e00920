// Stand-in for Google Analytics' Tracker under its short name i: a(hit) sends the hit.
package com.google.android.gms.analytics;

import java.util.Map;

public class i extends Tracker {

    public void a(Map<String, String> hit) {
        send(hit);
    }
}

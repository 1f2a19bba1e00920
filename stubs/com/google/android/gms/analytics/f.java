// Stand-in for Google Analytics' HitBuilders under its short name f: f.a is the event builder.
package com.google.android.gms.analytics;

public class f {

    public static class a extends HitBuilders.EventBuilder {
    }
}

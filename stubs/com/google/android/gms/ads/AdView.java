// Stand-in for Google Mobile Ads' banner view: an empty View usable in layouts, which loads and
// shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs, unlike Google Mobile Ads, whose loadAd fetches a banner and shows it.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "banner requested; no ad server in this build");
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}

/*
 * Shows the loading screen. It prepares the ad helper, applies the saved background drawable to
 * the LoadingView, and keeps the progress bar for getProgressBar, which returns null until
 * onCreate has run.
 */
package com.garlevan.teendopaanch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.garlevan.teendopaanch.layout.AdHelper;
import com.garlevan.teendopaanch.gameplay.LoadingView;

public class LoadingActivity extends Activity {

    private ProgressBar progressBar;

    public  ProgressBar getProgressBar(){
        return  progressBar;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AdHelper.init(getResources());
        AdHelper.setupActivity(this);
        setContentView(R.layout.loadinglayout);
        LoadingView loadingView = (LoadingView)findViewById(R.id.loadingview);
        String backgroundName=  PrefsUtil.getString(this, "background", "background");

        loadingView.setBackgroundResource (getResources().getIdentifier(backgroundName, "drawable", getPackageName()));
        progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
    }


}

/*
 * Home screen activity. On creation it applies the background chosen in preferences, records the
 * launch for RateHelper, loads a banner ad and, if enabled, an interstitial, decides whether to
 * show the promo banner, and refreshes promo data at most once a day. Each button handler sends an
 * analytics event when a tracker exists, then opens the game, another screen, a store page or a
 * share intent. Play passes through the interstitial when one is loaded, and closing that ad
 * starts the game. onResume reloads the background when its stored name has changed.
 */
package com.garlevan.teendopaanch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlevan.teendopaanch.analytics.AnalyticsApplication;
import com.garlevan.teendopaanch.gameplay.GameView;
import com.garlevan.teendopaanch.layout.AdHelper;
import com.garlevan.teendopaanch.layout.PromoLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.MMSDK;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class WelcomeActivity extends Activity {

    private SimpleFacebook facebook;
    private String shareUrl;
    private String shareText;
    /**
     * Set only in onBackPressed, just before ExitActivity is started.
     */
    public static WelcomeActivity instance;

    private Tracker tracker;

    private AdView adView;
    private InterstitialAd interstitialAd;
    // The interstitial is only set up when this flag is on.
    private boolean interstitialEnabled = false;
    private RelativeLayout backgroundLayout = null;
    /**
     * Remembered so onResume reloads the background only when the stored name differs.
     */
    private String backgroundName = null;
    /**
     * Default promo target; onCreate replaces it with the stored URL only when the promo bitmap
     * loads.
     */
    private String promoUrl = "https://play.google.com/store/apps/details?id=com.garlevan.callbreak";


    /**
     * Only logs the new post id on success.
     */
    private OnPublishListener facebookCallback = new OnPublishListener() {
        @Override
        public void onComplete(String id) {
            Log.i("FACEBOOK_POST", "Published successfully. The new post id = " + id);

        }
    };


    /**
     * Resets GameView's holder before GameActivity starts.
     */
    private void startGame() {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Game Started").build());
        }
        GameView.resetHolder();
        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);
    }

    /**
     * Callers must make sure interstitialAd exists, since it is created only when
     * interstitialEnabled is true.
     */
    private void loadAds() {
        AdRequest adRequest = AdHelper.buildAdRequest();
        interstitialAd.loadAd(adRequest);
    }


    @Override
    public void onBackPressed() {
        instance = this;
        Intent intent = new Intent(this, ExitActivity.class);
        startActivity(intent);
    }


    public void onCallbreakButtonClicked(View v) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("callbreak").build());
        }
        Intent viewIntent =
                new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=com.garlevan.callbreak"));
        startActivity(viewIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        backgroundLayout = (RelativeLayout) findViewById(R.id.welcomeLayout);
        // The key and its default share the name "background"; getIdentifier returns 0 if no
        // drawable has the stored name.
        backgroundName = PrefsUtil.getString(WelcomeActivity.this, "background", "background");
        int backgroundResource = getResources().getIdentifier(backgroundName, "drawable", getPackageName());
        backgroundLayout.setBackgroundResource(backgroundResource);

        facebook = SimpleFacebook.getInstance(this);

        shareUrl = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dself";
        shareText = getString(R.string.shareString);
        shareText = shareText + "\n " + shareUrl + "\n";

        // Must run before getInstallTime is read below: recordLaunch loads the stored install
        // date, and without it the date would be the current time and the promo would always look
        // less than a day old.
        RateHelper.setConfig(new RateHelper.RateConfig(7, 10));
        RateHelper.recordLaunch(this);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();
        MMSDK.initialize(this);

        adView = (AdView) findViewById(R.id.adViewWelcome);
        AdRequest adRequest = AdHelper.buildAdRequest();
        adView.loadAd(adRequest);
        if (interstitialEnabled) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_game_ad_unit_id));
            // Closing the ad loads the next interstitial and then starts the game, so Play leads
            // into the game once the ad is dismissed.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadAds();
                    startGame();
                }
            });
            loadAds();
        }

        AdHelper.registerAdView(adView);

        // Both times are in seconds, to match the 24 * 60 * 60 limits below and the stored fetch
        // time.
        long currentTime = System.currentTimeMillis() / 1000;
        long installLongTime = RateHelper.getInstallTime() / 1000;

        // Promo banner
        String storedPromoUrl = PrefsUtil.getString(this, "urlKey", "");
        // The promo is hidden when no URL is stored, when the stored value is "empty", or when the
        // install is less than 86,400 s old. If the bitmap fails to load, the button stays visible
        // with its layout background and keeps the default promoUrl.
        if (storedPromoUrl.equals("") || (currentTime - installLongTime < 24 * 60 * 60) || storedPromoUrl.equals("empty")) {
            findViewById(R.id.promo_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.playText).setVisibility(View.INVISIBLE);
        } else {
            Bitmap bitmap = PromoLoader.loadPromoBitmap(this);
            if (bitmap != null) {
                findViewById(R.id.promo_button).setBackground(new BitmapDrawable(getResources(), bitmap));
                promoUrl = storedPromoUrl;
            }
        }

        // Checked after the block above, so when promos are disabled the button is hidden whatever
        // was decided there.
        if (!AdHelper.isPromoEnabled()) {
            findViewById(R.id.promo_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.playText).setVisibility(View.INVISIBLE);
        }

        // Fetch promo
        long timeData = PrefsUtil.getLong(this, "LAST_GROUP_LOADED_TIME", 0L);
        // The stored time is in seconds, and 0 means never fetched. Example: last fetch at
        // 1,000,000 and now 1,086,400 gives a gap of 86,400, so a new load starts.
        if (timeData == 0 || currentTime - timeData >= (24 * 60 * 60)) {
            new PromoLoader(this).execute();
            // Stamped as soon as the load is started, so the next attempt waits a day however this
            // load ends.
            PrefsUtil.setLong(this, "LAST_GROUP_LOADED_TIME", System.currentTimeMillis() / 1000);
        }


        AdHelper.initialize(this);
    }

    public void onDestroy() {
        // adView is null only if findViewById found no view, so the check guards destroy.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();


    }

    public void onFacebookButtonClicked(View view) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Facebook").build());
        }
        Feed feed = new Feed.Builder()
                .setLink(shareUrl)
                .build();
        // Posts only the store link; the result goes to facebookCallback.
        facebook.publish(feed, true, facebookCallback);
    }

    public void onLoopTheLoopButtonClicked(View v) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Loop The Loop").build());
        }
        Intent viewIntent =
                new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=com.garlevan.looptheloop"));
        startActivity(viewIntent);
    }

    public void onMoreAppsClick(View v) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("More Apps").build());
        }
        // Tries the market: scheme first and falls back to the web store page when no app handles
        // it.
        try {
            startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("market://search?q=pub:examplestudio")));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("http://play.google.com/store/apps/developer?id=examplestudio")));
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    public void onPlayClick(View v) {
        // interstitialAd is null when the interstitial is disabled, and an ad that has not loaded
        // yet also goes straight to the game.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startGame();
        }
    }

    public void onPromoButtonClicked(View v) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("promotion_clicked").build());
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoUrl));
        startActivity(browserIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, since the stored background may have changed while another
        // screen was in front.
        String bgName = PrefsUtil.getString(WelcomeActivity.this, "background", "background");
        if (!bgName.equals(backgroundName)) {
            backgroundName = bgName;
            int backgroundResource = getResources().getIdentifier(backgroundName, "drawable", getPackageName());
            backgroundLayout.setBackgroundResource(backgroundResource);
        }
        if (adView != null) {
            adView.resume();
        }

        // Starts a new interstitial load whenever the previous one is not ready, for example after
        // it was shown.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            loadAds();
        }
    }

    public void onRuleClick(View v) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Rules").build());
        }
        Intent intent = new Intent(this, RuleActivity.class);
        startActivity(intent);
    }

    public void onSettingClick(View v) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Settings").build());
        }
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void onShareButtonClicked(View v) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("main share").build());
        }
        String msg = getString(R.string.shareString);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Uses the plain share string with a separator line, unlike the prebuilt shareText that
        // the two single-app share buttons send.
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg + "\n -- \n" + shareUrl);
        startActivity(Intent.createChooser(shareIntent, "Share Using"));
    }


    @Override
    protected void onStart() {
        super.onStart();

    }


    public void onStatsClick(View v) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Stats").build());
        }
        Intent intent = new Intent(this, AppStatsActivity.class);
        startActivity(intent);
    }

    public void onTwitterkButtonClicked(View view) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Twitter").build());
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        // Limited to one app package, so no chooser is offered.
        shareIntent.setPackage("com.twitter.android");
        startActivity(shareIntent);
    }

    public void onWhatsAppButtonClicked(View view) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("WhatsApp").build());
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        // Limited to one app package, so no chooser is offered.
        shareIntent.setPackage("com.whatsapp");
        startActivity(shareIntent);
    }

    /**
     * Tries the Gmail compose screen first, then a chooser for any ACTION_SEND handler, and shows
     * a toast when no client can be started. Any other error from the first try goes to a
     * message/rfc822 chooser, with a toast if that also fails.
     */
    public void sendEmail(View view) {
        String message;
        String[] to = {"support@mail.example"};

        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

        try {

            startActivity(emailIntent);
            // Each successful start returns at once, so the toast below runs only after every
            // attempt has failed.
            return;
        } catch (android.content.ActivityNotFoundException ex) {
            try {
                Intent gmail = new Intent(Intent.ACTION_SEND);
                gmail.putExtra(Intent.EXTRA_EMAIL, to);

                gmail.setType("text/plain");
                startActivity(Intent.createChooser(gmail, "Send mail..."));
                return;
            } catch (android.content.ActivityNotFoundException ex2) {
                message = "There is no email client installed.";
            }

        } catch (Exception e) {
            Intent gmail = new Intent(Intent.ACTION_SEND);
            gmail.setType("message/rfc822");
            gmail.putExtra(Intent.EXTRA_EMAIL, to);
            gmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            message = "Not able to send email right now";
            try {
                startActivity(Intent.createChooser(gmail, "Select mail client"));
                return;
            } catch (Exception ex2) {
            }
        }

        // Every path that reaches here has set message, so the toast always has text.
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}

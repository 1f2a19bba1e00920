/*
 * Drives the home screen and the screens it opens under Robolectric in landscape, covering
 * settings, rules, stats, exit, share and store links, the promo button, and the rate and share
 * dialogs. The checks cover views, started intents, stored preferences and log lines written under
 * the Tracker and SimpleFacebook tags. Preferences are written directly through PrefsUtil before
 * an activity is built again, so each screen reads the state under test. Private helpers build a
 * home with given promo settings, force a game over with fixed tricks, unwrap chooser intents and
 * make fake package-manager handlers. The promo fetch is exercised against a local HttpServer that
 * serves files from stubs/promo.
 */
package com.garlevan.teendopaanch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlevan.teendopaanch.gameplay.GameView;
import com.garlevan.teendopaanch.gameplay.strategy.AdvancedStrategy;
import com.garlevan.teendopaanch.layout.GameHolder;
import com.garlevan.teendopaanch.layout.PromoLoader;
import com.garlevan.teendopaanch.layout.ScreenLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HomeTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, the unit System.currentTimeMillis
     * gives and install_date is stored in.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Application context for preferences and files, usable before, between and apart from
     * activities.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens home again with this promo link stored, installed this long ago, promo on or off. */
    private WelcomeActivity homeWith(String url, long installedAgo, int promoEnabled) {
        // The install time is stored as now minus installedAgo, so 2 * DAY dates it two days back;
        // a new WelcomeActivity is then built so that its setup reads these values.
        PrefsUtil.setString(app, "urlKey", url);
        PrefsUtil.setLong(app, "install_date", System.currentTimeMillis() - installedAgo);
        PrefsUtil.setInt(app, "PROMO_ENABLED", promoEnabled);
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** Plays the app to a game over with these rounds' tricks for seats 0, 1 and 2. */
    private GameStatsActivity gameOver(WelcomeActivity home, int[] tricks) throws Exception {
        App.click(home, R.string.play);
        App.open(home, GameActivity.class);
        GameHolder holder = GameView.getGameHolder();
        // roundsPlayed doubles as the loop counter, so it ends equal to totalRounds with that many
        // identical rows in scores (for example five {4, 3, 3} rows for five rounds), and the
        // stats screen built next sees a finished game.
        for (holder.roundsPlayed = 0; holder.roundsPlayed < holder.totalRounds; holder.roundsPlayed++) {
            holder.scores.add(tricks);
        }
        return Robolectric.buildActivity(GameStatsActivity.class).setup().get();
    }

    private static Intent chosen(Intent chooser) {
        // Fails unless the intent is a chooser, then returns the intent it wraps from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static ResolveInfo handler(String name) {
        // Package and class name are both set to name, which is enough for the shadow package
        // manager to resolve an intent to this handler.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void theStoredPromoShowsAndItsTapOpensTheStoredLink() throws Exception {
        App.home();
        // The sample image is copied to promo.png in the files directory, where home reads it as
        // the promo button's background bitmap.
        Files.copy(Paths.get("stubs/promo/promo.png"), new File(app.getFilesDir(), "promo.png").toPath());
        WelcomeActivity home = homeWith("https://promo.example/app", 2 * DAY, 1);

        View promo = home.findViewById(R.id.promo_button);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertTrue(promo.getBackground() instanceof BitmapDrawable);
        promo.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://promo.example/app", opened.getDataString());
    }

    @Test
    public void thePromoHidesWithoutALinkOnADayOldInstallOrWhenDisabled() throws Exception {
        App.home();
        // The promo stays hidden in four cases: an empty link; the word "empty", which the loader
        // stores when the server offers nothing; an install only half a day old; and PROMO_ENABLED
        // set to 0.
        assertEquals(View.INVISIBLE, homeWith("", 2 * DAY, 1).findViewById(R.id.promo_button).getVisibility());
        assertEquals(View.INVISIBLE, homeWith("empty", 2 * DAY, 1).findViewById(R.id.promo_button).getVisibility());
        assertEquals(View.INVISIBLE, homeWith("https://promo.example/app", DAY / 2, 1).findViewById(R.id.playText).getVisibility());
        assertEquals(View.INVISIBLE, homeWith("https://promo.example/app", 2 * DAY, 0).findViewById(R.id.promo_button).getVisibility());
    }

    @Test
    public void thePromoIsFetchedAtMostOnceADay() throws Exception {
        App.home();
        // Opening home has already fetched once and stamped LAST_GROUP_LOADED_TIME with a positive
        // time.
        long fetched = PrefsUtil.getLong(app, "LAST_GROUP_LOADED_TIME", 0L);
        assertTrue(fetched > 0);
        // A stamp 3600 earlier is still recent: setting up home again leaves it untouched, so no
        // fetch ran.
        PrefsUtil.setLong(app, "LAST_GROUP_LOADED_TIME", fetched - 3600);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(fetched - 3600, (long) PrefsUtil.getLong(app, "LAST_GROUP_LOADED_TIME", 0L));
        // A stamp 25 * 3600 earlier is stale, so setup fetches again and writes a stamp no older
        // than the first one.
        PrefsUtil.setLong(app, "LAST_GROUP_LOADED_TIME", fetched - 25 * 3600);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(PrefsUtil.getLong(app, "LAST_GROUP_LOADED_TIME", 0L) >= fetched);
    }

    @Test
    public void thePromoServersLinkAndImageAreStored() throws Exception {
        // A one-element array lets the handler lambda read a flag that the test flips later, which
        // a reassigned local could not do.
        final boolean[] offersNone = {false};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            // The request path picks the file under stubs/promo, so a request for
            // /promo.properties is answered with stubs/promo/promo.properties; once offersNone is
            // set, every body is empty.
            byte[] body = offersNone[0] ? new byte[0] : Files.readAllBytes(Paths.get("stubs/promo" + exchange.getRequestURI().getPath()));
            // A length of -1 tells HttpServer there is no body, because 0 would mean a chunked
            // body of unknown length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            App.home();
            // The fetch runs in the background, so this polls up to 250 × 20 ms = 5 s for urlKey
            // to be stored.
            for (int i = 0; i < 250 && PrefsUtil.getString(app, "urlKey", "").isEmpty(); i++) {
                Thread.sleep(20);
            }
            Properties promo = new Properties();
            promo.load(new FileInputStream("stubs/promo/promo.properties"));
            // The stored link must match the url property the server handed out, and the image
            // must be saved where loadPromoBitmap finds it.
            assertEquals(promo.getProperty("url"), PrefsUtil.getString(app, "urlKey", ""));
            assertNotNull(PromoLoader.loadPromoBitmap(app));

            // With the server now answering empty, a fetch run to completion through
            // execute().get() replaces the link with "empty", which hides the promo.
            offersNone[0] = true;
            new PromoLoader(app).execute().get();
            assertEquals("empty", PrefsUtil.getString(app, "urlKey", ""));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void eachSettingIsSavedAndApplied() throws Exception {
        WelcomeActivity home = App.home();
        App.click(home, R.string.settingsLabel);
        SettingsActivity settings = App.open(home, SettingsActivity.class);
        GameHolder holder = GameView.getGameHolder();
        // Each choice takes effect on the shared holder at once; slow sets a delay of 50.
        App.click(settings, R.string.Silent);
        App.click(settings, R.string.Easy);
        App.click(settings, R.string.slow);
        assertEquals(50, holder.layout.speedDelay);
        SeekBar rounds = settings.findViewById(R.id.seekBar);
        rounds.setProgress(4);
        // setProgress does not end a drag, so the listener's onStopTrackingTouch is called by hand
        // to apply the value; progress 4 shows as 10 rounds.
        shadowOf(rounds).getOnSeekBarChangeListener().onStopTrackingTouch(rounds);
        assertEquals("Rounds:10", ((TextView) settings.findViewById(R.id.roundsTextView)).getText().toString());

        GridView cardBacks = settings.findViewById(R.id.cardback_gridview);
        assertEquals(3, cardBacks.getChildCount());
        Bitmap cardBack = holder.cardBack;
        // Picking card back 1 swaps the holder's card-back bitmap and marks only that cell white,
        // leaving the others transparent.
        cardBacks.performItemClick(cardBacks.getChildAt(1), 1, 0);
        assertNotSame(cardBack, holder.cardBack);
        assertEquals(Color.WHITE, ((ColorDrawable) cardBacks.getChildAt(1).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) cardBacks.getChildAt(0).getBackground()).getColor());
        GridView backgrounds = settings.findViewById(R.id.background_gridview);
        backgrounds.performItemClick(backgrounds.getChildAt(2), 2, 0);
        // Grid entry 2 is background3, which appears behind the settings screen at once.
        assertEquals(R.drawable.background3, shadowOf(settings.findViewById(R.id.scrollParentView).getBackground()).getCreatedFromResId());

        // A new settings screen shows the stored choices: silent, easy and slow selected, hard
        // not, and card back 1 still marked.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        rounds = settings.findViewById(R.id.seekBar);
        shadowOf(rounds).getOnSeekBarChangeListener().onStopTrackingTouch(rounds);
        for (int button : new int[]{R.id.silentButton, R.id.easyButton, R.id.slowButton}) {
            assertEquals(R.drawable.settings_selected, shadowOf(settings.findViewById(button).getBackground()).getCreatedFromResId());
        }
        assertEquals(R.drawable.settings, shadowOf(settings.findViewById(R.id.hardButton).getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, ((ColorDrawable) ((GridView) settings.findViewById(R.id.cardback_gridview)).getChildAt(1).getBackground()).getColor());

        App.click(home, R.string.play);
        GameActivity game = App.open(home, GameActivity.class);
        // The new game reads the stored settings: no sound, 10 rounds and background3 behind the
        // board.
        assertFalse(holder.soundEnabled);
        assertEquals(10, holder.totalRounds);
        assertEquals(R.drawable.background3, shadowOf(game.findViewById(R.id.gameLayout).getBackground()).getCreatedFromResId());
        // players is private to GameView, so reflection reads it to check that entry 1 is an
        // AdvancedStrategy.
        Field players = GameView.class.getDeclaredField("players");
        players.setAccessible(true);
        assertTrue(((List<?>) players.get(game.findViewById(R.id.gameView))).get(1) instanceof AdvancedStrategy);
    }

    @Test
    public void theSpeedSettingSetsTheAnimationDelay() throws Exception {
        App.home();
        ScreenLayout layout = GameView.getGameHolder().layout;
        assertEquals(30, layout.speedDelay);
        layout.setSpeed("Medium");
        assertEquals(40, layout.speedDelay);
        layout.setSpeed("Turbo");
        assertEquals(50, layout.speedDelay);
    }

    @Test
    public void theRulesShowSixRulesTheVersionAndThePrivacyLink() throws Exception {
        WelcomeActivity home = App.home();
        App.click(home, R.string.rules);
        RuleActivity rules = App.open(home, RuleActivity.class);
        assertEquals(6, ((ListView) rules.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("Version 1.0", ((TextView) rules.findViewById(R.id.textViewVersion)).getText().toString());
        rules.findViewById(R.id.privacy).performClick();
        assertEquals("http://studio.example/privacy/325.html", shadowOf(rules).getNextStartedActivity().getDataString());
    }

    @Test
    public void statsShowTheLifetimeCounts() throws Exception {
        WelcomeActivity home = App.home();
        PrefsUtil.setInt(home, GameStatsActivity.RESULT_WIN, 3);
        PrefsUtil.setInt(home, GameStatsActivity.RESULT_TOTAL, 5);
        App.click(home, R.string.stats);
        String shown = ((TextView) App.open(home, AppStatsActivity.class).findViewById(R.id.statsText)).getText().toString();
        // LOSE shows 0 although 5 − 3 = 2, so each count comes from its own stored key rather than
        // being derived from the total.
        assertTrue(shown, shown.contains("WIN: 3\nLOSE: 0\nDRAW: 0\nTOTAL: 5"));
    }

    @Test
    public void exitAsksAndYesClosesHomeWhileNoGoesBack() throws Exception {
        WelcomeActivity home = App.home();
        // Back on home does not close it but opens ExitActivity; No closes only that screen, while
        // Yes closes home as well.
        home.onBackPressed();
        ExitActivity exit = App.open(home, ExitActivity.class);
        App.click(exit, R.string.no);
        assertTrue(exit.isFinishing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        exit = App.open(home, ExitActivity.class);
        App.click(exit, R.string.yes);
        assertTrue(exit.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachShareAndLinkOpensItsIntentAndIsTracked() throws Exception {
        WelcomeActivity home = App.home();
        String store = "https://play.google.com/store/apps/details?id=";
        // Each click starts one activity, taken here in order from the shadow's queue of started
        // intents; the share text ends with the store link and a utm_source referrer.
        App.click(home, R.string.share);
        assertTrue(chosen(shadowOf(home).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT).endsWith(store + app.getPackageName() + "&referrer=utm_source%3Dself"));
        App.click(home, R.string.twitter);
        assertEquals("com.twitter.android", shadowOf(home).getNextStartedActivity().getPackage());
        App.click(home, R.string.whatsapp);
        Intent whatsapp = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).startsWith(home.getString(R.string.shareString)));
        App.click(home, R.string.callbreak);
        assertEquals(store + "com.garlevan.callbreak", shadowOf(home).getNextStartedActivity().getDataString());
        App.click(home, R.string.loopTheLoop);
        assertEquals(store + "com.garlevan.looptheloop", shadowOf(home).getNextStartedActivity().getDataString());
        App.click(home, R.string.moreApps);
        assertEquals("market://search?q=pub:examplestudio", shadowOf(home).getNextStartedActivity().getDataString());
        // The Facebook button publishes through SimpleFacebook, which here only logs the feed, so
        // the link is looked for in that log.
        App.click(home, R.string.facebook);
        assertTrue(ShadowLog.getLogsForTag("SimpleFacebook").get(0).msg.contains(store + app.getPackageName()));

        // Each tracked hit is logged as its parameter map, so every button's action shows up as
        // "action=" followed by its name.
        String tracked = ShadowLog.getLogsForTag("Tracker").toString();
        for (String action : new String[]{"main share", "Twitter", "WhatsApp", "callbreak", "Loop The Loop", "More Apps", "Facebook"}) {
            assertTrue(action, tracked.contains("action=" + action));
        }
    }

    @Test
    public void eMailAndMoreAppsFallBackWhenNothingHandlesThem() throws Exception {
        WelcomeActivity home = App.home();
        // With checkActivities on, starting an intent that nothing resolves throws, which makes
        // the app take its fallbacks.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/developer?id=examplestudio";
        // Only the web developer page has a handler, so More Apps, whose market link fails, falls
        // back to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), handler("browser"));
        App.click(home, R.string.moreApps);
        assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());

        // With no handler at all the email button only shows a toast; once a chooser resolves, it
        // sends an ACTION_SEND through that chooser.
        App.click(home, R.string.email);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), handler("chooser"));
        App.click(home, R.string.email);
        assertEquals(Intent.ACTION_SEND, chosen(shadowOf(home).getNextStartedActivity()).getAction());
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        // Once the named compose component also resolves, the email button targets it directly,
        // with the support address in EXTRA_EMAIL.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setComponent(gmail).setType("text/plain"), handler("gmail"));
        App.click(home, R.string.email);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(gmail, mail.getComponent());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void theRateDialogIsDueAfterSevenDaysAndOkOptsOutWhileCancelClearsTheRecords() throws Exception {
        int[] narrowWin = {4, 3, 3};
        // A fresh install is under seven days old, so a won game over brings no rate dialog.
        gameOver(App.home(), narrowWin);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Dating the install eight days back makes the dialog due.
        PrefsUtil.setLong(app, "install_date", System.currentTimeMillis() - 8 * DAY);
        WelcomeActivity home = App.home();
        gameOver(home, narrowWin);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.rta_dialog_title), shadowOf(rate).getTitle().toString());
        // The neutral button resets install_date to 0, which leaves the dialog due again at the
        // next game over.
        rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        App.idle();
        assertEquals(0L, (long) PrefsUtil.getLong(app, "install_date", 0L));

        GameStatsActivity stats = gameOver(home, narrowWin);
        // The positive button opens the store page and stores opt_out as true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), shadowOf(stats).getNextStartedActivity().getDataString());
        assertTrue(app.getSharedPreferences(PrefsUtil.prefsName, Context.MODE_PRIVATE).getBoolean("opt_out", false));
    }

    @Test
    public void theShareDialogComesAtTheFifthWinAndSharesTheApp() throws Exception {
        WelcomeActivity home = App.home();
        // Four stored wins plus this won game make the fifth win, which brings up the share
        // dialog.
        PrefsUtil.setInt(home, GameStatsActivity.RESULT_WIN, 4);
        GameStatsActivity stats = gameOver(home, new int[]{4, 3, 3});
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.shareDialogTitle), shadowOf(share).getTitle().toString());
        // Sharing goes through a chooser whose text holds the package name, and SHARED_APP is
        // stored as 1.
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(chosen(shadowOf(stats).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
        assertEquals(1, (int) PrefsUtil.getInt(app, "SHARED_APP", 0));
    }
}

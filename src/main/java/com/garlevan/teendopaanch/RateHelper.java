/*
 * Decides when to show a prompt asking the player to rate the app, plus a separate share prompt,
 * using counters kept in the shared preferences file. recordLaunch has to run on each launch
 * before any check: it stamps the install date on first run, adds one to the launch count and
 * copies install date, launch count and opt-out flag into static fields that checkHappyMoment and
 * isRateDue read. Accepting the rate dialog opens the store page and stores the opt-out flag.
 * Dismissing it erases the install date and launch count, so the waiting period starts again at
 * the next launch.
 */
package com.garlevan.teendopaanch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.garlevan.teendopaanch.layout.AdHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class RateHelper {

    /**
     * Holds the current time until recordLaunch loads the stored date, so checks made before that
     * see an install age near zero and return false.
     */
    private static Date installDate = new Date();
    private static int launchTimes;
    private static boolean optedOut;
    private static final String TAG = "c";
    /**
     * 86,400,000 ms in one day.
     */
    private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;
    /**
     * Defaults to 7 days and 10 launches until setConfig replaces it.
     */
    private static RateConfig config = new RateConfig();

    /**
     * Milliseconds since the epoch, taken from the date loaded by the last recordLaunch.
     */
    public static long getInstallTime() {
        return installDate.getTime();
    }

    /**
     * A title or message id of zero means showRateDialog falls back to the default strings.
     */
    public static class RateConfig {
        private int daysUntilPrompt;
        private int launchesUntilPrompt;
        private int titleRes;
        private int messageRes;

        public RateConfig(int daysUntilPrompt, int launchesUntilPrompt) {
            this.titleRes = 0;
            this.messageRes = 0;
            this.daysUntilPrompt = daysUntilPrompt;
            this.launchesUntilPrompt = launchesUntilPrompt;
        }

        public RateConfig() {
            this(7, 10);
        }
    }

    /**
     * Reads back from pref after commit, so the static fields hold the stored values, including
     * the install date written on the first run.
     */
    public static void recordLaunch(Context context) {
        SharedPreferences pref =
                context.getSharedPreferences(PrefsUtil.prefsName,
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        // A stored 0 means no install date yet: this is true on first run and again after
        // clearRecords removes the key.
        if (pref.getLong("install_date", 0) == 0L) {
            editor.putLong("install_date", new Date().getTime());
        }

        editor.putInt("launch_times", pref.getInt("launch_times", 0) + 1);
        editor.commit();
        installDate = new Date(pref.getLong("install_date", 0));
        launchTimes = pref.getInt("launch_times", 0);
        // opt_out is loaded only here, so a setOptOut later in the same session does not change
        // optedOut until the next launch.
        optedOut = pref.getBoolean("opt_out", false);
    }

    public static void setConfig(RateConfig config) {
        RateHelper.config = config;
    }

    /**
     * Shows the rate dialog and returns true when the player has not opted out, at least one day
     * has passed since install, and a game result qualifies. The first matching test sets the
     * type: average tricks per round of 7 or more gives happy0, tricks at least three times
     * maxOpponentTricks gives happy1, and 4 or more wins gives happy2. Example: 10 tricks over 2
     * rounds averages 5, but with maxOpponentTricks 3 the 10 tricks reach 9, so happy1 is sent.
     * With maxOpponentTricks 0 any non-negative trick count passes the second test.
     */
    public static boolean checkHappyMoment(int tricks, int rounds, int winCount, int maxOpponentTricks, Context context, Tracker tracker) {
        if (optedOut) {
            return false;
        }
        int type = -1;
        Date date = new Date();
        long timeDiff = date.getTime() - installDate.getTime();
        // The one-day wait here is fixed and does not depend on config.daysUntilPrompt.
        if (timeDiff < MILLIS_PER_DAY) {
            return false;
        }
        // Double division, so 14 tricks over 2 rounds gives exactly 7. With 0 rounds, positive
        // tricks give Infinity and pass, while 0 tricks give NaN and fail.
        if (Double.valueOf(tricks) / rounds >= 7) {
            type = 0;
        } else if (tricks >= maxOpponentTricks * 3) {
            type = 1;
        } else if (winCount >= 4) {
            type = 2;
        }
        if (type == -1) {
            return false;
        }
        // The type is added to the analytics label, so each trigger is counted on its own.
        showRateDialog(context, tracker, "happy" + type);
        return true;
    }

    /**
     * Shows a share prompt when the stored win count is above 1 and a multiple of 5, or of 10 once
     * SHARED_APP is stored as 1. Example: 15 wins shows it before sharing but not after; 20 shows
     * it in both cases. Nothing is recorded, so a repeat call at the same count shows it again.
     */
    public static boolean showShareDialogIfDue(final Context context, final Tracker tracker) {
        SharedPreferences pref =
                context.getSharedPreferences(PrefsUtil.prefsName,
                        Context.MODE_PRIVATE);

        int winTimes = pref.getInt(GameStatsActivity.RESULT_WIN, 0);
        boolean share = pref.getInt("SHARED_APP", 0) == 1;
        // Ask less often once the app has been shared.
        long numberToPop = share ? 10 : 5;

        // The winTimes > 1 test excludes 0 wins, which would otherwise pass the modulo test.
        if (winTimes > 1 && winTimes % numberToPop == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.shareDialogTitle);
            builder.setMessage(R.string.shareDialogMessage);
            builder.setPositiveButton(R.string.share,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AdHelper.shareApp(context, tracker);
                        }
                    });
            // The negative button and the cancel listener only close the dialog and leave every
            // stored value unchanged.
            builder.setNegativeButton(R.string.rta_dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
            builder.create().show();
            return true;
        }
        return false;
    }

    /**
     * Unlike checkHappyMoment, this check waits config.daysUntilPrompt days and does not look at
     * game results.
     */
    public static boolean showRateDialogIfDue(Context context, Tracker tracker, String context_name) {
        if (isRateDue()) {
            showRateDialog(context, tracker, context_name);
            return true;
        }
        return false;
    }

    /**
     * Logs a shown event when a tracker is given, then builds the dialog; a null tracker skips
     * only the analytics.
     */
    public static void showRateDialog(final Context context, final Tracker tracker, final String context_name) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(context_name + " shown").build());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Zero ids from the config fall back to the default strings.
        int titleId = config.titleRes != 0 ? config.titleRes : R.string.rta_dialog_title;
        int messageId = config.messageRes != 0 ? config.messageRes : R.string.rta_dialog_message;
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.rta_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String appPackage = context.getPackageName();
                        String url = "https://play.google.com/store/apps/details?id=" + appPackage;
                        Intent goToMarket = new Intent(
                                Intent.ACTION_VIEW, Uri.parse(url));

                        context.startActivity(goToMarket);
                        // The opt-out flag is stored but the static optedOut stays false until the
                        // next recordLaunch, so later checks in this session can still prompt.
                        setOptOut(context, true);

                        if (tracker != null) {
                            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(context_name + " clicked").build());
                        }
                    }
                });
        builder.setNeutralButton(R.string.rta_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Neutral button and back-cancel both call clearRecords, so the waiting
                        // period starts again from the next launch.
                        clearRecords(context);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                clearRecords(context);
            }
        });
        builder.create().show();
    }

    /**
     * Writes only the opt_out key; the cached optedOut field is not touched.
     */
    private static void setOptOut(Context context, boolean optout) {
        SharedPreferences pref =
                context.getSharedPreferences(PrefsUtil.prefsName,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("opt_out", optout);
        editor.commit();
    }

    private static boolean isRateDue() {
        if (optedOut) {
            return false;
        }
        // MILLIS_PER_DAY is long, so the product is computed in long: 7 days gives 604,800,000 ms
        // with no int overflow.
        long threshold = config.daysUntilPrompt * MILLIS_PER_DAY;
        Date date = new Date();
        long timeDiff = date.getTime() - installDate.getTime();
        if (timeDiff < threshold) {
            return false;
        }
        return true;
    }

    /**
     * Leaves opt_out in place. The static installDate is not reset, so isRateDue keeps finding the
     * prompt due for the rest of this session, and the next recordLaunch stamps a new install
     * date.
     */
    private static void clearRecords(Context context) {
        SharedPreferences pref =
                context.getSharedPreferences(PrefsUtil.prefsName,
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.remove("install_date");
        editor.remove("launch_times");
        editor.commit();
    }
}

/*
 * Static helpers that keep their state in class-wide fields. init and setupActivity must run
 * before the image, paint and context helpers, which read resources and context. loadFonts must
 * also run before the paints are made if they are to carry the font. sleep and pause turn an
 * interrupt into a LayoutException, so a stopped game thread unwinds out of whatever it was doing.
 * The other helpers build score cells, show ad views, load the interstitial, read the promo and
 * build flags, and open the share chooser.
 */
package com.garlevan.teendopaanch.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garlevan.teendopaanch.PrefsUtil;
import com.garlevan.teendopaanch.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Helpers shared by the screens and the game: the current context, sleeping, images, paints,
 * score cells, ads and sharing.
 */
public class AdHelper {

	private static Resources resources;
	/**
	 * Holds the activity last given to setupActivity; getAppContext derives from it and fails with
	 * a NullPointerException before that first call.
	 */
	private static Context context;
	private static Typeface font;
	private static InterstitialAd interstitial;

	public static void init(Resources res) {
		resources = res;
	}

	/**
	 * Makes the activity the context that getContext gives.
	 */
	public static void setupActivity(Activity activity) {
		context = activity;
	}

	public static Context getContext() {
		return context;
	}

	public static Context getAppContext() {
		return context.getApplicationContext();
	}

	/**
	 * Sleeps on the calling thread. An interrupt, as when the player leaves a round, ends the
	 * caller's work with a LayoutException.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new LayoutException(e);
		}
	}

	public static void pause(int millis) {
		sleep(millis);
	}

	public static void loadFonts() {
		// Paints made before this call carry a null typeface, which draws in the default face.
		font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
	}

	/**
	 * A resource by name, scaled to width x height pixels.
	 */
	public static Bitmap loadBitmap(String name, String type, int width, int height) {
		// The name is resolved against the app's package on every call. The decoded image is then
		// scaled, with filtering, to exactly the asked size, whatever its own aspect ratio.
		int id = resources.getIdentifier(name, type, getAppContext().getPackageName());
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, id), width, height, true);
	}

	public static Paint createPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(font);
		// Sizes are in dp: 16 times the density, so 32 pixels at density 2.
		paint.setTextSize(16 * resources.getDisplayMetrics().density);
		return paint;
	}

	public static Paint createBoldPaint() {
		Paint paint = createPaint();
		paint.setTypeface(Typeface.create(font, Typeface.BOLD));
		// Starts from the plain paint, then overrides the face with bold and the size with 20 dp,
		// which is 40 pixels at density 2.
		paint.setTextSize(20 * resources.getDisplayMetrics().density);
		return paint;
	}

	public static int measureText(Paint paint, String text) {
		// Truncates toward zero, so a width of 41.7 pixels gives 41.
		return (int) paint.measureText(text);
	}

	/**
	 * A centred score table cell.
	 */
	public static TextView createCell(Context context) {
		TextView cell = new TextView(context);
		// Padding is 8 dp at the sides and half that at the top and bottom: at density 1.5 that is
		// 12 and 6 pixels.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		cell.setPadding(padding, padding / 2, padding, padding / 2);
		cell.setTextColor(Color.WHITE);
		cell.setGravity(Gravity.CENTER);
		return cell;
	}

	/**
	 * A score table cell aligned "left" or, for any other word, right.
	 */
	public static TextView createAlignedCell(Context context, String align) {
		TextView cell = createCell(context);
		// Only the exact word "left" aligns left; "Left" or any other word aligns right.
		cell.setGravity(align.equals("left") ? Gravity.LEFT : Gravity.RIGHT);
		return cell;
	}

	public static AdRequest buildAdRequest() {
		return new AdRequest();
	}

	public static void registerAdView(AdView adView) {
		// Registering only makes the view visible; no ad request is loaded here.
		showAd(adView);
	}

	public static void showAd(AdView adView) {
		adView.setVisibility(View.VISIBLE);
	}

	/**
	 * Readies the interstitial that the game-over screen shows when one is loaded.
	 */
	public static void initialize(Activity activity) {
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(activity.getString(R.string.interstitial_game_ad_unit_id));
		// Loading starts here and finishes later, so getInterstitial can return an ad that is not
		// yet loaded, or null before this call.
		interstitial.loadAd(buildAdRequest());
	}

	public static InterstitialAd getInterstitial() {
		return interstitial;
	}

	/**
	 * The promo banner shows unless the setting PROMO_ENABLED is 0.
	 */
	public static boolean isPromoEnabled() {
		// Defaults to 1, so the promo shows until the setting is saved as 0.
		return PrefsUtil.getInt(getAppContext(), "PROMO_ENABLED", 1) != 0;
	}

	public static boolean isReleaseVersion() {
		// Any build without the debuggable flag counts as a release.
		return (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}

	/**
	 * Opens the share chooser with the share text and the store link, and marks the app as shared.
	 */
	public static void shareApp(Context context, Tracker tracker) {
		// A null tracker only skips the event; the share still goes ahead.
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share App").build());
		}
		// The shared mark is saved before the chooser opens, whether or not the person goes on to
		// share.
		PrefsUtil.setInt(context, "SHARED_APP", 1);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The text is the shareString resource, then a new line, then the store page for this
		// package name.
		shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shareString)
				+ "\n https://play.google.com/store/apps/details?id=" + context.getPackageName());
		context.startActivity(Intent.createChooser(shareIntent, "Share Using"));
	}
}

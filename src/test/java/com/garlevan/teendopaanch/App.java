/*
 * Drives the app under Robolectric. It launches from the loading screen, then follows each newly
 * started activity by polling the shadow activity while draining the main looper, and clicks views
 * by finding the text they show. For a game screen it fires the surface callbacks by hand so the
 * game thread starts. It then answers the GameView's pending requests with touches until the score
 * screen opens.
 */
package com.garlevan.teendopaanch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevan.teendopaanch.gameplay.GameView;
import com.garlevan.teendopaanch.layout.ScreenLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the host's and the person's part in the tests. */
class App {

    /** Starts the app from its launcher at the fast speed and opens the home screen. */
    static WelcomeActivity home() throws InterruptedException {
        // Saved before the loading screen starts, so the animations' sleeps stay short.
        PrefsUtil.setString(RuntimeEnvironment.getApplication(), SettingsActivity.ANIMATION_SPEED_KEY, "Fast");
        return open(Robolectric.buildActivity(LoadingActivity.class).setup().get(), WelcomeActivity.class);
    }

    /** Waits for the activity that this one starts and opens it. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        Intent next = null;
        // Up to 3000 polls, each after a 20 ms sleep and a looper drain, so a minute or more in
        // all, because activities are started later, from other threads.
        for (int i = 0; i < 3000 && next == null; i++) {
            idle();
            next = shadowOf(from).getNextStartedActivity();
        }
        return started(next, type);
    }

    /** Opens the activity that this intent starts, which must be of this type. */
    private static <T extends Activity> T started(Intent next, Class<T> type) {
        // A null intent, or one for another class, fails with both named; otherwise setup builds
        // the activity from that intent.
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps the view that shows this text. */
    static void click(Activity activity, int text) {
        // text is a string resource id, matched exactly against the text each view in the whole
        // tree shows.
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        if (view == null) {
            throw new AssertionError("nothing shows " + activity.getString(text));
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth first: a view's own text is checked before its children's, and the first match in
        // child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void idle() throws InterruptedException {
        // The sleep gives other threads time to post their work before the main looper runs
        // everything queued.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(GameView view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time, so GameSurface calls onTap and then
        // onRelease.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Plays the host's part: the game view's surface is created, so its round starts. */
    static GameView startRound(Activity game) {
        GameView view = game.findViewById(R.id.gameView);
        SurfaceHolder holder = view.getHolder();
        // The fake holder never creates a surface itself, so each registered callback,
        // GameSurface's among them, is told one was created, which starts the game thread.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return view;
    }

    /**
     * Plays the person's part until the round's end opens the score table: taps the first trump
     * slot, and taps along the hand, looking at a drawn frame, until a card is taken.
     */
    static GameStatsActivity playRound(GameActivity game) throws InterruptedException {
        GameView view = startRound(game);
        ScreenLayout layout = GameView.getGameHolder().layout;
        // An offscreen canvas the size of the layout's screen; a frame is drawn on it before each
        // card tap, so the tap is aimed at a hand laid out by drawing.
        Canvas screen = new Canvas(Bitmap.createBitmap(layout.screenWidth, layout.screenHeight, Bitmap.Config.ARGB_8888));
        int x = 0;
        Intent next = null;
        // Up to 6000 polls; the loop ends once the game screen starts its next activity.
        for (int i = 0; i < 6000 && next == null; i++) {
            if (view.getSuitResponse().isFlag()) {
                // Taps the centre of the first slot, whose corner is at leftMargin and buttonY.
                tap(view, layout.leftMargin + layout.slotSize / 2, layout.buttonY + layout.slotSize / 2);
            } else if (view.getCardPlayResponse().isFlag() || view.getCardReturnResponse().isFlag()) {
                view.drawFrame(screen);
                // Steps half a card width each time and wraps at the screen width, sweeping the
                // bottom row; a refused tap just moves on. With cards 80 wide on an 800-pixel
                // screen, x runs 40, 80, up to 760, then 0, 40.
                x = (x + layout.cardWidth / 2) % layout.screenWidth;
                tap(view, x, layout.screenHeight - layout.cardHeight / 2);
            }
            idle();
            next = shadowOf(game).getNextStartedActivity();
        }
        return started(next, GameStatsActivity.class);
    }
}

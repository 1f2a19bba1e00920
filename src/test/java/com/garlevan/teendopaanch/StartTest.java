/*
 * Checks that LoadingActivity fills its progress bar to 100 and hands over to WelcomeActivity with
 * a ScreenLayout sized from the loading view. The screen width and height equal the view's, and
 * the card width is the view width divided by 11 with integer division, so a width of 1100 would
 * give 100.
 */
package com.garlevan.teendopaanch;

import static org.junit.Assert.assertEquals;

import com.garlevan.teendopaanch.gameplay.GameView;
import com.garlevan.teendopaanch.gameplay.LoadingView;
import com.garlevan.teendopaanch.layout.ScreenLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartTest {

    @Test
    public void loadingOpensHomeWithTheLayoutOfTheViewSize() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        LoadingView view = loading.findViewById(R.id.loadingview);
        App.open(loading, WelcomeActivity.class);
        assertEquals(100, loading.getProgressBar().getProgress());
        ScreenLayout layout = GameView.getGameHolder().layout;
        assertEquals(view.getWidth(), layout.screenWidth);
        assertEquals(view.getHeight(), layout.screenHeight);
        assertEquals(view.getWidth() / 11, layout.cardWidth);
    }
}

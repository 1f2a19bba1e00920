package com.garlevan.teendopaanch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(loading).getNextStartedActivity();
        }
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100, loading.getProgressBar().getProgress());
        ScreenLayout layout = GameView.getGameHolder().layout;
        assertEquals(view.getWidth(), layout.screenWidth);
        assertEquals(view.getHeight(), layout.screenHeight);
        assertEquals(view.getWidth() / 11, layout.cardWidth);
    }
}

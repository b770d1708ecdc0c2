package com.brirolor.auction;

import android.content.Intent;

import com.brirolor.auction.activity.AuthActivity_;
import com.brirolor.auction.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTest {

    @Test
    public void launchWithoutSessionOpensLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(AuthActivity_.class.getName(), next.getComponent().getClassName());
        AuthActivity_ auth = Robolectric.buildActivity(AuthActivity_.class, next).setup().get();
        // The README's start command runs this test: it shows where the launcher lands.
        System.out.println("Landed on " + auth.getClass().getSimpleName() + " showing "
                + auth.getSupportFragmentManager().findFragmentById(R.id.flContent).getClass().getSimpleName());
    }
}

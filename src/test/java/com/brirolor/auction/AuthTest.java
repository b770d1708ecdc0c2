package com.brirolor.auction;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.brirolor.auction.activity.AuthActivity_;
import com.brirolor.auction.activity.StartActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the sign-in tests: the device has Play services unless a test says otherwise, and the
 * login screen is opened as the launcher opens it.
 */
@Config(shadows = AuthTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common.GoogleApiAvailability")
public abstract class AuthTest extends AppTest {

    /** The device's Play services: present, or what a test sets. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        static int result;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return result;
        }
    }

    @Before
    public void playServicesPresent() {
        PlayServices.result = ConnectionResult.SUCCESS;
    }

    /** Launches StartActivity with an optional link and returns the activity it opens. */
    protected static Intent launch(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).create().get();
        return shadowOf(start).getNextStartedActivity();
    }

    protected static AuthActivity_ openAuth(Intent intent) {
        assertEquals(AuthActivity_.class.getName(), intent.getComponent().getClassName());
        AuthActivity_ auth = Robolectric.buildActivity(AuthActivity_.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return auth;
    }

    protected static Fragment shown(AuthActivity_ auth) {
        return auth.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    protected static void click(AuthActivity_ auth, int id) {
        auth.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static EditText type(AuthActivity_ auth, int id, String text) {
        EditText field = (EditText) auth.findViewById(id);
        field.setText(text);
        return field;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String started(AuthActivity_ auth) {
        Intent next = shadowOf(auth).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}

package com.brirolor.auction;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.auction.activity.AuthActivity_;
import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.fragment.EmailLoginFragment_;
import com.brirolor.auction.fragment.LoginFragment_;
import com.brirolor.auction.fragment.RegisterFragment_;
import com.brirolor.auction.fragment.SetPasswordFragment_;
import com.brirolor.auctionstub.Server;
import com.brirolor.pushstub.PushStub;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start routing and sign-in by e-mail: the login chooser, e-mail login, password reset, register. */
public class SignInTest extends AuthTest {

    private static AuthActivity_ emailLogin(String email, String password) {
        AuthActivity_ auth = openAuth(launch(null));
        assertTrue(shown(auth) instanceof LoginFragment_);
        click(auth, R.id.bEmail);
        assertTrue(shown(auth) instanceof EmailLoginFragment_);
        type(auth, R.id.etLogin, email);
        type(auth, R.id.etPassword, password);
        if (password != null) {
            click(auth, R.id.bLogin);
        }
        return auth;
    }

    private static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    private static long mailsTo(String email) throws Exception {
        return server().outbox().stream().filter(m -> m.to.equals(email)).count();
    }

    @Test
    public void launchOpensMainWhenSignedInAndThreadFromMessagesLink() throws Exception {
        signIn("ivan@example.com", "ivan123");
        waitFor("user id", () -> Application.getUserId_2() == 1);
        assertEquals(MainActivity_.class.getName(), launch(null).getComponent().getClassName());

        Intent thread = launch("http://127.0.0.1/?page=messages&tid=7");
        assertEquals(MainActivity_.class.getName(), thread.getComponent().getClassName());
        assertEquals(7L, thread.getLongExtra(MainActivity_.THREAD_ID_EXTRA, -1));
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, thread.getFlags() & flags);

        Intent noThread = launch("http://127.0.0.1/?page=messages");
        assertEquals(MainActivity_.class.getName(), noThread.getComponent().getClassName());
        assertFalse(noThread.hasExtra(MainActivity_.THREAD_ID_EXTRA));
    }

    @Test
    public void emailLoginOpensMainAndRegistersPushToken() throws Exception {
        AuthActivity_ auth = emailLogin("olena@example.com", null);
        View login = auth.findViewById(R.id.bLogin);
        assertFalse(login.isEnabled());
        type(auth, R.id.etPassword, "olena123");
        assertTrue(login.isEnabled());
        click(auth, R.id.bLogin);

        waitFor("main screen", () -> MainActivity_.class.getName().equals(started(auth)));
        assertEquals(2, Application.getUserId_2());
        assertEquals("Олена Коваленко", Application.getUserName());
        waitFor("push token on the server", () -> server().pushTokens(2).contains(PushStub.getToken(auth)));
    }

    @Test
    public void invalidFieldsKeepLoginOffAndShowErrors() throws Exception {
        AuthActivity_ auth = emailLogin("olena@", null);
        type(auth, R.id.etPassword, "12345");
        assertFalse(auth.findViewById(R.id.bLogin).isEnabled());

        long mails = server().outbox().size();
        click(auth, R.id.bPasswordReset);
        assertNotNull(((EditText) auth.findViewById(R.id.etLogin)).getError());
        assertEquals(mails, server().outbox().size());

        click(auth, R.id.bBack);
        assertTrue(shown(auth) instanceof LoginFragment_);
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        emailLogin("olena@example.com", "wrong-password");
        waitFor("error dialog", () -> dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog));
        assertEquals("Неверный e-mail или пароль", message(dialog()));
        assertEquals(-1, Application.getUserId_2());
    }

    @Test
    public void unconfirmedEmailResendsConfirmation() throws Exception {
        AuthActivity_ auth = emailLogin("maria@example.com", "maria123");
        waitFor("1008 dialog", () -> dialog() != null && message(dialog()).endsWith(" maria@example.com"));
        long mails = mailsTo("maria@example.com");

        ((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("confirmation sent", () -> message(dialog()).startsWith("Письмо для подтверждения отправлено"));
        assertEquals(mails + 1, mailsTo("maria@example.com"));
        assertTrue(shown(auth) instanceof LoginFragment_);
    }

    @Test
    public void forcedPasswordChangeSendsResetLink() throws Exception {
        long mails = mailsTo("oksana@example.com");
        AuthActivity_ auth = emailLogin("oksana@example.com", "oksana123");
        String ask = auth.getString(R.string.user_force_change_passw);
        waitFor("1027 dialog", () -> dialog() != null && ask.equals(message(dialog())));

        ((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sent = auth.getString(R.string.auth_reset_link_sended);
        waitFor("reset link sent", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // one link with the 1027 answer, one asked for here
        assertEquals(mails + 2, mailsTo("oksana@example.com"));
        assertEquals(-1, Application.getUserId_2());
    }

    @Test
    public void resetLinkFromMailSetsNewPassword() throws Exception {
        AuthActivity_ auth = emailLogin("taras@example.com", null);
        click(auth, R.id.bPasswordReset);
        String sent = auth.getString(R.string.auth_reset_link_sended);
        waitFor("reset link sent", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        Server.Mail mail = server().outbox().stream().filter(m -> m.to.equals("taras@example.com"))
                .reduce((a, b) -> b).get();

        AuthActivity_ reset = openAuth(launch(mail.link));
        assertTrue(shown(reset) instanceof SetPasswordFragment_);
        EditText password = type(reset, R.id.etPassword, "tar");
        click(reset, R.id.bSave);
        assertNotNull(password.getError());

        type(reset, R.id.etPassword, "taras456");
        click(reset, R.id.bSave);
        waitFor("login screen", () -> shown(reset) instanceof LoginFragment_);
        assertEquals(reset.getString(R.string.auth_pasword_changed), ShadowToast.getTextOfLatestToast());
        signIn("taras@example.com", "taras456");
        waitFor("signed in with the new password", () -> Application.getUserId_2() == 6);
    }

    @Test
    public void registerScreenValidatesAndShowsAgreement() throws Exception {
        AuthActivity_ auth = openAuth(launch(null));
        // nothing in the app opens this screen: the activity's own entry is used
        auth.onShowRegistartion();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(auth) instanceof RegisterFragment_);

        click(auth, R.id.tvUserAgreement);
        assertEquals("https://auction-app.example/oo/", shadowOf(find(dialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        dialog().dismiss();

        click(auth, R.id.bRegister);
        for (int id : new int[]{R.id.etName, R.id.etLogin, R.id.etPassword}) {
            assertNotNull(((EditText) auth.findViewById(id)).getError());
        }
        Application.setSessionToken("earlier");
        type(auth, R.id.etName, "Тарас");
        type(auth, R.id.etLogin, "new@example.com");
        type(auth, R.id.etPassword, "secret1");
        click(auth, R.id.bRegister);
        assertNull(Application.getSessionToken());
        assertTrue(dialog() instanceof ProgressDialog && dialog().isShowing());
    }

    @Test
    public void missingPlayServicesShowsDialogThenMain() throws Exception {
        PlayServices.result = ConnectionResult.SERVICE_MISSING;
        AuthActivity_ auth = emailLogin("ivan@example.com", "ivan123");
        waitFor("Play services dialog", () -> dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog));
        assertNull(started(auth));

        dialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity_.class.getName(), started(auth));
        assertTrue(auth.isFinishing());
        runStartedServices();
        assertFalse(server().pushTokens(1).contains(PushStub.getToken(auth)));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

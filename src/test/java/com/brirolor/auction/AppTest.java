package com.brirolor.auction;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;

import com.brirolor.auction.db.KlumbaDBClient_;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.service.LotCurrentPriceCollector_;
import com.brirolor.auction.service.MqttBusController_;
import com.brirolor.auctionstub.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the real Application under Robolectric, pointed at the backend stand-in
 * (started for each test, on a free port), with the app's singletons and the default bus made anew for each
 * test as they are for each process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static Server server;

    protected static synchronized Server server() {
        return server;
    }

    /** Each test gets the stand-in fresh from its seed, so no test sees what another one left. */
    @Before
    public void pointAppAtStandIn() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = Server.start(0, "tcp://127.0.0.1:1883");
        for (Class<?> singleton : new Class<?>[]{KlumbaApiClient_.class, KlumbaDBClient_.class,
                MqttBusController_.class, LotCurrentPriceCollector_.class}) {
            setStatic(singleton, "instance_", null);
        }
        setStatic(EventBus.class, "defaultInstance", null);
        EventBus.getDefault().register(RuntimeEnvironment.getApplication(), 0);
        Application.setCurrentApiBaseUrl(RuntimeEnvironment.getApplication(), server().baseUrl());
    }

    private static final List<ServiceController<?>> services = new ArrayList<>();

    @After
    public void idleAfter() {
        ShadowLooper.idleMainLooper();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Signs in through the API, as the app does after an e-mail login; the session comes from the headers. */
    protected static void signIn(String email, String password) throws Exception {
        KlumbaApiClient_.getInstance_(RuntimeEnvironment.getApplication()).get()
                .login(email, password, "android", "test", "test").subscribe(answer -> { }, error -> { });
        waitFor("sign-in of " + email, () -> Application.getSessionToken() != null && Application.getUserId_2() != -1);
    }

    /** The toolbar's view of a menu item shown as an action, or null. */
    protected static ActionMenuItemView actionItem(Activity activity, int itemId) {
        ArrayDeque<View> views = new ArrayDeque<>();
        views.push(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.pop();
            if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == itemId) {
                return (ActionMenuItemView) v;
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.push(((ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Runs the main looper (moving its clock on a little each turn) and the services the app
     * started, until the condition holds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            runStartedServices();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Robolectric only records startService: run each started service as the system would. */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
            } else {
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            }
        }
    }
}

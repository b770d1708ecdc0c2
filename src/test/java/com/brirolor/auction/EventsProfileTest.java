package com.brirolor.auction;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.activity.StartActivity;
import com.brirolor.auctionstub.Server;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EventsProfileTest extends AppTest {

    MainActivity_ main;

    MainActivity_ openMain(String email, String password) throws Exception {
        signIn(email, password);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
        return main = Robolectric.buildActivity(MainActivity_.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @Test
    public void explore() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 25; i++) {
            addEvent(6, "newBid", "Событие " + i, now - i * 4 * 3600, 1);
        }
        openMain("taras@example.com", "taras123");
        main.findViewById(R.id.menuBottomEvents).performClick();
        android.support.v4.app.Fragment f = main.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof com.brirolor.auction.fragment.EventsFragment).findFirst().get();
        RecyclerView list = ((SuperRecyclerView) f.getView().findViewById(R.id.rvList)).getRecyclerView();
        waitFor("events", () -> list.getChildCount() > 0);
        System.out.println("count " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tvEventText);
            System.out.println(i + " " + (t == null ? list.getChildAt(i) : t.getText()));
        }
        StickyRecyclerHeadersDecoration d = (StickyRecyclerHeadersDecoration) get(f, "headerDecorator");
        for (int i = 0; i < list.getChildCount(); i++) System.out.println("header " + i + " " + ((TextView) d.getHeaderView(list, i)).getText());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("more", () -> list.getAdapter().getItemCount() >= 25);
        System.out.println("count " + list.getAdapter().getItemCount());
    }

    static void addEvent(long to, String action, String text, long date, long objectId) throws Exception {
        Server s = server();
        synchronized (s) {
            Method event = Server.class.getDeclaredMethod("event", long.class, String.class, String.class, String.class);
            event.setAccessible(true);
            Object e = event.invoke(s, to, "auction", action, text);
            set(e, "date", date);
            set(e, "objectId", objectId);
            set(e, "url", "auction/" + objectId + "/");
        }
    }

    static Object get(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}

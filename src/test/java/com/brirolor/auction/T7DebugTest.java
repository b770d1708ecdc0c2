package com.brirolor.auction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class T7DebugTest extends AppTest {
    @Test
    public void glide() throws Exception {
        final Object[] res = new Object[1];
        signIn("ivan@example.com", "ivan123");
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(com.brirolor.auction.activity.LotActivity_.class,
                com.brirolor.auction.activity.LotActivity_.intent(RuntimeEnvironment.getApplication()).auctionIteId(24).get()).setup().get();
        waitFor("x", () -> a.findViewById(R.id.tvHeaderTitle) != null);
        System.out.println("GLIDE activity " + a);
        Glide.with(a).load(server().baseUrl().replace("api/", "") + "img/lot-24-0.png").downloadOnly(new SimpleTarget<File>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                res[0] = resource;
            }
            @Override
            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                res[0] = e;
                e.printStackTrace(System.out);
            }
        });
        try { waitFor("glide", () -> res[0] != null); } finally { System.out.println("GLIDE RESULT " + res[0]); }
    }
}

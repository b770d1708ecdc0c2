/*
 * Wraps the Flurry analytics agent behind static calls. init sets agent options and then builds
 * and starts the agent with the application context. setUser passes the user id to that agent.
 * onLotPublished and onBidMade turn app actions into named Flurry events whose parameters are
 * string-to-string maps. The event methods log through the agent that init starts.
 */
package com.brirolor.auction.analytic;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.brirolor.auction.Application;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    public static final String CATEGORY_AUTH     = "cat_auth";
    public static final String CATEGORY_MESSAGES = "cat_messages";
    public static final String CATEGORY_CHAT     = "cat_chat";
    public static final String CATEGORY_OTHER    = "cat_other";

    public static void init(Application app){
        // Version name and location reporting are static agent settings, so they are set before
        // the builder's build call starts the agent.
        FlurryAgent.setVersionName(String.valueOf(50));
        FlurryAgent.setReportLocation(false);

        // The builder turns off agent logging, crash capture and pulse; the only listener callback
        // shown writes a debug line when a session starts.
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .withCaptureUncaughtExceptions(false)
                .withPulseEnabled(false)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        Log.d("flurry", "onSessionStarted: ");
                    }
                })
                .build(app, "YOUR_FLURRY_API_KEY");
    }

    public static void setUser(String userId, String deviceId){
        FlurryAgent.setUserId(userId);
    }

    public static void trackFragment(String name){

    }

    public static void trackClick(String category, String action, Object payload){

    }

    /** User published some lot */
    public static void onLotPublished(boolean byRepublish){
        // Capacity 1 matches the single parameter put below.
        Map<String, String> map = new HashMap<>(1);
        map.put("is_republish", String.valueOf(byRepublish));
        FlurryAgent.logEvent("lot_publish", map);
    }

    /** User made a lot's bid */
    public static void onBidMade(int amount, long auctionId, boolean fromFeed){
        // Capacity 3 matches the three parameters; each value is turned into a String because
        // Flurry event parameters are String maps.
        Map<String, String> map = new HashMap<>(3);

        // The auction id is sent under the key lot_id.
        map.put("lot_id", String.valueOf(auctionId));
        map.put("amount", String.valueOf(amount));
        map.put("from_feed", String.valueOf(fromFeed));

        FlurryAgent.logEvent("bid_made", map);
    }
}

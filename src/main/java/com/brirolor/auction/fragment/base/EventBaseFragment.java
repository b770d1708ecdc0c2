/*
 * Keeps the fragment subscribed to the default EventBus only between onStart and onStop, so the
 * onEvent handlers in subclasses fire only while the fragment is started.
 */
package com.brirolor.auction.fragment.base;

import de.greenrobot.event.EventBus;

public class EventBaseFragment extends NetworkRxFragment {

    @Override
    public void onStart() {
        super.onStart();
        onRegisterEventBus();
    }

    public void onRegisterEventBus() {
        EventBus.getDefault().register(this);
    }

    public void onUnregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, so no event reaches the fragment once it has stopped.
        onUnregisterEventBus();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

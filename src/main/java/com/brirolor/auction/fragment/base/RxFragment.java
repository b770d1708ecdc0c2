package com.brirolor.auction.fragment.base;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

/**
 * Base of every app fragment: the RxLifecycle support fragment plus a shortcut that ends a
 * request when the fragment is destroyed.
 */
public class RxFragment extends com.trello.rxlifecycle.components.support.RxFragment {

    public <T> LifecycleTransformer<T> bindUntilDestroyEvent() {
        return bindUntilEvent(FragmentEvent.DESTROY);
    }
}

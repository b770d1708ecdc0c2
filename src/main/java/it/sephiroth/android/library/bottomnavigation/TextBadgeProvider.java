/*
 * A badge provider that shows a text badge on each bottom-navigation item that has text set and is
 * not hidden. Text and hidden flags are kept in two sparse maps keyed by item id. Each change asks
 * the navigation to redraw that item's badge, and getBadge builds a new TextBadgeDrawable from the
 * stored text. save and restore move both maps through a Bundle.
 */
package it.sephiroth.android.library.bottomnavigation;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.util.SparseBooleanArray;

import java.util.ArrayList;

public class TextBadgeProvider extends BadgeProvider {
    private static final String TAG = "TextBadgeDrawable";

    /**
     * Item id to badge text; an entry being present is what makes an item have a badge.
     */
    private final SparseArrayCompat<String> sparse = new SparseArrayCompat<>();
    private final BottomNavigation navigation;
    private final int badgeSize;
    /**
     * Item id to hidden flag; a missing entry counts as shown.
     */
    SparseBooleanArray hided = new SparseBooleanArray();

    public TextBadgeProvider(BottomNavigation navigation, final int badgeSize) {
        super(navigation);
        Log.d(TAG, "TextBadgeProvider() called with: " + "navigation = [" + navigation + "]");
        this.navigation = navigation;
        this.badgeSize = badgeSize;
    }

    @Override
    protected Bundle save() {
        final Bundle bundle = new Bundle();
        final int[] keys = new int[sparse.size()];
        final String[] vals = new String[sparse.size()];

        for (int i = 0; i < sparse.size(); i++) {
            keys[i] = sparse.keyAt(i);
            vals[i] = sparse.valueAt(i);
        }

        // Only true flags are saved, since a missing key already restores as shown.
        final ArrayList<Integer> hidedKeys = new ArrayList<>();
        for (int i = 0; i < hided.size(); i++) {
            if (hided.valueAt(i)) {
                hidedKeys.add(hided.keyAt(i));
            }
        }

        bundle.putIntegerArrayList("hided_keys", hidedKeys);
        bundle.putIntArray("map_keys", keys);
        bundle.putStringArray("map_vals", vals);
        return bundle;
    }

    @Override
    public void restore(final Bundle bundle) {
        final ArrayList<Integer> hidedKeys = bundle.getIntegerArrayList("hided_keys");
        if (null != hidedKeys) {
            for (Integer key : hidedKeys) {
                // Keys read from a saved Bundle are in ascending order, which suits append;
                // restoring into non-empty maps merges with what is there.
                hided.append(key, true);
            }
        }

        // keys and vals are written together by save, so vals is expected to match keys in length.
        int[] keys = bundle.getIntArray("map_keys");
        String[] vals = bundle.getStringArray("map_vals");

        if (null != keys) {
            for (int i = 0; i < keys.length; i++) {
                sparse.append(keys[i], vals[i]);
            }
        }
    }

    @Override
    public boolean hasBadge(@IdRes final int itemId) {
        return sparse.get(itemId) != null && !hided.get(itemId, false);
    }

    @Override
    BadgeDrawable getBadge(@IdRes final int itemId) {
        Log.d(TAG, "getBadge() called with: itemId = [" + itemId + "]");
        // A new drawable is made on every call, and each one starts its own fade-in.
        return sparse.get(itemId) != null && !hided.get(itemId, false) ?
                newDrawable(itemId, navigation.menu.getBadgeColor(), sparse.get(itemId)) : null;
    }

    protected BadgeDrawable newDrawable(@IdRes final int itemId, @ColorInt int preferredColor, String text) {
        Log.d(TAG, "newDrawable() called with: itemId = [" + itemId + "], preferredColor = [" + preferredColor + "], text = [" + text + "]");
        TextBadgeDrawable drawable = new TextBadgeDrawable(navigation.getResources(), preferredColor, badgeSize);
        drawable.setText(text);
        return drawable;
    }

    public void hide(@IdRes final int itemId) {
        this.hided.put(itemId, true);
        navigation.invalidateBadge(itemId);
    }

    @Override
    public void show(@IdRes final int itemId) {
        this.hided.put(itemId, false);
        navigation.invalidateBadge(itemId);
    }

    public void setValue(@IdRes final int itemId, String value) {
        // Clearing the text also drops the hidden flag, so text set later starts out shown.
        if (null == value) {
            if (null != sparse.get(itemId)) {
                sparse.delete(itemId);
                hided.delete(itemId);
            }
        } else {
            // Setting text leaves any hidden flag in place, so a hidden badge stays hidden after
            // its value changes.
            sparse.put(itemId, value);
        }

        // The badge is invalidated even when nothing changed, for example when clearing an item
        // that had no text.
        navigation.invalidateBadge(itemId);
    }
}

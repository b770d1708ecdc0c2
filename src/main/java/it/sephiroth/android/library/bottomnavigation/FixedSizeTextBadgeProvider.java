package it.sephiroth.android.library.bottomnavigation;

import android.util.TypedValue;

/**
 * TextBadgeProvider with the (BottomNavigation) constructor that BottomNavigation uses when it
 * builds the provider named in app:bbn_badgeProvider. The badge is a fixed 18dp circle.
 */
public class FixedSizeTextBadgeProvider extends TextBadgeProvider {
    private static final float BADGE_SIZE_DP = 18;

    public FixedSizeTextBadgeProvider(BottomNavigation navigation) {
        super(navigation, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BADGE_SIZE_DP,
                navigation.getResources().getDisplayMetrics()));
    }
}

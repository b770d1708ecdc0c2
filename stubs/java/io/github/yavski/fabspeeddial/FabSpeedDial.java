// Stand-in for FabSpeedDial (io.github.yavski:fab-speed-dial), not served by the registry: only the members this app calls.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A floating action button that opens a column of mini buttons with labels, one per visible item
 * of the menu resource named by the layout attribute {@code app:fabMenu}. Tapping a mini button
 * closes the column and hands the item to the {@link MenuListener}.
 */
public class FabSpeedDial extends LinearLayout {

    public interface MenuListener {
        boolean onMenuItemSelected(MenuItem menuItem);
    }

    private final MenuBuilder menu;
    private final LinearLayout menuItemsLayout;
    private final FloatingActionButton fab;
    private MenuListener menuListener;
    private boolean menuOpen;

    public FabSpeedDial(Context context) {
        this(context, null);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);

        menu = new MenuBuilder(context);
        int menuRes = 0;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("fabMenu".equals(attrs.getAttributeName(i))) {
                    menuRes = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        if (menuRes != 0) {
            new SupportMenuInflater(context).inflate(menuRes, menu);
        }

        menuItemsLayout = new LinearLayout(context);
        menuItemsLayout.setOrientation(VERTICAL);
        menuItemsLayout.setGravity(Gravity.END);
        menuItemsLayout.setVisibility(GONE);
        addView(menuItemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        fab = new FloatingActionButton(context);
        fab.setImageResource(android.R.drawable.ic_input_add);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuOpen) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
        LayoutParams fabParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = dp(16);
        fabParams.setMargins(margin, margin, margin, margin);
        addView(fab, fabParams);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void show() {
        setVisibility(VISIBLE);
        fab.show();
    }

    public void closeMenu() {
        if (!menuOpen) {
            return;
        }
        menuOpen = false;
        menuItemsLayout.setVisibility(GONE);
        menuItemsLayout.removeAllViews();
        fab.animate().rotation(0f);
    }

    private void openMenu() {
        menuOpen = true;
        menuItemsLayout.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                menuItemsLayout.addView(createItemRow(item));
            }
        }
        menuItemsLayout.setVisibility(VISIBLE);
        fab.animate().rotation(45f);
    }

    private View createItemRow(final MenuItem item) {
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                if (menuListener != null) {
                    menuListener.onMenuItemSelected(item);
                }
            }
        };

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        if (item.getTitle() != null) {
            TextView label = new TextView(getContext());
            label.setText(item.getTitle());
            label.setTextColor(Color.DKGRAY);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            GradientDrawable labelBackground = new GradientDrawable();
            labelBackground.setColor(Color.WHITE);
            labelBackground.setCornerRadius(dp(2));
            label.setBackgroundDrawable(labelBackground);
            label.setPadding(dp(8), dp(4), dp(8), dp(4));
            label.setOnClickListener(clickListener);
            row.addView(label);
        }

        FloatingActionButton miniFab = new FloatingActionButton(getContext());
        miniFab.setSize(FloatingActionButton.SIZE_MINI);
        miniFab.setImageDrawable(item.getIcon());
        miniFab.setOnClickListener(clickListener);
        LayoutParams miniParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the mini button (40dp) over the main one (56dp, 16dp margin).
        miniParams.setMargins(dp(16), dp(4), dp(24), dp(4));
        row.addView(miniFab, miniParams);
        return row;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

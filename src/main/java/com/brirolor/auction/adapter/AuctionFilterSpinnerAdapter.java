package com.brirolor.auction.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.adapter.basic.NothingSelectedSpinnerAdapter;

/**
 * Spinner wrapper that shows custom text and style for the nothing-selected row.
 */
public class AuctionFilterSpinnerAdapter extends NothingSelectedSpinnerAdapter {

    /**
     * Gray used for the prompt row until setNotSelectedColor sets another color.
     */
    private int notSelectedTextColor = Color.parseColor("#737374");
    private String emptyText;

    /**
     * @param spinnerAdapter wrapped Adapter.
     * @param emptyText      text shown when nothing is selected.
     * @param context        Context for the prompt view.
     */
    public AuctionFilterSpinnerAdapter(SpinnerAdapter spinnerAdapter,
                                       String emptyText,
                                       Context context) {
        super(spinnerAdapter, R.layout.auction_category_not_selected_spinner_row, context);
        this.emptyText = emptyText;

    }

    /**
     * @param spinnerAdapter wrapped Adapter.
     * @param nothingSelectedLayout layout for nothing selected, perhaps
     * you want text grayed out like the default?
     * @param context Context for the prompt view.
     */
    private AuctionFilterSpinnerAdapter(SpinnerAdapter spinnerAdapter,
                                        int nothingSelectedLayout,
                                        int nothingSelectedDropdownLayout,
                                        Context context) {
        super(spinnerAdapter, nothingSelectedLayout, nothingSelectedDropdownLayout, context);
    }

    public void setNotSelectedColor(int color) {
        // White is mapped to black and any other color is kept as given. The cast requires the
        // wrapped adapter to be an ArrayAdapter, or this throws ClassCastException.
        notSelectedTextColor = color == Color.WHITE ? Color.BLACK : color;
        ((ArrayAdapter) adapter).notifyDataSetChanged();
    }




    @Override
    protected View getNothingSelectedView(ViewGroup parent) {
        // The nothing-selected layout's root must be a TextView for this cast to work. Color and
        // text are set again on every call, so a later color change shows on the next redraw.
        TextView v = (TextView) super.getNothingSelectedView(parent);
        v.setTextColor(notSelectedTextColor);
        v.setText(emptyText);
        return v;
    }
}

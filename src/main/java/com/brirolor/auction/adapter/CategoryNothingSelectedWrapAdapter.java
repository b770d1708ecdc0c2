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
 * Spinner wrapper that shows custom text and style for the nothing-selected category row.
 */
public class CategoryNothingSelectedWrapAdapter extends NothingSelectedSpinnerAdapter {

    /**
     * Gray used for the category prompt until setNotSelectedColor sets another color.
     */
    private int notSelectedTextColor = Color.parseColor("#737374");
    private String emptyText;

    /**
     * @param spinnerAdapter wrapped Adapter.
     * @param emptyText      text shown when nothing is selected.
     * @param context        Context for the prompt view.
     */
    public CategoryNothingSelectedWrapAdapter(SpinnerAdapter spinnerAdapter,
                                              String emptyText,
                                              Context context) {
        super(spinnerAdapter, R.layout.lot_create_category_not_selected_spinner_row, context);
        this.emptyText = emptyText;

    }

    /**
     * @param spinnerAdapter wrapped Adapter.
     * @param nothingSelectedLayout layout for nothing selected, perhaps
     * you want text grayed out like the default?
     * @param context Context for the prompt view.
     */
    private CategoryNothingSelectedWrapAdapter(SpinnerAdapter spinnerAdapter,
                                               int nothingSelectedLayout,
                                               int nothingSelectedDropdownLayout,
                                               Context context) {
        super(spinnerAdapter, nothingSelectedLayout, nothingSelectedDropdownLayout, context);
    }

    public void setNotSelectedColor(int color) {
        // White becomes black and any other color is kept. The wrapped adapter must be an
        // ArrayAdapter, or the cast throws ClassCastException.
        notSelectedTextColor = color == Color.WHITE ? Color.BLACK : color;
        ((ArrayAdapter) adapter).notifyDataSetChanged();
    }




    @Override
    protected View getNothingSelectedView(ViewGroup parent) {
        // The root of lot_create_category_not_selected_spinner_row must be a TextView for this
        // cast to work. Color and text are applied again on each call, so a new color shows on the
        // next redraw.
        TextView v = (TextView) super.getNothingSelectedView(parent);
        v.setTextColor(notSelectedTextColor);
        v.setText(emptyText);
        return v;
    }
}

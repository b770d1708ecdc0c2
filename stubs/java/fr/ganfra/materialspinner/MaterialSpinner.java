// Stand-in for MaterialSpinner (fr.ganfra:material-spinner), not served by the registry: only the members this app calls.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A spinner with a hint and a floating label.
 * <p>
 * When a hint is set, the spinner shows it as an extra row at position 0 in front of the adapter's
 * rows. Positions seen by the spinner (getSelectedItemPosition, setSelection) include that row.
 * {@link #getAdapter()} returns the adapter that was passed in, so item ids and items are looked up
 * in it with the hint-inclusive position. The OnItemSelectedListener gets the position without the
 * hint row, so the hint is reported as -1. The floating label is drawn above the selection while a
 * row other than the hint is selected.
 */
public class MaterialSpinner extends AppCompatSpinner {

    private static final int HINT_COLOR = 0x61000000;
    private static final int LABEL_COLOR = 0x8A000000;

    private SpinnerAdapter originalAdapter;
    private HintAdapter hintAdapter;
    /**
     * Set while the hint adapter passes a change of the wrapped adapter on to the spinner: the
     * spinner then reads the row count through getAdapter(), and that count must include the hint.
     */
    private boolean notifyingSpinner;
    private CharSequence hint;
    private CharSequence floatingLabelText;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int labelHeight;

    public MaterialSpinner(Context context) {
        super(context);
        init();
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        labelPaint.setColor(LABEL_COLOR);
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        labelHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        setPadding(getPaddingLeft(), getPaddingTop() + labelHeight, getPaddingRight(), getPaddingBottom());
        setWillNotDraw(false);
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        invalidate();
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        invalidate();
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        originalAdapter = adapter;
        hintAdapter = new HintAdapter(adapter);
        super.setAdapter(hintAdapter);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return notifyingSpinner ? hintAdapter : originalAdapter;
    }

    @Override
    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                invalidate();
                listener.onItemSelected(parent, view, hint != null ? position - 1 : position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        boolean hintSelected = hint != null && getSelectedItemPosition() <= 0;
        if (floatingLabelText != null && !hintSelected) {
            canvas.drawText(floatingLabelText.toString(), getPaddingLeft(),
                    getPaddingTop() - labelHeight - labelPaint.getFontMetrics().ascent, labelPaint);
        }
    }

    /**
     * Puts the hint row in front of the wrapped adapter's rows while a hint is set.
     */
    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        HintAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyingSpinner = true;
                    try {
                        notifyDataSetChanged();
                    } finally {
                        notifyingSpinner = false;
                    }
                }

                @Override
                public void onInvalidated() {
                    notifyingSpinner = true;
                    try {
                        notifyDataSetInvalidated();
                    } finally {
                        notifyingSpinner = false;
                    }
                }
            });
        }

        private boolean isHint(int position) {
            return hint != null && position == 0;
        }

        private int toWrapped(int position) {
            return hint != null ? position - 1 : position;
        }

        @Override
        public int getCount() {
            return adapter.getCount() + (hint != null ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return isHint(position) ? hint : adapter.getItem(toWrapped(position));
        }

        @Override
        public long getItemId(int position) {
            // The same id the spinner reports, looked up in the wrapped adapter by spinner position.
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return isHint(position) ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(toWrapped(position));
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return isHint(position) ? createHintView(parent)
                    : adapter.getView(toWrapped(position), convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return isHint(position) ? createHintView(parent)
                    : adapter.getDropDownView(toWrapped(position), convertView, parent);
        }

        private View createHintView(ViewGroup parent) {
            TextView hintView = new TextView(parent.getContext());
            hintView.setText(hint);
            hintView.setTextColor(HINT_COLOR);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
            hintView.setPadding(padding, padding, padding, padding);
            hintView.setBackgroundColor(Color.TRANSPARENT);
            return hintView;
        }
    }
}

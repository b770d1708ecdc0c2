/*
 * A material spinner that treats each pick as a toggle on a set of chosen positions and reports
 * the whole set after every change. Selection events from the adapter view update a position-to-id
 * map using the checked state of the picked row view. The map's entries are then copied into two
 * parallel arrays for the listener.
 */
package fr.ganfra.materialspinner;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;

import timber.log.Timber;

public class MultiChoiseMatSpinner extends MaterialSpinner {

    /**
     * Position to adapter id; SparseArrayCompat keeps keys sorted, so the reported arrays come out
     * in ascending position order.
     */
    private SparseArrayCompat<Long> selectedIds = new SparseArrayCompat<>();
    private MultipleItemsSelectedListener itemsSelectedListener;

    public MultiChoiseMatSpinner(Context context) {
        super(context);
    }

    public MultiChoiseMatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiChoiseMatSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMultipleItemsSelectedListener(MultipleItemsSelectedListener itemsSelectedListener) {
        this.itemsSelectedListener = itemsSelectedListener;
        // Replaces any OnItemSelectedListener set before; selectedIds is kept across calls, so
        // earlier choices survive a new listener.
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Timber.d("onItemSelected() called with: parent = [%s], view = [%s], position = [%s], id = [%s]",
                        parent, view, position, id);
                // Rows whose view is not Checkable change nothing and trigger no callback.
                if (view instanceof Checkable) {
                    if (((Checkable) view).isChecked()) {
                        // Example: checking position 2 (id 20), then position 0 (id 5), reports
                        // positions [0, 2] and ids [5, 20]; putting a position again overwrites
                        // its id.
                        selectedIds.put(position, id);
                    } else {
                        selectedIds.delete (position);
                    }
                    // With no listener the set is still updated, so a listener added later sees
                    // the earlier choices.
                    if (null != itemsSelectedListener) {
                        int[] positions = new int[selectedIds.size()];
                        long[] ids = new long[selectedIds.size()];
                        for (int i = 0; i < selectedIds.size(); i++) {
                            positions[i] = selectedIds.keyAt(i);
                            ids[i] = selectedIds.valueAt(i);
                        }
                        itemsSelectedListener.onSelected(parent, positions, ids);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Timber.d("onNothingSelected() called with: parent = [%s]", parent);
                if (null != itemsSelectedListener) {
                    itemsSelectedListener.onNothingSelected(parent);
                }
            }
        });
    }

    public interface MultipleItemsSelectedListener {
        void onSelected(AdapterView<?> parent, int[] position, long[] id);
        void onNothingSelected(AdapterView<?> parent);
    }
}

// Stand-in for efficientadapter (package com.sylara.efficientadapter.lib), not served by the registry: only the
// members this app calls.
package com.sylara.efficientadapter.lib.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Holder that shows one object and caches the views it looks up. Subclasses need a public
 * constructor taking the item View; the adapter creates them reflectively.
 */
public abstract class EfficientViewHolder<T> extends RecyclerView.ViewHolder {

    private final SparseArray<View> viewCache = new SparseArray<>();
    private T object;

    public EfficientViewHolder(View itemView) {
        super(itemView);
    }

    public void onBindItem(T object) {
        this.object = object;
        updateView(itemView.getContext(), object);
    }

    public T getObject() {
        return object;
    }

    protected abstract void updateView(Context context, T object);

    public View findViewByIdEfficient(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}

// Stand-in for efficientadapter (package com.sylara.efficientadapter.lib), not served by the registry: only the
// members this app calls.
package com.sylara.efficientadapter.lib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylara.efficientadapter.lib.viewholder.EfficientViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of objects, each shown by a holder of the given class in the given layout.
 * The list passed in is used as is, not copied. Like ArrayAdapter, add, addAll, removeAt and clear
 * call notifyDataSetChanged themselves while notify-on-change is on (the default).
 */
public class EfficientRecyclerAdapter<T> extends RecyclerView.Adapter<EfficientViewHolder<T>> {

    public interface OnItemClickListener<T> {
        void onItemClick(EfficientRecyclerAdapter<T> adapter, View view, T object, int position);
    }

    private final int layoutResId;
    private final Class<? extends EfficientViewHolder<? extends T>> viewHolderClass;
    private final List<T> objects;
    private boolean notifyOnChange = true;
    private OnItemClickListener<T> onItemClickListener;

    public EfficientRecyclerAdapter(int layoutResId, Class<? extends EfficientViewHolder<? extends T>> viewHolderClass,
                                    List<T> objects) {
        this.layoutResId = layoutResId;
        this.viewHolderClass = viewHolderClass;
        this.objects = objects == null ? new ArrayList<T>() : objects;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EfficientViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        try {
            return (EfficientViewHolder<T>) viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + viewHolderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(final EfficientViewHolder<T> holder, final int position) {
        final T object = get(position);
        holder.onBindItem(object);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(EfficientRecyclerAdapter.this, v, object, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    public int size() {
        return objects.size();
    }

    public T get(int position) {
        return objects.get(position);
    }

    public void add(T object) {
        objects.add(object);
        notifyIfNeeded();
    }

    public void add(int position, T object) {
        objects.add(position, object);
        notifyIfNeeded();
    }

    public void addAll(Collection<? extends T> collection) {
        objects.addAll(collection);
        notifyIfNeeded();
    }

    public void removeAt(int position) {
        objects.remove(position);
        notifyIfNeeded();
    }

    public void clear() {
        objects.clear();
        notifyIfNeeded();
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void notifyIfNeeded() {
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }
}

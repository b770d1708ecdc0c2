// Stand-in for RecyclerViewMergeAdapter (me.mvdw.recyclerviewmergeadapter:recyclerviewmergeadapter), not served by
// the registry: only the members this app calls.
package me.mvdw.recyclerviewmergeadapter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows single views and the items of other adapters one after another, in the order added.
 * Changes notified by a sub-adapter are forwarded with that adapter's position offset.
 */
public class RecyclerViewMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    /** Merged view type n stands for sub-adapter typeAdapters[n] with its own type typeSubTypes[n]. */
    private final List<RecyclerView.Adapter> typeAdapters = new ArrayList<>();
    private final List<Integer> typeSubTypes = new ArrayList<>();

    public void addView(View view) {
        addAdapter(new SingleViewAdapter(view));
    }

    public void addAdapter(final RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(offsetOf(adapter) + positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                int offset = offsetOf(adapter);
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(offset + fromPosition + i, offset + toPosition + i);
                }
            }
        });
        notifyDataSetChanged();
    }

    private int offsetOf(RecyclerView.Adapter adapter) {
        int offset = 0;
        for (RecyclerView.Adapter a : adapters) {
            if (a == adapter) {
                break;
            }
            offset += a.getItemCount();
        }
        return offset;
    }

    private RecyclerView.Adapter adapterAt(int position) {
        for (RecyclerView.Adapter a : adapters) {
            if (position < a.getItemCount()) {
                return a;
            }
            position -= a.getItemCount();
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter a : adapters) {
            count += a.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        RecyclerView.Adapter adapter = adapterAt(position);
        int subType = adapter.getItemViewType(position - offsetOf(adapter));
        for (int i = 0; i < typeAdapters.size(); i++) {
            if (typeAdapters.get(i) == adapter && typeSubTypes.get(i) == subType) {
                return i;
            }
        }
        typeAdapters.add(adapter);
        typeSubTypes.add(subType);
        return typeAdapters.size() - 1;
    }

    @Override
    public long getItemId(int position) {
        RecyclerView.Adapter adapter = adapterAt(position);
        return adapter.getItemId(position - offsetOf(adapter));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return typeAdapters.get(viewType).onCreateViewHolder(parent, typeSubTypes.get(viewType));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerView.Adapter adapter = adapterAt(position);
        adapter.onBindViewHolder(holder, position - offsetOf(adapter));
    }

    private static class SingleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final View view;

        SingleViewAdapter(View view) {
            this.view = view;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }
}

/*
 * Lists the items of an earlier cart in the shared row, with the detail line hidden. A row's check
 * writes the new state into the item's own checked flag and then reports it with the row's
 * position, and a tap on the row reports the item itself.
 */
package app.adapter;

import app.model.BuyingItem;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The items of an earlier cart, each with a check that marks it to be copied.
 */
public final class BuyingHistoryAdapter extends RecyclerView.Adapter<RowHolder> {
    private final Listener listener;
    private ArrayList<BuyingItem> items;

    public interface Listener {
        void onItemCheckedChanged(int position, boolean isChecked);

        void onItemClick(BuyingItem item);
    }

    public BuyingHistoryAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * No notify call here, so the caller refreshes the view after replacing the list.
     */
    public void setItems(ArrayList<BuyingItem> items) {
        this.items = items;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        BuyingItem item = items.get(position);
        holder.bindCheck(item.isChecked(), (view, checked) -> {
            item.setChecked(checked);
            // getBindingAdapterPosition is read when the check changes, so a row that moved since
            // binding reports where it sits now.
            listener.onItemCheckedChanged(holder.getBindingAdapterPosition(), checked);
        });
        holder.name.setText(item.getName());
        holder.setCountPrice(item.getCount(), item.getPrice());
        RowHolder.show(holder.detail, false);
        holder.itemView.setOnClickListener(view -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}

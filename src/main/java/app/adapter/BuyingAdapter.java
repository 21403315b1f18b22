package app.adapter;

import app.model.BuyingItem;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The rows of a cart's buying list. View mode 0 and 1 show whole rows, 2 only the name and the
 * check. A completed cart is not editable: its rows can't be ticked or deleted, but still open.
 */
public final class BuyingAdapter extends RecyclerView.Adapter<RowHolder> {
    private final Context context;
    private final Listener listener;
    private ArrayList<BuyingItem> items;
    private boolean editable = true;
    private int viewMode;

    public interface Listener {
        void onItemClick(BuyingItem item);

        /**
         * itemId is the item's id, viewId the check that changed.
         */
        void onToggleChanged(int itemId, int viewId, boolean checked);

        /**
         * Asks to delete the item with this id.
         */
        void onItemSelected(int itemId, int viewId);
    }

    public BuyingAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(context, parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        BuyingItem item = items.get(position);
        boolean compact = viewMode == 2;
        holder.bindCheck(item.getState() == 1,
                (view, checked) -> listener.onToggleChanged(item.getId(), view.getId(), checked));
        holder.check.setEnabled(editable);
        holder.name.setText(item.getName());
        holder.setCountPrice(item.getCount(), item.getPrice());
        RowHolder.show(holder.price, !compact);
        holder.detail.setText(item.getDescription());
        RowHolder.show(holder.detail, !compact && item.getDescription() != null && !item.getDescription().isEmpty());
        RowHolder.show(holder.delete, editable && !compact);
        holder.delete.setOnClickListener(view -> listener.onItemSelected(item.getId(), view.getId()));
        holder.itemView.setOnClickListener(view -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}

/*
 * Shows search hits in the shared row. Each row has the item's name, its cart's name and created
 * date as the detail line, and count × price. The check writes straight into the hit's checked
 * flag and is visible only when a target cart was given.
 */
package app.adapter;

import com.quavatia.babara.cart.R;

import app.model.CartItem;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Search hits with the cart each comes from. With a cartId other than -1 the rows have checks
 * that mark hits to be added to that cart.
 */
public final class SearchResultAdapter extends RecyclerView.Adapter<RowHolder> {
    private final Context context;
    private final int cartId;
    private ArrayList<CartItem> items;

    public SearchResultAdapter(Context context, int cartId) {
        this.context = context;
        this.cartId = cartId;
    }

    public void setItems(ArrayList<CartItem> items) {
        this.items = items;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(context, parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        CartItem item = items.get(position);
        // A cartId of -1 means there is no target cart, so the check is hidden, though it is still
        // bound below.
        RowHolder.show(holder.check, cartId != -1);
        // The listener changes only the item and makes no callback, so whoever holds the list
        // learns the choice through isChecked.
        holder.bindCheck(item.isChecked(), (view, checked) -> item.setChecked(checked));
        holder.name.setText(item.getItemName());
        holder.detail.setText(context.getString(R.string.cart_name_date, item.getCartName(), item.getCartCreatedDate()));
        holder.setCountPrice(item.getItemCount(), item.getItemPrice());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}

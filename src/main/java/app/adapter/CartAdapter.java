/*
 * Binds each cart to the shared row. The check appears only for a completed cart and is disabled,
 * the detail line carries the created date and item count, and the price line shows the bought sum
 * beside the total. Taps and long presses go to the listener that the owning screen implements.
 */
package app.adapter;

import com.quavatia.babara.cart.R;

import app.model.Cart;
import app.ui.AppUtils;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The carts: name, created date, item count and bought / total, with a ticked mark on a completed
 * cart (state 1).
 */
public final class CartAdapter extends RecyclerView.Adapter<RowHolder> {
    private final Listener listener;
    private ArrayList<Cart> items;

    public interface Listener {
        void onCartClick(Cart cart);

        void onCartLongClick(Cart cart);
    }

    public CartAdapter(Listener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Cart cart = items.get(position);
        Context context = holder.itemView.getContext();
        AppUtils utils = AppUtils.instance;
        // Bound with no listener and then disabled, so the check only displays state 1 and never
        // reports a change.
        holder.bindCheck(cart.getState() == 1, null);
        holder.check.setEnabled(false);
        RowHolder.show(holder.check, cart.getState() == 1);
        holder.name.setText(cart.getName());
        holder.detail.setText(context.getString(R.string.cart_date_count, cart.getCreatedDate(), cart.getItemCount()));
        // Both sums pass through formatNumber before filling the format string. A buying price of
        // 1500 and a total of 3200 fill its two slots in that order.
        holder.price.setText(context.getString(R.string.cart_price_text,
                utils.formatNumber(cart.getBuyingPrice()), utils.formatNumber(cart.getTotalPrice())));
        holder.itemView.setOnClickListener(view -> listener.onCartClick(cart));
        // Returning true consumes the long press, so the plain click listener does not fire as
        // well.
        holder.itemView.setOnLongClickListener(view -> {
            listener.onCartLongClick(cart);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}

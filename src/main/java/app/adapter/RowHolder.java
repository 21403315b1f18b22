package app.adapter;

import com.quavatia.babara.cart.R;

import app.ui.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list row that every adapter here shows: a check, the name with a detail line under it, the
 * price text and a delete control. Each adapter hides what it does not use.
 */
final class RowHolder extends RecyclerView.ViewHolder {
    final CheckBox check;
    final TextView name;
    final TextView detail;
    final TextView price;
    final TextView delete;

    RowHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_row, parent, false));
        check = itemView.findViewById(R.id.check);
        name = itemView.findViewById(R.id.name);
        detail = itemView.findViewById(R.id.detail);
        price = itemView.findViewById(R.id.price);
        delete = itemView.findViewById(R.id.delete);
    }

    /**
     * Shows count × price, for example "2 × 1,500".
     */
    void setCountPrice(int count, float price) {
        this.price.setText(itemView.getContext().getString(R.string.count_price, count,
                AppUtils.instance.formatNumber(price)));
    }

    /**
     * Binds the check to a flag without reporting the bound value as a change.
     */
    void bindCheck(boolean checked, CheckBox.OnCheckedChangeListener listener) {
        check.setOnCheckedChangeListener(null);
        check.setChecked(checked);
        check.setOnCheckedChangeListener(listener);
    }

    static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

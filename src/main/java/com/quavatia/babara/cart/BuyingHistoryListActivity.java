/*
 * Reads purchase records of one cart from CartDatabase into a BuyingHistoryAdapter list, and
 * writes copies of the checked ones into another cart. The work is split by action id: 0 reloads
 * items using the current category, status and sort fields, and 1 inserts copies of checked items
 * into targetCartId. performAction does the database work and leaves its outcome in the shared
 * errorCode and items fields. refreshData reads those fields to update the count and adapter or to
 * show the confirmation dialog. Drop-down changes, the refresh button and initViews all request
 * action 0, while the add button requests action 1 only when something is checked.
 */
package com.quavatia.babara.cart;

import app.base.BaseCartActivity;
import app.review.ReviewPrompt;
import app.adapter.BuyingHistoryAdapter;

import app.ui.AppUtils;
import app.cart.CartDatabase;
import app.model.BuyingItem;
import app.dialog.AlertDialogs;
import app.dialog.ErrorDialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatia.babara.cart.widget.DropDownButton;

import java.util.ArrayList;

/**
 * Shows past purchases of one cart, filtered by category and status and sorted, and copies the
 * checked entries into the target cart.
 */
public final class BuyingHistoryListActivity extends BaseCartActivity implements View.OnClickListener, DropDownButton.OnDropDownChangedListener, BuyingHistoryAdapter.Listener {
    public static final Companion companion = new Companion();
    private BuyingHistoryAdapter adapter;
    private int sortOrder;
    /**
     * Stays -1 unless the intent supplies CartID; initViews refuses to load while this or
     * targetCartId is negative.
     */
    private int cartId = -1;
    private TextView countText;
    /**
     * Set by performAction: 0 on success, 1000 when the database cannot be opened, 1003 when the
     * insert fails.
     */
    private int errorCode;
    private ArrayList<BuyingItem> items;
    /**
     * Entry count of the period drop-down, needed to map its last entry to category 0; it is 0
     * until initViews reads it.
     */
    private int optionCount;
    /**
     * -1 means no category filter; toFilterValue and fromFilterValue convert between this and the
     * drop-down index.
     */
    private int categoryFilter = -1;
    private int statusFilter;
    private int targetCartId = -1;
    private ImageView selectAllButton;
    private Toolbar toolbar;

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void onItemCheckedChanged(int position, boolean isChecked) {
        ArrayList<BuyingItem> items = this.items;
        if (items != null) {
            ArrayList<BuyingItem> list = items;
            int size = list.size();
            int i = 0;
            boolean allChecked = true;
            while (true) {
                if (i >= size) {
                    break;
                }
                if (!list.get(i).isChecked()) {
                    allChecked = false;
                    break;
                }
                i++;
            }
            ImageView imageView = this.selectAllButton;
            if (imageView != null) {
                imageView.setSelected(allChecked);
            }
        }
    }

    @Override
    public void onDropDownChanged(int which, int selection, int position) {
        // which is the array resource id of the drop-down that changed: the periods array sets
        // categoryFilter, the states array sets statusFilter and the categories array sets
        // sortOrder. Any change, even from an unknown id, reloads the list with action 0.
        switch (which) {
            case R.array.purchase_periods:
                this.categoryFilter = toFilterValue(selection);
                break;
            case R.array.buying_states:
                this.statusFilter = selection;
                break;
            case R.array.categories:
                this.sortOrder = selection;
                break;
            default:
                break;
        }
        runAction(0);
    }

    // The first drop-down entry means no category filter, the last one maps to 0.
    private int toFilterValue(int selection) {
        // With optionCount 5, selections 0, 2 and 4 give -1, 2 and 0.
        return selection == 0 ? -1 : selection == this.optionCount - 1 ? 0 : selection;
    }

    /**
     * Inverse of toFilterValue: with optionCount 5, -1 gives 0, 0 gives 4 and 3 gives 3.
     */
    private int fromFilterValue(int category) {
        return category == -1 ? 0 : category == 0 ? this.optionCount - 1 : category;
    }

    /**
     * Returns true as soon as one checked item is found, and false for a null or empty list.
     */
    private final boolean hasSelectedItem() {
        boolean selected;
        ArrayList<BuyingItem> arrayList = this.items;
        if (arrayList != null) {
            ArrayList<BuyingItem> list = arrayList;
            int i2 = 0;
            int size = list.size();
            while (true) {
                if (i2 >= size) {
                    selected = false;
                    break;
                } else if (list.get(i2).isChecked()) {
                    selected = true;
                    break;
                } else {
                    i2++;
                }
            }
        } else {
            selected = false;
        }
        return selected;
    }

    /**
     * Action 1 runs only when at least one item is checked; with nothing checked, an alert is
     * shown instead.
     */
    private final void onSubmitClick() {
        if (hasSelectedItem()) {
            runAction(1);
        } else {
            AlertDialogs.instance.showAlert(this, R.string.add_to_cart, R.string.empty_selection_message);
        }
    }

    /**
     * The button's new selected state drives every item: selecting checks all of them and
     * deselecting unchecks all of them. Without a button, every item is unchecked.
     * notifyDataSetChanged redraws all rows because any check box may have changed.
     */
    private final void toggleSelectAll() {
        boolean selected;

        ArrayList<BuyingItem> items = this.items;
        if (items != null) {
            ImageView imageView = this.selectAllButton;
            if (imageView != null) {
                selected = !imageView.isSelected();
                imageView.setSelected(selected);
            } else {
                selected = false;
            }
            ArrayList<BuyingItem> list = items;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                list.get(i).setChecked(selected);
            }
            RecyclerView.Adapter recyclerAdapter = this.adapter;
            if (recyclerAdapter != null) {
                recyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the loaded count in parentheses: 3 items give "(3)" and a null list gives "(0)".
     */
    private final void updateCountText() {
        ArrayList<BuyingItem> arrayList = this.items;
        int size = arrayList != null ? arrayList.size() : 0;
        TextView textView = this.countText;
        if (textView != null) {
            textView.setText("(" + size + ")");
        }
    }

    @Override
    public void onItemClick(BuyingItem itemData) {
        Intent intent = new Intent(this, BuyingItemDetailActivity.class);
        intent.putExtra("ID", itemData.getId());
        intent.putExtra("State", itemData.getState());
        intent.putExtra("Name", itemData.getName());
        intent.putExtra("Count", itemData.getCount());
        intent.putExtra("Price", itemData.getPrice());
        intent.putExtra("Desc", itemData.getDescription());
        intent.putExtra("Category", itemData.getCategory());
        intent.putExtra("CartState", 1);
        startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_buying_history_list;
    }

    @Override
    protected Integer getBottomViewId() {
        return R.id.footerView;
    }

    @Override
    protected Integer getTopViewId() {
        return R.id.appBar;
    }

    @Override
    protected void initViews() {
        int selection;

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.buying_history_list);
            setSupportActionBar(toolbar);
        } else {
            toolbar = null;
        }
        // Kept in a field so the intent's Name extra can be set as the subtitle below.
        this.toolbar = toolbar;
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Both ids default to -1 when the extra is absent, which leads to error 1002 further
            // down.
            this.targetCartId = intent.getIntExtra("TargetCartID", -1);
            this.cartId = intent.getIntExtra("CartID", -1);
            String title = intent.getStringExtra("Name");
            if (title != null && !title.isEmpty()) {
                Toolbar toolbar2 = this.toolbar;
                if (toolbar2 != null) {
                    toolbar2.setSubtitle(title);
                }
            }
        }
        View refreshButton = findViewById(R.id.refreshButton);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(this);
        }
        DropDownButton categoryButton = findViewById(R.id.periodButton);
        if (categoryButton != null) {
            categoryButton.setDataArray(R.array.purchase_periods);
            categoryButton.setOnDropDownChangedListener(this);
            categoryButton.setTitle(R.string.purchase_date);
            // optionCount is only read after this call, so on first use it is still 0 here; with
            // the default categoryFilter of -1 the result is 0 either way.
            selection = fromFilterValue(this.categoryFilter);
            categoryButton.setSelection(selection);
            this.optionCount = categoryButton.getCount();
        }
        DropDownButton statusButton = findViewById(R.id.statusButton);
        if (statusButton != null) {
            statusButton.setDataArray(R.array.buying_states);
            statusButton.setOnDropDownChangedListener(this);
            statusButton.setTitle(R.string.status);
            statusButton.setSelection(this.statusFilter);
        }
        DropDownButton sortButton = findViewById(R.id.categoryButton);
        if (sortButton != null) {
            sortButton.setDataArray(R.array.categories);
            sortButton.setOnDropDownChangedListener(this);
            sortButton.setTitle(R.string.category);
            sortButton.setSelection(this.sortOrder);
        }
        this.countText = findViewById(R.id.count);
        // Without both ids, error 1002 is shown and the adapter is never created or loaded, so the
        // add and select-all buttons keep the state the layout gives them.
        if (this.cartId < 0 || this.targetCartId < 0) {
            ErrorDialogs.instance.showError(this, 1002);
        } else {
            View addButton = findViewById(R.id.addButton);
            if (addButton != null) {
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(this);
            }
            ImageView imageView = findViewById(R.id.selectAllButton);
            if (imageView != null) {
                imageView.setOnClickListener(this);
                imageView.setVisibility(View.VISIBLE);
            }
            this.selectAllButton = imageView;
            // The adapter must exist before the first load so that getAdapter and refreshData have
            // something to fill.
            this.adapter = new BuyingHistoryAdapter(this);
            runAction(0);
        }
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return findViewById(R.id.itemView);
    }

    @Override
    protected void refreshData(int actionId) {
        // Any nonzero error from performAction is shown and stops further handling for both actions.
        if (this.errorCode != 0) {
            ErrorDialogs.instance.showError(this, this.errorCode);
            return;
        }
        // Action 0 updates the count and gives the new items to the adapter, and action 1 shows
        // the confirmation; any other id does nothing.
        if (actionId != 0) {
            if (actionId == 1) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    this,
                    R.style.AlertDialogTheme
                );
                dialogBuilder.setIcon(R.mipmap.ic_launcher);
                dialogBuilder.setTitle(R.string.add_to_cart);
                dialogBuilder.setMessage(R.string.buying_history_added_message);
                // Tapping OK and any other dismissal both finish the activity, so the screen
                // closes once the confirmation goes away.
                dialogBuilder.setPositiveButton(
                    R.string.ok_button_title,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            BuyingHistoryListActivity.onAddedDialogClick(BuyingHistoryListActivity.this, dialog, which);
                        }
                    }
                );
                dialogBuilder.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            BuyingHistoryListActivity.onAddedDialogDismiss(BuyingHistoryListActivity.this, dialog);
                        }
                    }
                );
                dialogBuilder.show();
                // Offer the review prompt only part of the time
                if (AppUtils.instance.randomBetween(1, 10) <= 4) {
                    ReviewPrompt reviewPrompt = new ReviewPrompt();
                    reviewPrompt.show(this, true);
                }
            }
        } else {
            updateCountText();
            BuyingHistoryAdapter buyingAdapter = this.adapter;
            if (buyingAdapter != null) {
                // The adapter receives the list object that performAction just replaced, and is
                // notified afterwards.
                buyingAdapter.setItems(this.items);
                buyingAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Static bridges called by the anonymous listeners above; the click handler dismisses the
     * dialog before finishing.
     */
    private static final void onAddedDialogClick(BuyingHistoryListActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

    private static final void onAddedDialogDismiss(BuyingHistoryListActivity activity, DialogInterface dialog) {
        activity.finish();
    }

    @Override
    protected int performAction(int actionId) {
        // Cleared first so that an error from an earlier action does not carry over into
        // refreshData.
        this.errorCode = 0;
        CartDatabase cartDatabase = CartDatabase.companion.getInstance();
        // A failed open sets 1000 and skips both actions.
        if (!cartDatabase.open(this)) {
            this.errorCode = 1000;
        } else if (actionId == 0) {
            // Replaces items with a fresh query built from the current filter and sort fields.
            this.items = cartDatabase.getBuyingItems(this, this.cartId, this.categoryFilter, this.statusFilter, this.sortOrder);
        } else if (actionId == 1) {
            ArrayList<BuyingItem> arrayList = this.items;
            if (arrayList != null) {
                ArrayList<BuyingItem> list = arrayList;
                int count = list.size();
                // A null or empty list does nothing here: no insert and no result, and errorCode
                // stays 0, so refreshData still shows the added dialog.
                if (count > 0) {
                    ArrayList<CartDatabase.NewBuyingItem> output = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        BuyingItem buyingItem = list.get(i);
                        // Only name, price, category and description go into each new record; id,
                        // state and count are not copied.
                        if (buyingItem.isChecked()) {
                            CartDatabase.NewBuyingItem copy = cartDatabase.createBuyingItem();
                            copy.setName(buyingItem.getName());
                            copy.setPrice(buyingItem.getPrice());
                            copy.setCategory(buyingItem.getCategory());
                            copy.setDescription(buyingItem.getDescription());
                            output.add(copy);
                        }
                    }
                    // A return of -1 from insertItems counts as failure and is reported as 1003.
                    // Otherwise result code -1 is set for the caller.
                    if (cartDatabase.insertItems(this.targetCartId, output) != -1) {
                        setResult(RESULT_OK);
                    } else {
                        this.errorCode = 1003;
                    }
                }
            }
        }
        // Always returns 0; results reach refreshData through errorCode and items.
        return 0;
    }

    @Override
    protected BuyingHistoryAdapter getAdapter() {
        BuyingHistoryAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setItems(this.items);
        }
        return this.adapter;
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id: add checks the selection and then runs action 1, refresh
        // reloads with action 0, and select-all toggles every item.
        switch (v.getId()) {
            case R.id.addButton:
                onSubmitClick();
                break;
            case R.id.refreshButton:
                runAction(0);
                break;
            case R.id.selectAllButton:
                toggleSelectAll();
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

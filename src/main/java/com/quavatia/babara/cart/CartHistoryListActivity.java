/*
 * Lists the carts that queryCarts returns for the open cart's id. Tapping one opens
 * BuyingHistoryListActivity with that cart as the source and the open cart as the target. If that
 * screen returns RESULT_OK, this one passes RESULT_OK up and closes. Loading runs as action 0
 * through runAction: performAction records any failure in errorCode, and refreshData shows it.
 */
package com.quavatia.babara.cart;

import app.adapter.CartAdapter;
import app.base.BaseCartActivity;
import app.cart.CartDatabase;
import app.dialog.ErrorDialogs;
import app.model.Cart;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The earlier carts that have items, to copy some into the open cart ("CartID"). When items were
 * copied, this screen closes with RESULT_OK so the open cart reloads.
 */
public final class CartHistoryListActivity extends BaseCartActivity implements CartAdapter.Listener {
    private final CartAdapter adapter = new CartAdapter(this);
    private ArrayList carts;
    /**
     * Stays -1 when the intent carried no "CartID" extra.
     */
    private int cartId = -1;
    /**
     * Written by performAction and read by refreshData. 0 means success, and 1000 means the
     * database could not be opened.
     */
    private int errorCode;
    private ActivityResultLauncher<Intent> historyLauncher;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cart_history_list;
    }

    @Override
    protected Integer getTopViewId() {
        return R.id.appBar;
    }

    @Override
    protected Integer getBottomViewId() {
        return R.id.itemView;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.cart_history_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cartId = getIntent().getIntExtra("CartID", -1);
        // Registered in initViews, which runs during onCreate. A launcher has to be registered
        // before the activity starts, so it can't be created later on a click.
        historyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
        runAction(0);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return findViewById(R.id.itemView);
    }

    @Override
    protected CartAdapter getAdapter() {
        // carts may already hold the first load from initViews, so it is handed over here as the
        // adapter is attached.
        adapter.setItems(carts);
        return adapter;
    }

    @Override
    protected int performAction(int action) {
        errorCode = 0;
        final CartDatabase db = CartDatabase.companion.getInstance();
        if (db.open(this)) {
            // When open fails, carts keeps its earlier value, and refreshData shows the error and
            // returns without touching the adapter.
            carts = db.queryCarts(this, 0, 0, cartId);
        } else {
            errorCode = 1000;
        }
        return 0;
    }

    @Override
    protected void refreshData(int action) {
        if (errorCode != 0) {
            ErrorDialogs.instance.showError(this, errorCode);
            return;
        }
        adapter.setItems(carts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCartClick(Cart cart) {
        Intent intent = new Intent(this, BuyingHistoryListActivity.class);
        intent.putExtra("CartID", cart.getId());
        // The open cart's id goes along as the target for copied items, and is -1 if this screen
        // got none.
        intent.putExtra("TargetCartID", cartId);
        intent.putExtra("Name", cart.getName());
        historyLauncher.launch(intent);
    }

    @Override
    public void onCartLongClick(Cart cart) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

/*
 * Keeps the list of carts in step with the database through numbered actions run by runAction.
 * performAction opens the shared database, does the insert or delete if one is asked for, and then
 * reloads all carts. refreshData either shows the error code or hands the new list to the adapter.
 * The buying list and settings screens are started through launchers whose results trigger a
 * reload. A settings result that reports an imported database first releases the shared database.
 */
package com.quavatia.babara.cart;

import app.adapter.CartAdapter;
import app.base.BaseCartActivity;
import app.cart.CartDatabase;
import app.dialog.ErrorDialogs;
import app.model.Cart;
import app.ui.AppUtils;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The carts, newest first. A tap opens a cart's buying list, a long press offers to delete it.
 * Actions: 0 reloads, 1 adds a cart named with today's date, 2 deletes the chosen cart.
 */
public final class MainActivity extends BaseCartActivity implements View.OnClickListener, CartAdapter.Listener {
    private final CartAdapter adapter = new CartAdapter(this);
    /**
     * Untyped list from getCarts, passed to CartAdapter.setItems, which also takes an untyped
     * list.
     */
    private ArrayList carts;
    /**
     * Set just before runAction(2), so performAction knows which cart to delete.
     */
    private Cart chosenCart;
    /**
     * 0 when the last action succeeded. Otherwise it holds 1000 (database not opened), 1003
     * (insert failed) or 1004 (delete failed), which ErrorDialogs turns into messages.
     */
    private int errorCode;
    private ActivityResultLauncher<Intent> cartLauncher, settingsLauncher;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected Integer getTopViewId() {
        return R.id.appBar;
    }

    @Override
    protected Integer getBottomViewId() {
        return R.id.footerView;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        findViewById(R.id.addButton).setOnClickListener(this);

        cartLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK reloads, and any other result leaves the list as it is.
                    if (result.getResultCode() == RESULT_OK) runAction(0);
                });
        // An imported database replaces the file under the open one, so it is closed and read again.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent data = result.getData();
                    if (result.getResultCode() == RESULT_OK && data != null
                            && data.getBooleanExtra("EXTRA_IMPORT_DB", false)) {
                        // Runs before runAction(0), whose performAction then calls getInstance and
                        // open again.
                        CartDatabase.companion.release();
                        runAction(0);
                    }
                });
        // First load. It can run before BaseCartActivity attaches the adapter, which is why
        // getAdapter passes carts again.
        runAction(0);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return findViewById(R.id.itemView);
    }

    @Override
    protected CartAdapter getAdapter() {
        // Hands over whatever the first runAction in initViews has loaded, so the list is not
        // empty once attached.
        adapter.setItems(carts);
        return adapter;
    }

    @Override
    protected int performAction(int action) {
        errorCode = 0;
        final CartDatabase db = CartDatabase.companion.getInstance();
        // The checks form a chain. If open, the insert or the delete fails, the reload is skipped
        // and carts keeps the last list.
        if (!db.open(this)) {
            errorCode = 1000;
        } else if (action == 1 && db.insertCart(AppUtils.instance.localDateText(this)) == -1) {
            errorCode = 1003;
        } else if (action == 2 && !db.deleteCart(chosenCart.getId())) {
            errorCode = 1004;
        } else {
            // Reached for action 0 and after a successful insert or delete, so the reloaded list
            // includes the change.
            carts = db.getCarts(this, 0, 0);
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
        // Redraws every row, since carts is replaced as a whole.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // addButton is the only view given this listener, so any call here adds a cart.
        runAction(1);
    }

    @Override
    public void onCartClick(Cart cart) {
        Intent intent = new Intent(this, BuyingListActivity.class);
        intent.putExtra("CartID", cart.getId());
        // State 1 marks a completed cart, the same value CartAdapter shows as ticked.
        intent.putExtra("State", cart.getState());
        intent.putExtra("Name", cart.getName());
        cartLauncher.launch(intent);
    }

    @Override
    public void onCartLongClick(Cart cart) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.confirm_title)
                .setMessage(R.string.confirm_remove_cart)
                .setPositiveButton(R.string.text_yes, (dialog, which) -> {
                    // The cart is stored first because performAction reads it from this field, not
                    // from a parameter.
                    chosenCart = cart;
                    runAction(2);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.text_no, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Started through settingsLauncher so that its result can report an imported database.
            settingsLauncher.launch(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_app_list) {
            // Started without a launcher, so its result is not read.
            startActivity(new Intent(this, AppListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the items of one cart, read from CartDatabase with the category, status and order chosen
 * in three drop-downs, and lets the user add, edit, toggle and delete items and switch the whole
 * cart between state 0 and state 1. Each request is an action number: performAction does the
 * database work for that number and leaves its outcome in errorCode, items and cartSummary, and
 * refreshData reads those fields to show an error or to redraw totals, count and list, so
 * refreshData for an action depends on performAction having run for it first. The item field is a
 * shared work buffer: launcher callbacks, the toggle handler and the delete dialog write its id
 * and fields first, then request action 1, 2, 3 or 4. The cart id comes from the launching intent
 * in initViews, and without a non-negative id no adapter or search layout is made. A successful
 * change sets dirty, and finish then returns RESULT_OK to the caller.
 */
package com.quavatia.babara.cart;

import app.review.ReviewPrompt;

import app.ui.AppUtils;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BuyingItem;

import app.model.Cart;

import com.quavatia.babara.cart.widget.DropDownButton;
import com.quavatia.babara.cart.widget.SearchListLayout;

import app.cart.CartDatabase;

import app.dialog.ErrorDialogs;

import app.base.BaseCartActivity;

import app.adapter.BuyingAdapter;

import java.util.ArrayList;

// 장보기 목록
public final class BuyingListActivity extends BaseCartActivity implements View.OnClickListener, BuyingAdapter.Listener, DropDownButton.OnDropDownChangedListener {

    /**
     * One shared instance of the empty nested class declared at the end.
     */
    public static final Companion Companion = new Companion();

    // 작업 중인 상품 정보
    private final BuyingItem item = new BuyingItem();

    /**
     * Rows of the current cart as last returned by getBuyingItems, replaced on each reloadItems
     * call and handed to the adapter in refreshData and getAdapter. It stays null until the first
     * reload, which updateCountText treats as a count of 0.
     */
    private ArrayList items;
    /**
     * Created only in initViews when the cart id is non-negative, so every use checks it for null.
     */
    private BuyingAdapter adapter;

    private Toolbar toolbar;
    private TextView totalView, discountView, countView, actionButton;
    /**
     * toggleView is marked selected while view mode 1 or 2 is active, and footerView is hidden in
     * those modes; the detail and history buttons are looked up only for a valid cart id.
     */
    private View detailButton, historyButton, toggleView, footerView;

    /**
     * Registered at the end of initViews and null before that, which is why each launch site
     * checks them.
     */
    private ActivityResultLauncher<Intent> editLauncher, detailLauncher, historyLauncher;
    private SearchListLayout searchLayout;

    /**
     * Built on the first showSelectDialog call and reused afterwards, so its list is set up with
     * the selectedIndex of that first call.
     */
    private AlertDialog selectDialog;
    /**
     * Price totals for the cart, fetched again by every action that reloads items; refreshData
     * writes the price texts only when this is non-null.
     */
    private Cart cartSummary;

    /**
     * Read from the intent extra State with default 0; action 5 sets it to 1 and action 6 back to
     * 0, and updateEmptyState and the action button switch on it.
     */
    private int cartState;  // 장보기의 상태
    /**
     * Reset to 0 at the start of performAction and given a nonzero code when the database can't be
     * opened or a change fails; refreshData shows a nonzero code and skips the redraw.
     */
    private int errorCode;
    /**
     * Index of the current view mode, starting at 0, so picking mode 0 before any other mode
     * changes nothing.
     */
    private int selectedIndex;

    // 장보기 헤더의 상태
    private int categoryFilter = -1;
    /**
     * Number of entries in the category drop-down, read in initViews after its first selection and
     * 0 until then.
     */
    private int categoryCount;
    /**
     * Both start at 0 and are set straight from the raw drop-down index in onDropDownChanged, with
     * no mapping.
     */
    private int statusFilter;
    private int sortOrder;

    private boolean dirty;

    // 선택한 상품을 삭제할지 물어본다.
    private void showDeleteItemConfirmDialog() {
        final BuyingListActivity activity = this;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.confirm_title);
        builder.setMessage(R.string.confirm_delete_item);
        // Action 2 deletes the row whose id onItemSelected stored in item just before this dialog
        // opened.
        builder.setPositiveButton(R.string.text_yes, (dialog, which) -> {
            activity.runAction(2);  // 상품 삭제
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.text_no, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    // 뷰 모드를 묻어보는 다이얼로그를 표시한다.
    private void showSelectDialog() {
        final BuyingListActivity activity = this;
        if (null == selectDialog) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(R.string.title_activity_buying_list);
            builder.setSingleChoiceItems(R.array.buying_view_type, selectedIndex,
                    (dialog, which) -> {
                        // The choice goes through applyViewMode, which returns at once if the same
                        // mode is picked again.
                        activity.applyViewMode(which);
                        dialog.dismiss();
                    });
            selectDialog = builder.create();
        }
        selectDialog.show();
    }

    /**
     * Queries this cart's rows with the current category, status and order settings. It is called
     * only from performAction, after db.open has succeeded.
     */
    private void reloadItems() {
        items = CartDatabase.companion.getInstance().getBuyingItems(this,
                item.getCartId(), categoryFilter, statusFilter, sortOrder);
    }

    /**
     * Opens the detail screen with no item extras, for entering a new item; its result comes back
     * through editLauncher and ends in action 1. FLAG_ACTIVITY_CLEAR_TOP clears any activities
     * above an existing instance of that screen in the task.
     */
    private void openItemDetail() {
        final Intent intent = new Intent(this, BuyingItemDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EnableSearch", true);

        if (editLauncher != null) editLauncher.launch(intent);
    }

    /**
     * Passes this cart's id; a RESULT_OK from the history screen comes back through
     * historyLauncher.
     */
    private void openCartHistory() {
        final Intent intent = new Intent(this, CartHistoryListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("CartID", item.getCartId());

        if (historyLauncher != null) historyLauncher.launch(intent);
    }

    private void updateCountText() {
        final int count = (items != null) ? items.size() : 0;
        if (countView != null) countView.setText(getString(R.string.total_count_disp, count));
    }

    /**
     * In state 1 the empty view shows, the action button gets the delete_cart_btn_disp label, the
     * edit and history buttons become INVISIBLE (keeping their space) and the adapter is
     * read-only; any other state reverses this and wires the click listeners. The history button
     * is touched only when detailButton exists, and both exist only for a valid cart id.
     */
    private void updateEmptyState() {
        if (cartState == 1) {
            final View emptyView = findViewById(R.id.cart_empty_view);
            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
            if (actionButton != null) {
                actionButton.setText(R.string.delete_cart_btn_disp);
                actionButton.setOnClickListener(this);
            }

            if (detailButton != null) {
                detailButton.setVisibility(View.INVISIBLE);
                if (historyButton != null) historyButton.setVisibility(View.INVISIBLE);
            }
            if (adapter != null) adapter.setEditable(false);

        } else {
            View emptyView = findViewById(R.id.cart_empty_view);
            if (emptyView != null) emptyView.setVisibility(View.GONE);
            if (actionButton != null) {
                actionButton.setText(R.string.purchase_btn_disp);
                actionButton.setOnClickListener(this);
            }

            if (detailButton != null) {
                detailButton.setVisibility(View.VISIBLE);
                if (historyButton != null) historyButton.setVisibility(View.VISIBLE);
                detailButton.setOnClickListener(this);
                if (historyButton != null) historyButton.setOnClickListener(this);
            }
            if (adapter != null) adapter.setEditable( true);
        }
    }

    private void applyViewMode(int mode) {
        if (selectedIndex == mode) return;  // 변경된 점이 없으면 통과…

        selectedIndex = mode;
        // 1, 2번 보기 모드에서는 툴바와 하단 버튼을 숨긴다.
        if (mode == 1
                || mode == 2) {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.hide();
            toggleView.setSelected(true);
            footerView.setVisibility(View.GONE);
            // Only a cart in state 0 has its action button hidden here and shown again below; in
            // state 1 the button keeps whatever visibility it had.
            if (cartState == 0 && actionButton != null)
                actionButton.setVisibility(View.GONE);

        } else {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.show();
            toggleView.setSelected(false);
            footerView.setVisibility(View.VISIBLE);
            if (cartState == 0 && actionButton != null)
                actionButton.setVisibility(View.VISIBLE);
        }

        if (adapter != null) adapter.setViewMode(mode);
    }

    // 드롭다운의 첫 항목은 분류 없음(-1), 마지막 항목은 저장값 0에 해당한다.
    private int toStoredCategory(int index) {
        // With categoryCount 5, index 0 gives -1, index 4 gives 0 and indexes 1 to 3 stay as they
        // are. With categoryCount 1, index 0 still gives -1 because the first test wins.
        if (index == 0)
            return -1;
        if (index == categoryCount - 1)
            return 0;

        return index;
    }

    /**
     * This is the inverse of toStoredCategory. With categoryCount 5, -1 gives index 0, 0 gives
     * index 4, and other values pass through.
     */
    private int fromStoredCategory(int category) {
        return switch (category) {
            case -1 -> 0;
            case 0 -> categoryCount - 1;
            default -> category;
        };
    }

    // 다른 액티비티에서 돌려받기 위한 준비
    private void registerActivityResults() {

        // 상품 입력
        editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Result of entering a new item. A missing or empty Name drops the result;
                    // otherwise missing extras fall back to Count 1, Price 0, State -1 and
                    // Category 0, and action 1 inserts item into the cart.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            String s = intent.getStringExtra("Name");
                            if (s != null && s.length() != 0) {
                                item.setName(s);
                                item.setDescription(intent.getStringExtra("Desc"));
                                item.setCount(intent.getIntExtra("Count", 1));
                                item.setPrice(intent.getFloatExtra("Price", 0));
                                item.setState(intent.getIntExtra("State", -1));
                                item.setCategory(intent.getIntExtra("Category", 0));
                                runAction(1);
                            }
                        }
                    }
                });

        // 상품 정보 편집
        detailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            // The ID extra is written into item before it is checked, so a result
                            // without an ID leaves item's id at -1 and no update runs.
                            item.setId(intent.getIntExtra("ID", -1));
                            if (item.getId() >= 0) {
                                // Same field rules as the add result above, ending in action 3,
                                // which updates the row with this id.
                                String s = intent.getStringExtra("Name");
                                if (s != null && s.length() != 0) {
                                    item.setName(s);
                                    item.setDescription(intent.getStringExtra("Desc"));
                                    item.setCount(intent.getIntExtra("Count", 1));
                                    item.setPrice(intent.getFloatExtra("Price", 0));
                                    item.setState(intent.getIntExtra("State", -1));
                                    item.setCategory(intent.getIntExtra("Category", 0));
                                    runAction(3);
                                }
                            }
                        }
                    }
                });

        // 장보기 히스토리 목록
        historyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // Marks this screen dirty, so its own caller also gets RESULT_OK, and
                        // reloads the list with action 0.
                        dirty = true;
                        runAction(0);
                    }
                });
    }

    /**
     * Confirms action 6, which puts the cart back to state 0; the action button opens this only
     * when cartState is 1.
     */
    private void showReopenConfirmDialog() {
        final BuyingListActivity activity = this;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.confirm_title);
        builder.setMessage(R.string.confirm_delete_cart);
        builder.setPositiveButton(R.string.text_yes, (dialog, which) -> {
            activity.runAction(6);
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.text_no, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Confirms action 5, which sets the cart to state 1; the action button opens this whenever
     * cartState is not 1.
     */
    private void showCompleteConfirmDialog() {
        final BuyingListActivity activity = this;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.confirm_title);
        builder.setMessage(R.string.confirm_purchase);
        builder.setPositiveButton(R.string.text_yes, (dialog, which) -> {
            activity.runAction(5);
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.text_no, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing through finish keeps the dirty check there, so the caller still learns of
        // changes.
        finish();
        return true;
    }

    @Override
    public void onDropDownChanged(int dataId, int which, int position) {
        // The sort_option_type drop-down sets the category filter through toStoredCategory,
        // display_option_type sets sortOrder and filter_option_type sets statusFilter. Any call,
        // even from an unlisted array, reloads through action 0.
        switch (dataId) {
            case R.array.sort_option_type -> categoryFilter = toStoredCategory(which);
            case R.array.display_option_type -> sortOrder = which;
            case R.array.filter_option_type -> statusFilter = which;
        }
        super.runAction(0);
    }

    @Override
    public void onItemClick(BuyingItem itemData) {
        // Items with a negative id are not opened. Every field goes along as an extra with the
        // cart state, so the detail screen starts filled in; its result arrives in detailLauncher
        // and leads to action 3.
        if (itemData.getId() >= 0) {
            Intent intent = new Intent(this, BuyingItemDetailActivity.class);
            intent.putExtra("ID", itemData.getId());
            intent.putExtra("State", itemData.getState());
            intent.putExtra("Name", itemData.getName());
            intent.putExtra("Count", itemData.getCount());
            intent.putExtra("Price", itemData.getPrice());
            intent.putExtra("Desc", itemData.getDescription());
            intent.putExtra("Category", itemData.getCategory());
            intent.putExtra("CartState", cartState);
            intent.putExtra("EnableSearch", true);

            if (detailLauncher != null) detailLauncher.launch(intent);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_buying_list;
    }

    @Override
    protected Integer getTopViewId() {
        // View ids for the header here and the footer below are returned to the base class.
        return R.id.buying_header_view;
    }

    @Override
    protected Integer getBottomViewId() {
        return R.id.buying_footer_view;
    }

    @Override
    protected void initViews() {
        DropDownButton spinner;

        // 툴바를 표시한다.
        toolbar = findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            // The title starts empty, so only a non-empty Name extra from the intent, set below,
            // appears in the toolbar.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The cart state defaults to 0 and the cart id to -1; a -1 id later sends the screen
            // into the error branch instead of loading data.
            cartState = intent.getIntExtra("State", 0);
            item.setCartId(intent.getIntExtra("CartID", -1));
            final CharSequence title = intent.getStringExtra("Name");
            if (title != null && title.length() != 0 && toolbar != null) toolbar.setTitle(title);
        }

        // 부가적인 뷰를 초기화한다.
        totalView = findViewById(R.id.tv_total_price);
        discountView = findViewById(R.id.tv_discount_price);

        // 장보기 목록을 레이아웃한다.
        spinner = findViewById(R.id.sort_buying_spinner);
        if (spinner != null) {
            spinner.setDataArray(R.array.sort_option_type);
            spinner.setOnDropDownChangedListener(this);
            spinner.setTitle(R.string.sort_opt_title);
            // categoryCount is still 0 on this first call. The initial categoryFilter of -1 maps to
            // index 0 without using categoryCount.
            spinner.setSelection(fromStoredCategory(categoryFilter));

            // From here on toStoredCategory can map the last entry to stored value 0, since it
            // needs this real count.
            categoryCount = spinner.getCount();
        }

        spinner = findViewById(R.id.filter_buying_spinner);
        if (spinner != null) {
            spinner.setDataArray(R.array.filter_option_type);
            spinner.setOnDropDownChangedListener(this);
            spinner.setTitle(R.string.filter_opt_title);
            spinner.setSelection(statusFilter);
        }

        spinner = findViewById(R.id.display_buying_spinner);
        if (spinner != null) {
            spinner.setDataArray(R.array.display_option_type);
            spinner.setOnDropDownChangedListener(this);
            spinner.setTitle(R.string.display_opt_title);
            spinner.setSelection(sortOrder);
        }

        countView = findViewById(R.id.tv_items_count);
        actionButton = findViewById(R.id.btn_delete_cart);

        toggleView = findViewById(R.id.btn_toggle_view);
        if (toggleView != null) toggleView.setOnClickListener(this);

        // 푸터를 설정한다.
        footerView = findViewById(R.id.bottom_button_layout);

        // Everything that needs a cart is set up only for a non-negative cart id; otherwise error
        // 1002 is shown and the adapter, search layout and footer buttons stay null.
        if (item.getCartId() >= 0) {
            detailButton = findViewById(R.id.btn_edit_item);
            historyButton = findViewById(R.id.btn_show_history);

            adapter = new BuyingAdapter(this, this);

            // 검색 레이아웃은 숨겨 둔다.
            searchLayout = findViewById(R.id.search_layout);
            if (searchLayout != null) {
                searchLayout.setVisibility(View.GONE);
                // Saved search results go into this cart, and the list reloads when the dialog closes.
                searchLayout.configure(item.getCartId(), () -> runAction(0));
            }

            // Action 0 loads the items and totals before updateEmptyState sets the footer for the
            // cart state read above.
            runAction(0);
            updateEmptyState();
        }
        else {
            ErrorDialogs.instance.showError(this, 1002);
        }
        // The launchers are registered in both branches, after the views are set up, so the click
        // handlers can launch them.
        registerActivityResults();
    }

    @Override
    protected void onBottomInsetChanged(int paddingBottom) {
        // The bottom inset padding goes only to the search layout, which exists only for a valid
        // cart id.
        if (searchLayout != null) searchLayout.setInsetBottomPadding(paddingBottom);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        // Looked up again on each call; refreshData uses it to scroll after an add.
        return findViewById(R.id.buying_recycler_view);
    }

    @Override
    protected void refreshData(int action) {
        // A nonzero code left by performAction stops the whole redraw, including the list.
        if (errorCode != 0) {
            ErrorDialogs.instance.showError(this, errorCode);
            return;
        }

        switch (action) {
            // Actions 5 and 6 change only the cart state, so they redraw the footer and leave the
            // price texts as they were.
            case 6:
                updateEmptyState();
                break;

            case 5:
                updateEmptyState();
                // After action 5, a draw of 4 or less from randomBetween(1, 10) opens the review
                // prompt.
                int draw = AppUtils.instance.randomBetween(1, 10);
                if (draw <= 4) new ReviewPrompt().show(this, true);
                break;

            default:
                // Other actions write the buying price and the total into one text, and skip the
                // price texts while cartSummary is null.
                if (cartSummary != null) {
                    if (totalView != null) {
                        final AppUtils util = AppUtils.instance;
                        totalView.setText( getString(R.string.cart_price_text,
                                util.formatNumber(cartSummary.getBuyingPrice()),
                                util.formatNumber(cartSummary.getTotalPrice())));
                    }

                    if (cartSummary.getBuyingDiscountPrice() < 0) { // 할인액이 있는 경우
                        if (discountView != null)
                            discountView.setText(getString(R.string.discount_price_text,
                                    AppUtils.instance.formatNumber(cartSummary.getBuyingDiscountPrice())));
                    } else {
                        // A zero or positive discount clears the text instead of showing a value.
                        if (discountView != null) discountView.setText("");
                    }
                }
                break;
        }
        // Count and list are refreshed for every action, including 5 and 6.
        updateCountText();

        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        // 상품을 추가했다면 위치를 설정한다.
        if (action == 1) {
            // After an add, sortOrder 0 targets the last adapter index and sortOrder 1 targets
            // index 0. For example, 5 rows give position 4, and an empty list stays at 0.
            if (sortOrder == 0) {
                int position = (adapter != null) ? adapter.getItemCount() : 0;
                if (position > 0) position--;

                RecyclerView list = getRecyclerView();
                if (list != null) {
                    RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
                    if (layoutManager != null) layoutManager.scrollToPosition(position);
                }
            } else if (sortOrder == 1) {
                RecyclerView list = getRecyclerView();
                if (list != null) {
                    RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
                    if (layoutManager != null) layoutManager.scrollToPosition(0);
                }
            }
        }
    }

    // 요청된 작업을 데이터베이스에서 수행한다.
    @Override
    protected int performAction(int action) {
        // The code is reset first so an earlier failure does not block the next refresh.
        errorCode = 0;

        final CartDatabase db = CartDatabase.companion.getInstance();
        // Every case runs only after the database opens; if it does not, code 1000 is left and
        // nothing changes.
        if (db.open(this)) {
            switch (action) {
                case 0:
                    reloadItems();
                    // Action 0 only reloads rows and totals with the current filters and drop-down
                    // settings.
                    cartSummary = db.getCartPrices(item.getCartId());
                    break;

                case 1:
                    final int id = db.insertItem(item.getCartId(),
                            item.getName(), item.getState(), item.getCount(), item.getPrice(),
                            item.getCategory(), item.getDescription());
                    // An id of -1 means the insert failed, and the list and totals are reloaded
                    // only on success.
                    if (id != -1) {
                        dirty = true;
                        reloadItems();
                        cartSummary = db.getCartPrices(item.getCartId());
                    }
                    else {
                        errorCode = 1003;
                    }
                    break;

                case 2:
                    // Deletes the row whose id onItemSelected stored in item.
                    if (db.deleteItem(item.getCartId(), item.getId())) {
                        dirty = true;
                        reloadItems();
                        cartSummary = db.getCartPrices(item.getCartId());
                    }
                    else {
                        errorCode = 1004;
                    }
                    break;

                case 3:
                    // Action 3 writes every field of item; a result of 0 or less leaves code 1006.
                    if (db.updateItem(item.getCartId(), item.getId(),
                            item.getName(), item.getState(), item.getCount(), item.getPrice(),
                            item.getCategory(), item.getDescription(), null) > 0) {
                        dirty = true;
                        reloadItems();
                        cartSummary = db.getCartPrices(item.getCartId());
                    }
                    else {
                        errorCode = 1006;
                    }
                    break;

                case 4:
                    // Action 4 follows a toggle in onToggleChanged: it passes null for name and
                    // description and -1 for count, price and category, and sends the state with
                    // the current date-time text.
                    if (db.updateItem(item.getCartId(), item.getId(), null,
                            item.getState(), -1, -1, -1, null,
                            AppUtils.instance.currentDateTimeText()) > 0) {
                        dirty = true;
                        reloadItems();
                        cartSummary = db.getCartPrices(item.getCartId());
                    }
                    else {
                        errorCode = 1006;
                    }
                    break;

                case 5:
                    // Action 5 stores cart state 1 with the current date-time text and mirrors it
                    // in cartState; the items are not reloaded.
                    if (db.updateCart(item.getCartId(), null, 1,
                            AppUtils.instance.currentDateTimeText()) > 0) {
                        dirty = true;
                        cartState = 1;
                    }
                    else {
                        errorCode = 1007;
                    }
                    break;

                case 6:
                    // Action 6 stores cart state 0 in the same way and mirrors it in cartState.
                    if (db.updateCart(item.getCartId(), null, 0,
                            AppUtils.instance.currentDateTimeText()) > 0) {
                        dirty = true;
                        cartState = 0;
                    }
                    else {
                        errorCode = 1007;
                    }
                    break;
            }
        } else {
            errorCode = 1000;
        }

        // The return value is 0 in every case; the outcome travels through errorCode instead.
        return 0;
    }

    // 변경된 점이 있으면 부모에게 알린다.
    @Override
    public void finish() {
        // Without a change, the result code is left untouched.
        if (dirty) setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected BuyingAdapter getAdapter() {
        // The adapter gets the latest rows before the base class receives it; null is returned
        // when no valid cart id was given.
        if (adapter != null) adapter.setItems(items);
        return adapter;
    }

    @Override
    public void onClick(View v) {
        // Only the four buttons wired in initViews and updateEmptyState reach here; other views
        // fall through with no effect.
        switch (v.getId()) {
            case R.id.btn_show_history:
                openCartHistory();
                break;

            case R.id.btn_edit_item:
                openItemDetail();
                break;

            case R.id.btn_toggle_view:
                showSelectDialog();
                break;

            case R.id.btn_delete_cart:
                // The action button's meaning depends on the cart state: state 1 asks to reopen,
                // and any other state asks to complete.
                if (cartState == 1)
                    showReopenConfirmDialog();
                else
                    showCompleteConfirmDialog();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buying_list, menu);

        // The search menu item is linked only when a search layout was made for a valid cart id.
        if (searchLayout != null) {
            searchLayout.setMenuItem(menu.findItem(R.id.action_search));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_ctrlpanel) {
            // The calculator screen opens without any cart extras.
            Intent intent = new Intent(this, CalcActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onToggleChanged(int itemId, int resId, boolean checked) {
        this.item.setId(itemId);
        // The item ID is kept for action 4. Checked stores state 1, unchecked stores state 0.
        if (checked)
            this.item.setState(1);
        else
            this.item.setState(0);

        super.runAction(4);
    }

    @Override
    public void onItemSelected(int itemId, int resId) {
        // The item ID is kept for the delete (action 2) confirmed in the dialog.
        item.setId(itemId);
        showDeleteItemConfirmDialog();
    }

    /**
     * Holds no members; its private constructor leaves the static Companion field as the only
     * instance.
     */
    public static final class Companion {
        private Companion() { }
    }
}

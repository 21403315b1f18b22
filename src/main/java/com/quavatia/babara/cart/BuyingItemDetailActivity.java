/*
 * Shows and edits one shopping-list item (name, count, price, description, category) and hands the
 * edited values back to the launching screen as a result intent. initViews reads the launch extras
 * to choose one of three modes. A CartState of 1 gives a read-only form. An ID of -1 gives a new
 * item. An ID of 0 or more pre-fills the fields. The three buttons call saveItem, which checks the
 * name, works out the purchase state, packs every field under the same extra keys it was launched
 * with, sets RESULT_OK and finishes. The optional search layout exists only when EnableSearch is
 * true, and it then decides which options menu is inflated and receives bottom inset padding.
 */
package com.quavatia.babara.cart;

import app.ui.AppUtils;
import app.ui.BaseEdgeToEdgeActivity;

import android.content.Intent;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavatia.babara.cart.widget.DropDownButton;
import com.quavatia.babara.cart.widget.SearchListLayout;

import app.dialog.AlertDialogs;

/**
 * Registered as the click listener only for the cancel, add/replace and purchase buttons, and only
 * when the form is editable.
 */
public final class BuyingItemDetailActivity extends BaseEdgeToEdgeActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private EditText nameInput;
    private EditText countInput;
    private EditText priceInput;
    private EditText descInput;
    private DropDownButton categoryButton;
    private SearchListLayout searchLayout;

    /**
     * Stays -1 for a new item; saveItem returns it unchanged, so the caller can tell an add from
     * an edit.
     */
    private int itemId = -1;
    /**
     * Purchase state of an existing item, read from the intent only when itemId is 0 or more; for
     * a new item it stays 0.
     */
    private int state;
    /**
     * A value of 1 switches the form to read-only; any other value, including the default 0,
     * leaves it editable.
     */
    private int cartState;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_buying_item_detail;
    }

    @Override
    protected Integer getBottomViewId() {
        return R.id.bottom_container;
    }

    @Override
    protected Integer getTopViewId() {
        return R.id.top_container;
    }

    @Override // BaseEdgeToEdgeActivity
    protected void initViews() {
        int category;
        Toolbar tb = findViewById(R.id.toolbar);
        this.toolbar = tb;
        DropDownButton dbCategory = null;
        if (tb != null) {
            tb.setTitle(R.string.title_buying_item_detail);
            setSupportActionBar(this.toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        this.nameInput = findViewById(R.id.inputName);
        this.countInput = findViewById(R.id.inputCount);
        this.priceInput = findViewById(R.id.inputPrice);
        // Korean gets a signed number input without the decimal flag. So in Korean only whole
        // prices can be typed, which matches the truncation when pre-filling.
        if (AppUtils.instance.isKorean()) {
            EditText editText = this.priceInput;
            if (editText != null) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
        } else {
            EditText editText2 = this.priceInput;
            if (editText2 != null) {
                editText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        }
        this.descInput = findViewById(R.id.inputDesc);
        Intent intent2 = getIntent();
        if (intent2 != null) {
            // The mode and the ID are read before anything else, because the pre-fill, the toolbar
            // title and the button labels below all depend on them.
            this.cartState = intent2.getIntExtra("CartState", 0);
            this.itemId = intent2.getIntExtra("ID", -1);
            if (this.itemId >= 0) {
                this.state = intent2.getIntExtra("State", 0);
                String name = intent2.getStringExtra("Name");
                if (name != null) {
                    EditText editText3 = this.nameInput;
                    if (editText3 != null) {
                        editText3.setText(name);
                    }
                }
                // The default of -1 leaves the count field empty when no count was passed; an
                // explicit 0 is still shown as "0".
                int count = intent2.getIntExtra("Count", -1);
                if (count >= 0) {
                    EditText editText4 = this.countInput;
                    if (editText4 != null) {
                        editText4.setText(String.valueOf(count));
                    }
                }
                float price = intent2.getFloatExtra("Price", 0.0f);
                if (AppUtils.instance.isKorean()) {
                    EditText editText5 = this.priceInput;
                    if (editText5 != null) {
                        // The int cast truncates toward zero, so a stored 1500.75 is shown as
                        // "1500" and would be saved back as 1500.
                        editText5.setText(String.valueOf((int) price));
                    }
                } else {
                    EditText editText6 = this.priceInput;
                    if (editText6 != null) {
                        editText6.setText(String.valueOf(price));
                    }
                }
                String desc = intent2.getStringExtra("Desc");
                if (desc != null) {
                    EditText editText7 = this.descInput;
                    if (editText7 != null) {
                        editText7.setText(desc);
                    }
                }
                // Category stays 0 for new items or a missing intent, so the drop-down starts at
                // the first entry of the array.
                category = intent2.getIntExtra("Category", 0);
            } else {
                category = 0;
            }
        } else {
            category = 0;
        }
        DropDownButton dropDownButton = findViewById(R.id.categoryButton);
        if (dropDownButton != null) {
            dropDownButton.setDataArray(R.array.buying_category);
            dropDownButton.setTitle(R.string.str_select_cate);
            dropDownButton.setSelection(category);
            dropDownButton.setTextSize(R.dimen.text_size_buying_list);
            dbCategory = dropDownButton;
        }
        this.categoryButton = dbCategory;
        // In read-only mode every input is both unfocusable and disabled, and no button gets a
        // listener, so onClick never runs and nothing can be returned.
        if (this.cartState == 1) {
            Toolbar toolbar2 = this.toolbar;
            if (toolbar2 != null) {
                toolbar2.setTitle(R.string.title_buying_item_detail_read);
            }
            EditText editText8 = this.nameInput;
            if (editText8 != null) {
                editText8.setFocusable(false);
                editText8.setEnabled(false);
            }
            EditText editText9 = this.countInput;
            if (editText9 != null) {
                editText9.setFocusable(false);
                editText9.setEnabled(false);
            }
            EditText editText10 = this.priceInput;
            if (editText10 != null) {
                editText10.setFocusable(false);
                editText10.setEnabled(false);
            }
            DropDownButton it = this.categoryButton;
            if (it != null) {
                it.setFocusable(false);
                it.setEnabled(false);
            }
            EditText editText11 = this.descInput;
            if (editText11 != null) {
                editText11.setFocusable(false);
                editText11.setEnabled(false);
            }
            View readOnlyButton = findViewById(R.id.btn_state_read_only);
            if (readOnlyButton != null) {
                readOnlyButton.setVisibility(View.GONE);
            }
        } else {
            View view = findViewById(R.id.cancelButton);
            view.setOnClickListener(this);
            TextView addButton = findViewById(R.id.addOrReplaceButton);
            addButton.setOnClickListener(this);
            TextView purchaseButton = findViewById(R.id.addToPurchasedButton);
            purchaseButton.setOnClickListener(this);
            // An ID of -1 labels the buttons for adding. Any other ID labels them for editing, and
            // the purchase button's text follows the current state.
            if (this.itemId == -1) {
                Toolbar toolbar3 = this.toolbar;
                if (toolbar3 != null) {
                    toolbar3.setTitle(R.string.title_buying_item_detail_new);
                }
                addButton.setText(R.string.str_add);
                purchaseButton.setText(R.string.str_add_direct_purchase);
            } else {
                Toolbar toolbar4 = this.toolbar;
                if (toolbar4 != null) {
                    toolbar4.setTitle(R.string.title_buying_item_detail_edit);
                }
                addButton.setText(R.string.str_set);
                if (this.state == 1) {
                    purchaseButton.setText(R.string.str_purchased);
                } else {
                    purchaseButton.setText(R.string.str_not_purchased);
                }
            }
        }
        Intent intent3 = getIntent();
        // The search layout starts hidden and is kept only when the caller asked for it; the
        // reference may still be null if the layout is absent from the view.
        if (intent3 != null && intent3.getBooleanExtra("EnableSearch", false)) {
            SearchListLayout searchListLayout = findViewById(R.id.search_list_layout);
            if (searchListLayout != null) {
                searchListLayout.setVisibility(View.GONE);
            }
            this.searchLayout = searchListLayout;
        }
    }

    @Override
    protected void onBottomInsetChanged(int paddingBottom) {
        // With search disabled the field is null and the inset change is ignored.
        if (this.searchLayout != null) {
            this.searchLayout.setInsetBottomPadding(paddingBottom);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addOrReplaceButton /* 2131296358 */:
                saveItem(false);
                return;
            case R.id.addToPurchasedButton /* 2131296366 */:
                saveItem(true);
                return;
            case R.id.cancelButton /* 2131296360 */:
                finish();
                return;
            default:
                return;
        }
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search variant of the menu has an action_search item, which is handed to the layout
        // so the layout can react to it.
        if (this.searchLayout != null) {
            getMenuInflater().inflate(R.menu.aty_buying_list_search, menu);
            MenuItem findItem = menu.findItem(R.id.action_search);
            SearchListLayout searchListLayout = this.searchLayout;
            searchListLayout.setMenuItem(findItem);
        } else {
            getMenuInflater().inflate(R.menu.aty_buying_list, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override // androidx.appcompat.app.AppCompatActivity
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item except the calculator entry falls through to the default handling.
        if (item.getItemId() != R.id.menu_calculator) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, CalcActivity.class);
        // An existing calculator instance in the task is reused rather than stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return true;
    }

    private void saveItem(boolean purchased) {
        // The text is copied into a String before trimming, because the loop below reads it by
        // index.
        String name = String.valueOf(this.nameInput != null ? this.nameInput.getText() : null);
        // Trim leading and trailing whitespace/control characters
        int startIndex = 0;
        boolean startFound = false;
        int endIndex = name.length() - 1;
        while (startIndex <= endIndex) {
            // Characters up to and including the space (code 32) count as blank. The loop first
            // advances the start until it meets a non-blank character, then walks the end
            // backward. For "  milk\n" this gives start 2 and end 5.
            boolean match = name.charAt(!startFound ? startIndex : endIndex) <= ' ';
            if (!startFound) {
                if (!match) {
                    startFound = true;
                } else {
                    startIndex++;
                }
            } else if (!match) {
                break;
            } else {
                endIndex--;
            }
        }
        // When the text is all blank, startIndex passes endIndex and the result is empty. For "
        // ", start becomes 3 and end stays 2, so subSequence(3, 3) is "".
        String name2 = name.subSequence(startIndex, endIndex + 1).toString();
        if (name2.length() <= 0) {
            AlertDialogs.instance.showAlert(this, R.string.str_confirm, R.string.msg_enter_item_name);
            return;
        }
        // -1 marks a plain add or replace, which leaves the purchase state as it is.
        int state = -1;
        if (purchased) {
            int i = this.itemId;
            // The purchase button toggles. A new item, or an existing one not in state 1, becomes
            // 1; an existing item in state 1 becomes 0. Example: itemId 4 with state 1 gives 0.
            state = (-1 == i || this.state != 1) ? 1 : 0;
        }
        Intent intentResult = new Intent();
        intentResult.putExtra("ID", this.itemId);
        intentResult.putExtra("State", state);
        intentResult.putExtra("Name", name2);
        // An empty or unparsable count falls back to 1, while an unparsable price falls back to
        // 0.0.
        intentResult.putExtra("Count", AppUtils.instance.parseIntOr(String.valueOf(this.countInput != null ? this.countInput.getText() : null), 1));
        intentResult.putExtra("Price", AppUtils.instance.parseFloatOr(String.valueOf(this.priceInput != null ? this.priceInput.getText() : null), 0.0f));
        intentResult.putExtra("Desc", String.valueOf(this.descInput != null ? this.descInput.getText() : null));
        DropDownButton dropDownButton = this.categoryButton;
        // -1 is sent when the drop-down is missing; otherwise its current selection index is sent.
        intentResult.putExtra("Category", dropDownButton != null ? dropDownButton.getSelection() : -1);
        // The caller receives the intent built above.
        setResult(RESULT_OK, intentResult);
        finish();
    }
}

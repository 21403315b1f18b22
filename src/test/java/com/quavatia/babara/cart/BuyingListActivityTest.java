/*
 * Drives the buying-list screen of one cart under Robolectric against the cart database singleton,
 * which each test reopens with a fresh cart of two items and releases afterwards. Helpers lay the
 * RecyclerView out by hand, click and then drain the main looper, press dialog buttons and pick
 * spinner entries from their dialogs, so rows and the two total labels are read only after posted
 * work has run. Results from the item detail screen are handed back through the activity's shadow
 * with the intent it sent.
 */
package com.quavatia.babara.cart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.cart.CartDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyingListActivityTest {
    /**
     * Handle taken from the singleton in setUp; the completing test reads cart states through it.
     */
    private CartDatabase db;
    /**
     * Row id of the seeded cart, narrowed from the long that insertCart returns; it goes into
     * every launch intent as CartID.
     */
    private int cartId;

    @Before
    public void setUp() {
        CartDatabase.companion.release();   // drop a handle another test class may have left open
        db = CartDatabase.companion.getInstance();
        db.open(RuntimeEnvironment.getApplication());
        cartId = (int) db.insertCart("Weekly");
        // Milk is the only row the Food filter keeps, Bread the only one Other keeps, and Bread
        // alone starts ticked; the filter and toggle tests rely on these seeds.
        db.insertItem(cartId, "Milk", 0, 2, 1.5f, 1, "");   // 3, not bought
        db.insertItem(cartId, "Bread", 1, 1, 2f, 0, "");    // 2, bought
    }

    @After
    public void tearDown() {
        CartDatabase.companion.release();
    }

    /**
     * Runs the activity through its full start-up cycle with the given intent, so a test can also
     * launch it with an intent lacking extras.
     */
    private BuyingListActivity start(Intent intent) {
        return Robolectric.buildActivity(BuyingListActivity.class, intent).setup().get();
    }

    /**
     * Launches on the seeded cart with State 0, under which the add button, check boxes and delete
     * buttons are usable at start.
     */
    private BuyingListActivity start() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BuyingListActivity.class)
                .putExtra("CartID", cartId).putExtra("State", 0).putExtra("Name", "Weekly");
        return start(i);
    }

    /** Lays the list out and returns the row view at index. */
    private static View row(Activity a, int index) {
        RecyclerView rv = a.findViewById(R.id.buying_recycler_view);
        // RecyclerView binds rows only during layout and nothing lays it out here, so an exact
        // 1080×1920 pass is forced; without it the holder lookup below returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // A position outside the laid-out height gets no holder, and reading its itemView would
        // then throw.
        return rv.findViewHolderForAdapterPosition(index).itemView;
    }

    private static int rowCount(Activity a) {
        // Counts from the adapter rather than laid-out children, so it needs no layout pass and
        // includes rows off screen.
        return ((RecyclerView) a.findViewById(R.id.buying_recycler_view)).getAdapter().getItemCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void assertTotals(Activity a, String count, String total) {
        // Totals sit outside the list, so they are looked up from the window's root view.
        assertEquals(count, text(a.getWindow().getDecorView(), R.id.tv_items_count));
        assertEquals(total, text(a.getWindow().getDecorView(), R.id.tv_total_price));
    }

    private static void click(View v) {
        v.performClick();
        // Drains the main looper so anything the click posted has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickYes() {
        // Confirms whichever AlertDialog was shown last, so callers must have just opened a
        // confirmation.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void choose(Activity a, int spinnerId, int index) {
        // The spinner shows its choices as an AlertDialog list, so an entry is chosen by clicking
        // the row view built by that dialog's adapter.
        click(a.findViewById(spinnerId));
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsItemsCountAndTotals() {
        BuyingListActivity a = start();
        // Rows keep insertion order, Milk then Bread.
        assertEquals(2, rowCount(a));
        assertEquals("Milk", text(row(a, 0), R.id.name));
        assertEquals("2 × 1.5", text(row(a, 0), R.id.price));
        assertEquals("Bread", text(row(a, 1), R.id.name));
        // Total is 2×1.5 + 1×2 = 5; only Bread, worth 2, is ticked.
        assertTotals(a, "2 items", "Bought 2 of 5");
    }

    @Test
    public void addButtonResultInsertsItem() {
        BuyingListActivity a = start();
        // The add button opens the detail screen for a result instead of inserting directly.
        click(a.findViewById(R.id.btn_edit_item));
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BuyingItemDetailActivity.class.getName(), sent.intent.getComponent().getClassName());
        // ID -1 is answered with a new row; Eggs, 3 at 1, adds 3 to the total, making it 8, while
        // the bought sum stays 2.
        Intent data = new Intent().putExtra("ID", -1).putExtra("State", -1).putExtra("Name", "Eggs")
                .putExtra("Count", 3).putExtra("Price", 1f).putExtra("Desc", "").putExtra("Category", 2);
        // receiveResult calls the activity's result handler with the request code the sent intent
        // was started with.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rowCount(a));
        assertEquals("Eggs", text(row(a, 2), R.id.name));
        assertTotals(a, "3 items", "Bought 2 of 8");
    }

    @Test
    public void rowClickEditsItemThroughDetailResult() {
        BuyingListActivity a = start();
        // Tapping a row opens the detail screen with the row's fields as extras, plus the cart's
        // state as CartState.
        click(row(a, 0));
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("Milk", sent.intent.getStringExtra("Name"));
        assertEquals(2, sent.intent.getIntExtra("Count", -1));
        assertEquals(0, sent.intent.getIntExtra("CartState", -1));
        // Copying the sent intent keeps the row's ID and other fields, so only Count and State
        // change: Milk becomes 4 × 1.5 = 6, and the total 6 + 2 = 8.
        Intent data = new Intent(sent.intent).putExtra("Count", 4).putExtra("State", -1);
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4 × 1.5", text(row(a, 0), R.id.price));
        assertTotals(a, "2 items", "Bought 2 of 8");
    }

    @Test
    public void togglingPurchasedUpdatesTotals() {
        BuyingListActivity a = start();
        // Ticking Milk adds its 3 to the bought sum, 2 + 3 = 5; unticking Bread then removes 2,
        // leaving 3.
        click(row(a, 0).findViewById(R.id.check));
        assertTotals(a, "2 items", "Bought 5 of 5");
        click(row(a, 1).findViewById(R.id.check));
        assertTotals(a, "2 items", "Bought 3 of 5");
    }

    @Test
    public void deletingItemsThroughConfirmDialog() {
        BuyingListActivity a = start();
        // Delete asks first; nothing changes until the positive button is pressed.
        click(row(a, 0).findViewById(R.id.delete));
        clickYes();
        assertEquals(1, rowCount(a));
        assertEquals("Bread", text(row(a, 0), R.id.name));
        // Both sums now cover only the remaining Bread row, 2 of 2.
        assertTotals(a, "1 items", "Bought 2 of 2");
        click(row(a, 0).findViewById(R.id.delete));
        clickYes();
        assertEquals(0, rowCount(a));
        // With no rows left both sums drop to 0.
        assertTotals(a, "0 items", "Bought 0 of 0");
    }

    @Test
    public void completingAndReopeningCart() {
        BuyingListActivity a = start();
        // The same button completes the cart and, once completed, reopens it, changing its label.
        TextView action = a.findViewById(R.id.btn_delete_cart);
        click(action);
        clickYes();
        // After confirming, the cart is the one match of getCarts(a, 1, 0); after reopening, that
        // query returns null rather than an empty list.
        assertEquals(1, db.getCarts(a, 1, 0).size());
        // A completed cart is read-only: no add button, disabled ticks and no delete buttons.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_edit_item).getVisibility());
        assertFalse(row(a, 0).findViewById(R.id.check).isEnabled());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.delete).getVisibility());
        assertEquals("Reopen cart", action.getText().toString());

        click(action);
        clickYes();
        assertNull(db.getCarts(a, 1, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_edit_item).getVisibility());
        assertTrue(row(a, 0).findViewById(R.id.check).isEnabled());
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.delete).getVisibility());
        // The screen reports RESULT_OK to its caller when it finishes after these changes.
        a.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void categoryAndStateFiltersNarrowTheList() {
        BuyingListActivity a = start();
        choose(a, R.id.sort_buying_spinner, 6);   // "Other", stored as category 0
        assertEquals(1, rowCount(a));
        assertEquals("Bread", text(row(a, 0), R.id.name));
        choose(a, R.id.sort_buying_spinner, 1);   // "Food"
        assertEquals("Milk", text(row(a, 0), R.id.name));
        choose(a, R.id.sort_buying_spinner, 0);   // "All"
        // The category goes back to All first so that only the state filter narrows the list.
        choose(a, R.id.filter_buying_spinner, 1); // "Bought"
        assertEquals(1, rowCount(a));
        assertEquals("Bread", text(row(a, 0), R.id.name));
        // The count follows the filtered rows while the sums still cover the whole cart: one row
        // shown, Bought 2 of 5.
        assertTotals(a, "1 items", "Bought 2 of 5");
    }

    @Test
    public void missingCartIdShowsError1002() {
        // An intent without CartID makes the screen open an error dialog whose message carries
        // code 1002.
        start(new Intent(RuntimeEnvironment.getApplication(), BuyingListActivity.class));
        // The dialog may be posted, so the looper is drained before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(msg.getText().toString().contains("1002"));
    }
}

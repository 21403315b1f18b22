/*
 * Starts BuyingItemDetailActivity with the extras it gets for a new or an existing item, fills or
 * taps its views and reads the result it finishes with. Covers the blank-name alert, the values
 * returned for a new item, the purchase toggle on a bought item and the read-only form for a
 * completed cart.
 */
package com.quavatia.babara.cart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatia.babara.cart.widget.DropDownButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyingItemDetailActivityTest {

    private static Intent newItem() {
        return new Intent(RuntimeEnvironment.getApplication(), BuyingItemDetailActivity.class)
                .putExtra("EnableSearch", true);
    }

    /** The extras BuyingListActivity.onItemClick sends for an existing item. */
    private static Intent existing(int state, int cartState) {
        return newItem().putExtra("ID", 7).putExtra("State", state).putExtra("Name", "Milk")
                .putExtra("Count", 2).putExtra("Price", 1.5f).putExtra("Desc", "")
                .putExtra("Category", 3).putExtra("CartState", cartState);
    }

    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(BuyingItemDetailActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs what the click posted, such as showing a dialog, before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyNameShowsAlertAndStaysOpen() {
        Activity a = start(newItem());
        // Spaces alone count as an empty name.
        type(a, R.id.inputName, "   ");
        click(a, R.id.addOrReplaceButton);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Enter the item's name.", msg.getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void newItemReturnsEnteredValues() {
        Activity a = start(newItem());
        type(a, R.id.inputName, " Eggs ");
        type(a, R.id.inputCount, "3");
        type(a, R.id.inputPrice, "1.25");
        type(a, R.id.inputDesc, "free range");
        ((DropDownButton) a.findViewById(R.id.categoryButton)).setSelection(2);
        click(a, R.id.addOrReplaceButton);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        // The name comes back trimmed.
        assertEquals("Eggs", r.getStringExtra("Name"));
        assertEquals(3, r.getIntExtra("Count", 0));
        assertEquals(1.25f, r.getFloatExtra("Price", 0), 0f);
        assertEquals(2, r.getIntExtra("Category", 0));
        assertEquals("free range", r.getStringExtra("Desc"));
        // A new item returns −1 for both state and ID.
        assertEquals(-1, r.getIntExtra("State", 0));
        assertEquals(-1, r.getIntExtra("ID", 0));
    }

    @Test
    public void purchaseButtonTogglesExistingPurchasedItemToNotPurchased() {
        // A bought item (state 1) in an open cart (state 0).
        Activity a = start(existing(1, 0));
        click(a, R.id.addToPurchasedButton);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        // The purchase button flips state 1 to 0 and returns the other fields as they were sent.
        assertEquals(0, r.getIntExtra("State", -1));
        assertEquals(7, r.getIntExtra("ID", -1));
        assertEquals("Milk", r.getStringExtra("Name"));
        assertEquals(2, r.getIntExtra("Count", 0));
        assertEquals(1.5f, r.getFloatExtra("Price", 0), 0f);
        assertEquals(3, r.getIntExtra("Category", 0));
    }

    @Test
    public void completedCartOpensReadOnly() {
        // Cart state 1 disables the inputs and category button, while the stored name still shows.
        Activity a = start(existing(0, 1));
        for (int id : new int[] {R.id.inputName, R.id.inputCount, R.id.inputPrice, R.id.inputDesc,
                R.id.categoryButton}) {
            assertFalse(a.findViewById(id).isEnabled());
        }
        assertEquals("Milk", ((TextView) a.findViewById(R.id.inputName)).getText().toString());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.btn_state_read_only).getVisibility());
        // Add does not finish the activity here.
        click(a, R.id.addOrReplaceButton);
        assertFalse(a.isFinishing());
    }
}

/*
 * Walks the copy flow from an open cart's list through the cart history screen into an earlier
 * cart's items, ticking rows and confirming, then hands each screen's result back by hand down the
 * chain and checks the open cart's list. Each test seeds an earlier cart with three items and an
 * empty open cart. The static helpers for laying out and reading rows, draining the looper and
 * reading dialog text are also imported by the search tests.
 */
package com.quavatia.babara.cart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.cart.CartDatabase;
import java.util.ArrayList;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Copying items of an earlier cart into the open cart. */
@RunWith(RobolectricTestRunner.class)
public class CopyFromEarlierCartTest {
    /**
     * Ids of the seeded earlier cart, whose items are copied, and of the empty cart they are
     * copied into.
     */
    private int earlier, open;

    @Before
    public void setUp() {
        CartDatabase db = CartDatabase.companion.getInstance();
        db.open(RuntimeEnvironment.getApplication());
        earlier = (int) db.insertCart("Earlier");
        // All three start unticked at count 1 and price 2; the order Milk, Bread, Eggs is what the
        // tests read back.
        for (String n : new String[] {"Milk", "Bread", "Eggs"}) db.insertItem(earlier, n, 0, 1, 2f, 0, "");
        open = (int) db.insertCart("Open");
    }

    @After
    public void tearDown() {
        CartDatabase.companion.release();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out again and reads the name of every row shown. */
    static List<String> rowNames(Activity a, RecyclerView rv) {
        // Lays out the whole window so the list is sized within its screen; only attached children
        // are read, so only rows laid out within the 1920-pixel pass are named.
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** As CartHistoryListActivity sends it when the earlier cart is tapped. */
    private BuyingHistoryListActivity earlierCart(boolean withTarget) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BuyingHistoryListActivity.class)
                .putExtra("CartID", earlier).putExtra("Name", "Earlier");
        if (withTarget) i.putExtra("TargetCartID", open);
        return Robolectric.buildActivity(BuyingHistoryListActivity.class, i).setup().get();
    }

    @Test
    public void tickedItemsReachTheOpenCartAfterTheDialogCloses() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BuyingListActivity.class)
                .putExtra("CartID", open).putExtra("State", 0).putExtra("Name", "Open");
        BuyingListActivity list = Robolectric.buildActivity(BuyingListActivity.class, start).setup().get();
        // History opens the cart list for a result; the test builds that screen from the sent
        // intent, as Robolectric starts no activity by itself.
        list.findViewById(R.id.btn_show_history).performClick();
        IntentForResult toCarts = shadowOf(list).getNextStartedActivityForResult();
        CartHistoryListActivity carts =
                Robolectric.buildActivity(CartHistoryListActivity.class, toCarts.intent).setup().get();
        RecyclerView cartRows = carts.findViewById(R.id.itemView);
        assertEquals(List.of("Earlier"), rowNames(carts, cartRows));  // the open, empty cart is not offered
        // Row 0 is the earlier cart, the only one listed.
        cartRows.getChildAt(0).performClick();
        IntentForResult toItems = shadowOf(carts).getNextStartedActivityForResult();
        BuyingHistoryListActivity hist =
                Robolectric.buildActivity(BuyingHistoryListActivity.class, toItems.intent).setup().get();

        RecyclerView rows = hist.findViewById(R.id.itemView);
        assertEquals(List.of("Milk", "Bread", "Eggs"), rowNames(hist, rows));
        // Ticks Milk and Eggs and leaves Bread out, so the copy is shown to be selective.
        rows.getChildAt(0).findViewById(R.id.check).performClick();
        rows.getChildAt(2).findViewById(R.id.check).performClick();
        hist.findViewById(R.id.addButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming copies the ticked rows and finishes the item screen with RESULT_OK.
        idle();
        assertTrue(hist.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hist).getResultCode());

        // Results are forwarded by hand with no data; the cart list finishes with RESULT_OK on
        // receiving one, passing it on to the buying list.
        shadowOf(carts).receiveResult(toItems.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(carts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(carts).getResultCode());

        // The buying list shows the copied items only after this result, in their original order.
        shadowOf(list).receiveResult(toCarts.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(List.of("Milk", "Eggs"), rowNames(list, list.findViewById(R.id.buying_recycler_view)));
    }

    @Test
    public void addWithNothingTickedShowsTheAlert() {
        BuyingHistoryListActivity hist = earlierCart(true);
        hist.findViewById(R.id.addButton).performClick();
        idle();
        // With no row ticked, add only alerts and leaves the screen open.
        assertEquals(hist.getString(R.string.empty_selection_message), message(ShadowDialog.getLatestDialog()));
        assertFalse(hist.isFinishing());
    }

    @Test
    public void refreshReloadsTheListAndStaysOpen() {
        BuyingHistoryListActivity hist = earlierCart(true);
        // Written straight to the database behind the open screen, so only a reload shows it.
        CartDatabase.companion.getInstance().insertItem(earlier, "Tea", 0, 1, 2f, 0, "");
        hist.findViewById(R.id.refreshButton).performClick();
        idle();
        assertFalse(hist.isFinishing());
        // Tea appears last and the screen stays open, so refresh reloads instead of finishing.
        assertEquals(List.of("Milk", "Bread", "Eggs", "Tea"), rowNames(hist, hist.findViewById(R.id.itemView)));
    }

    @Test
    public void selectAllTicksEveryRowAndMarksTheButton() {
        BuyingHistoryListActivity hist = earlierCart(true);
        View selectAll = hist.findViewById(R.id.selectAllButton);
        // One press ticks all three rows and leaves the button in its selected state.
        selectAll.performClick();
        RecyclerView rows = hist.findViewById(R.id.itemView);
        assertEquals(3, rowNames(hist, rows).size());
        for (int i = 0; i < 3; i++)
            assertTrue(((CheckBox) rows.getChildAt(i).findViewById(R.id.check)).isChecked());
        assertTrue(selectAll.isSelected());
    }

    @Test
    public void missingTargetCartShowsError1002() {
        BuyingHistoryListActivity hist = earlierCart(false);
        // Without TargetCartID the screen shows error 1002 at start and the add button is either
        // invisible or gone.
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("1002"));
        assertNotEquals(View.VISIBLE, hist.findViewById(R.id.addButton).getVisibility());
    }
}

/*
 * Exercises searching items from the toolbar of an open cart's list and of the item detail screen.
 * Setup seeds an earlier cart holding Milk and the open cart holding Milkshake, so the word ilk
 * matches both names. search submits the word through the SearchView and waits until either the
 * empty text or at least one result row shows; rows are then read with the shared layout helper.
 * From the list, ticked results can be saved into the open cart; the detail screen shows results
 * without tick boxes or a save footer.
 */
package com.quavatia.babara.cart;

import static com.quavatia.babara.cart.CopyFromEarlierCartTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.cart.CartDatabase;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** Searching other carts' items from a cart's list and from the item screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchListLayoutTest {
    /**
     * Id of the cart whose list is opened and into which results are saved.
     */
    private int open;

    @Before
    public void setUp() {
        CartDatabase db = CartDatabase.companion.getInstance();
        db.open(RuntimeEnvironment.getApplication());
        int earlier = (int) db.insertCart("Earlier");
        db.insertItem(earlier, "Milk", 0, 1, 2f, 0, "");
        open = (int) db.insertCart("Open");
        db.insertItem(open, "Milkshake", 0, 1, 3f, 0, "");
    }

    @After
    public void tearDown() {
        CartDatabase.companion.release();
    }

    private BuyingListActivity openCart() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BuyingListActivity.class)
                .putExtra("CartID", open).putExtra("State", 0).putExtra("Name", "Open");
        return Robolectric.buildActivity(BuyingListActivity.class, i).setup().get();
    }

    /** Types the word into the toolbar's SearchView and submits it, as the user does. */
    private static View search(Activity a, int toolbarId, String word) {
        // Drains work posted during setup before the toolbar menu is read.
        idle();
        MenuItem item = ((Toolbar) a.findViewById(toolbarId)).getMenu().findItem(R.id.action_search);
        // The item is expanded, then setQuery with true submits the word as the keyboard's search
        // key would.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(word, true);
        View empty = a.findViewById(R.id.searchEmptyData);
        RecyclerView rv = a.findViewById(R.id.searchRecyclerView);
        // Either outcome ends the wait: the empty text shown, or at least one result row.
        TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE
                || (rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0));
        // Returned so a test can check the empty text itself.
        return empty;
    }

    private static RecyclerView results(Activity a) {
        return a.findViewById(R.id.searchRecyclerView);
    }

    @Test
    public void otherCartsItemIsFoundTickedAndSaved() {
        BuyingListActivity list = openCart();
        search(list, R.id.main_toolbar, "ilk");
        RecyclerView rv = results(list);
        // Milkshake belongs to the open cart and is left out of its results; only the other cart's
        // Milk is listed.
        assertEquals(List.of("Milk"), rowNames(list, rv));
        assertEquals(View.VISIBLE, list.findViewById(R.id.searchListFooter).getVisibility());
        rv.getChildAt(0).findViewById(R.id.check).performClick();
        list.findViewById(R.id.btnSaveChecked).performClick();
        // Save asks for confirmation once a result is ticked, and the dialog may show later, so
        // the test waits for it.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The saved item follows the cart's own item.
        assertEquals(List.of("Milkshake", "Milk"),
                rowNames(list, list.findViewById(R.id.buying_recycler_view)));
    }

    @Test
    public void savingAlertsUntilAnyResultIsTicked() {
        CartDatabase db = CartDatabase.companion.getInstance();
        // A third cart adds Oat milk, so ilk now finds two results.
        db.insertItem((int) db.insertCart("Other"), "Oat milk", 0, 1, 2f, 0, "");
        BuyingListActivity list = openCart();
        search(list, R.id.main_toolbar, "ilk");
        list.findViewById(R.id.btnSaveChecked).performClick();
        idle();
        // Saving with nothing ticked alerts and writes nothing; the open cart still holds only
        // Milkshake.
        assertEquals(list.getString(R.string.alert_msg_check_for_use), message(ShadowDialog.getLatestDialog()));
        assertEquals(1, db.getBuyingItems(list, open, -1, 0, 0).size());

        RecyclerView rv = results(list);
        assertEquals(2, rowNames(list, rv).size());
        rv.getChildAt(1).findViewById(R.id.check).performClick();
        list.findViewById(R.id.btnSaveChecked).performClick();
        // Ticking the second result and saving again passes once the open cart holds two items.
        TestSupport.waitUntil(() -> db.getBuyingItems(list, open, -1, 0, 0).size() == 2);
    }

    @Test
    public void wordMatchingNothingShowsTheEmptyText() {
        BuyingListActivity list = openCart();
        // zzz matches no item, so the empty text is what ends the wait.
        assertEquals(View.VISIBLE, search(list, R.id.main_toolbar, "zzz").getVisibility());
    }

    @Test
    public void detailScreenBrowsesResultsWithoutSaveFooter() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BuyingItemDetailActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("EnableSearch", true);
        // EnableSearch true gives the detail screen the search action in its own toolbar.
        BuyingItemDetailActivity detail = Robolectric.buildActivity(BuyingItemDetailActivity.class, i).setup().get();
        search(detail, R.id.toolbar, "ilk");
        RecyclerView rv = results(detail);
        // Both seeded items match here, Milk and Milkshake.
        assertEquals(2, rowNames(detail, rv).size());
        // Results are for browsing only: no save footer and no tick box on rows.
        assertEquals(View.GONE, detail.findViewById(R.id.searchListFooter).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.check).getVisibility());
    }
}

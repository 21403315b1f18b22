/*
 * Checks the main screen's cart list: adding a cart lists it under the current local date and
 * tapping it opens that cart's buying list, and a long press with confirmation deletes a cart.
 * Rows are read after a manual layout pass, and the database singleton is released after each
 * test. The names helper is also used by the settings tests.
 */
package com.quavatia.babara.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.CartDatabase;
import app.model.Cart;
import app.ui.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void releaseDatabase() {
        CartDatabase.companion.release();
    }

    /** The cart names the list shows, after a layout pass. */
    static List<String> names(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.itemView);
        // measure(0, 0) is an unspecified spec of size 0, letting the list size itself before the
        // fixed 1080×1920 layout binds its rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static View row(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.itemView);
        // A name that is not shown gives index -1, and getChildAt then returns null.
        return list.getChildAt(names(main).indexOf(name));
    }

    @Test
    public void addedCartIsListedAndOpensItsBuyingList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The add button creates a cart at once, named by the local date text, with no dialog.
        main.findViewById(R.id.addButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String name = AppUtils.instance.localDateText(main);
        assertEquals(List.of(name), names(main));

        row(main, name).performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BuyingListActivity.class.getName(), next.getComponent().getClassName());
        // The only cart returned by getCarts(main, 0, 0) must be the one whose id the CartID extra
        // carries.
        Cart cart = (Cart) CartDatabase.companion.getInstance().getCarts(main, 0, 0).get(0);
        assertEquals(cart.getId(), next.getIntExtra("CartID", -1));
    }

    @Test
    public void confirmedDeleteRemovesTheCart() {
        CartDatabase db = CartDatabase.companion.getInstance();
        db.open(RuntimeEnvironment.getApplication());
        // Seeded before the activity starts, so its first load shows both carts.
        db.insertCart("Groceries");
        db.insertCart("Party");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A long press asks for confirmation; the positive button deletes.
        row(main, "Party").performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Groceries"), names(main));
        // Both the row and the stored cart are gone, leaving one of the two.
        assertEquals(1, db.countCarts());
    }
}

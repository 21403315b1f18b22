/*
 * Exercises CartDatabase against a real SQLite file under Robolectric, each test starting from a
 * deleted database and an opened singleton that tearDown releases. Helpers insert carts and items
 * and read names back, so most checks compare an ordered name list for a given state filter and
 * sort code. Item inserts, updates and deletes are checked against the cart's stored item count
 * and the total, bought and discount prices from getCartPrices. Other tests cover search across
 * carts, numbers under an Arabic-digit locale, reopening after release and upgrading a version 1
 * file.
 */
package app.cart;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.model.BuyingItem;
import app.model.Cart;
import app.model.CartItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CartDatabaseTest {
    private Context ctx;
    private CartDatabase db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Deleting the file before getInstance and open gives every test an empty database.
        ctx.deleteDatabase("CartBabara.db");
        db = CartDatabase.companion.getInstance();
        assertTrue(db.open(ctx));
    }

    @After
    public void tearDown() {
        // Releasing lets the next getInstance hand out a new object, as releaseThenReopenKeepsData
        // checks with assertNotSame.
        CartDatabase.companion.release();
    }

    private int cart(String name) {
        // The new cart's id, narrowed to int for the int-based calls; the tests expect it to be
        // positive.
        return (int) db.insertCart(name);
    }

    private void item(int cartId, String name, int state, int count, float price, int category) {
        // insertItem reports 1 for the inserted row; every item gets the description "d", which
        // later tests read back.
        assertEquals(1, db.insertItem(cartId, name, state, count, price, category, "d"));
    }

    private List<String> cartNames(int state, int sort) {
        List<String> names = new ArrayList<>();
        ArrayList<?> carts = db.getCarts(ctx, state, sort);
        // getCarts can return null, which this turns into an empty list.
        if (carts != null) for (Object c : carts) names.add(((Cart) c).getName());
        return names;
    }

    private List<String> itemNames(int cartId, int category, int state, int sort) {
        List<String> names = new ArrayList<>();
        // No null check: getBuyingItems returns null when nothing matches, so this is used only
        // where items are expected.
        for (Object i : db.getBuyingItems(ctx, cartId, category, state, sort)) names.add(((BuyingItem) i).getName());
        return names;
    }

    private void assertPrices(int cartId, float total, float bought, float discount) {
        Cart p = db.getCartPrices(cartId);
        assertEquals(total, p.getTotalPrice(), 0.001f);
        assertEquals(bought, p.getBuyingPrice(), 0.001f);
        assertEquals(discount, p.getBuyingDiscountPrice(), 0.001f);
    }

    private BuyingItem only(int cartId) {
        // Category -1 with state 0 selects every item in the cart, so this also checks the cart
        // holds exactly one item.
        ArrayList<?> items = db.getBuyingItems(ctx, cartId, -1, 0, 0);
        assertEquals(1, items.size());
        return (BuyingItem) items.get(0);
    }

    private ArrayList<CartDatabase.NewBuyingItem> items(String... names) {
        ArrayList<CartDatabase.NewBuyingItem> list = new ArrayList<>();
        for (String n : names) {
            CartDatabase.NewBuyingItem it = db.createBuyingItem();
            it.setName(n);
            // Each batch item costs 2 with category 3 and sets no count or description, so the
            // defaults can be checked.
            it.setPrice(2f);
            it.setCategory(3);
            list.add(it);
        }
        return list;
    }

    @Test
    public void insertCartAndGetCartsFilterByStateAndSort() {
        // Inserted as b, a, c so that name order and insertion order differ.
        int b = cart("b"), a = cart("a"), c = cart("c");
        assertTrue(a > 0 && b > 0 && c > 0 && a != b);
        item(b, "x", 0, 1, 1f, 0);
        item(b, "y", 0, 1, 1f, 0);
        item(c, "z", 0, 1, 1f, 0);
        // Sets b's state to 1; the null arguments leave its other fields as they are.
        assertEquals(1, db.updateCart(b, null, 1, null));
        Cart second = (Cart) db.getCarts(ctx, 0, 4).get(1);
        assertEquals(b, second.getId());
        assertEquals(2, second.getItemCount());
        // State 0 lists every cart; sort 4 is by name ascending and 5 descending. State 1 gives
        // only b and state 2 the carts still in state 0. Sorts 8 and 9 go by item count, which is
        // 2 for b, 1 for c and 0 for a.
        assertEquals(Arrays.asList("a", "b", "c"), cartNames(0, 4));
        assertEquals(Arrays.asList("c", "b", "a"), cartNames(0, 5));
        assertEquals(Arrays.asList("b"), cartNames(1, 4));
        assertEquals(Arrays.asList("a", "c"), cartNames(2, 4));
        assertEquals(Arrays.asList("b", "c", "a"), cartNames(0, 8));
        assertEquals(Arrays.asList("a", "c", "b"), cartNames(0, 9));
    }

    @Test
    public void insertItemAndGetBuyingItemsFilterSortAndNull() {
        int id = cart("c");
        // Insertion order ten, six, eight differs from line-total order 10, 8, 6, so the sorts can
        // be told apart.
        item(id, "ten", 1, 4, 2.5f, 1);   // line total 10
        item(id, "six", 0, 1, 6f, 2);     // 6
        item(id, "eight", -1, 8, 1f, 1);  // 8, state -1 keeps default 0
        BuyingItem ten = (BuyingItem) db.getBuyingItems(ctx, id, -1, 0, 4).get(0);
        assertEquals("ten", ten.getName());
        assertEquals(id, ten.getCartId());
        assertEquals(1, ten.getState());
        assertEquals(4, ten.getCount());
        assertEquals(2.5f, ten.getPrice(), 0f);
        assertEquals("d", ten.getDescription());
        assertEquals(1, ten.getCategory());
        assertEquals(3, ((Cart) db.getCarts(ctx, 0, 0).get(0)).getItemCount());
        // Category 1 holds ten and eight; sort 2 is by name, putting eight before ten. State 1
        // keeps only the bought ten, state 2 the unbought eight and six.
        assertEquals(Arrays.asList("eight", "ten"), itemNames(id, 1, 0, 2));
        assertEquals(Arrays.asList("ten"), itemNames(id, -1, 1, 2));
        assertEquals(Arrays.asList("eight", "six"), itemNames(id, -1, 2, 2));
        // Sort 4 is by line total descending (10, 8, 6) and 5 ascending.
        assertEquals(Arrays.asList("ten", "eight", "six"), itemNames(id, -1, 0, 4));
        assertEquals(Arrays.asList("six", "eight", "ten"), itemNames(id, -1, 0, 5));
        // Category 2 holds only the unbought six, so bought items there find nothing and the
        // result is null rather than an empty list, as for a cart with no items.
        assertNull(db.getBuyingItems(ctx, id, 2, 1, 0));
        assertNull(db.getBuyingItems(ctx, cart("empty"), -1, 0, 0));
    }

    @Test
    public void updateItemKeepsSentinelFieldsAndRecomputesPrices() {
        int id = cart("c");
        item(id, "milk", 0, 2, 3f, 4);
        int itemId = only(id).getId();
        assertPrices(id, 6f, 0f, 0f);
        // A null or empty name, -1 for state, count, price and category and a null description
        // keep the stored values: the first call only sets state 1 and the second, with a date
        // string, changes none of the checked fields.
        assertEquals(1, db.updateItem(id, itemId, null, 1, -1, -1.0f, -1, null, null));
        assertEquals(1, db.updateItem(id, itemId, "", -1, -1, -1.0f, -1, null, "2024-01-02 03:04:05"));
        BuyingItem same = only(id);
        assertEquals("milk", same.getName());
        assertEquals(1, same.getState());
        assertEquals(2, same.getCount());
        assertEquals(3f, same.getPrice(), 0f);
        assertEquals(4, same.getCategory());
        assertEquals("d", same.getDescription());
        // Bought is now 2 × 3 = 6, the whole total.
        assertPrices(id, 6f, 6f, 0f);

        assertEquals(1, db.updateItem(id, itemId, "tea", 0, 3, 2.5f, 5, "", null));
        BuyingItem changed = only(id);
        assertEquals("tea", changed.getName());
        assertEquals(0, changed.getState());
        assertEquals(3, changed.getCount());
        assertEquals(2.5f, changed.getPrice(), 0f);
        assertEquals(5, changed.getCategory());
        // Unlike an empty name, an empty description is stored.
        assertEquals("", changed.getDescription());
        // 3 × 2.5 = 7.5 total and nothing bought once state is 0 again; the item count stays 1
        // since an update adds no row.
        assertPrices(id, 7.5f, 0f, 0f);
        assertEquals(1, ((Cart) db.getCarts(ctx, 0, 0).get(0)).getItemCount());
        // An item id that does not exist updates no row and returns 0.
        assertEquals(0, db.updateItem(id, itemId + 99, "x", 1, 1, 1f, 1, "", null));
    }

    @Test
    public void deleteItemAdjustsCountAndPrices() {
        int id = cart("c");
        item(id, "a", 1, 2, 3f, 0);
        item(id, "b", 1, 1, 4f, 0);
        // Sort 2 is by name, so index 0 is item a.
        int aId = ((BuyingItem) db.getBuyingItems(ctx, id, -1, 0, 2).get(0)).getId();
        assertTrue(db.deleteItem(id, aId));
        assertEquals("b", only(id).getName());
        assertEquals(1, ((Cart) db.getCarts(ctx, 0, 0).get(0)).getItemCount());
        // Only b remains: 1 × 4 = 4, all of it bought.
        assertPrices(id, 4f, 4f, 0f);
        // A second delete returns false and leaves the item count at 1, not 0.
        assertFalse(db.deleteItem(id, aId));
        assertEquals(1, ((Cart) db.getCarts(ctx, 0, 0).get(0)).getItemCount());
    }

    @Test
    public void getCartPricesSumsTotalBoughtAndDiscount() {
        int id = cart("c");
        item(id, "a", 1, 2, 3f, 0);
        item(id, "coupon", 1, 1, -1f, 0);
        item(id, "b", 0, 1, 5f, 0);
        // Total 2 × 3 − 1 + 5 = 11 counts every line; bought 6 − 1 = 5 counts the state 1 lines;
        // discount −1 is the bought line with a negative price.
        assertPrices(id, 11f, 5f, -1f);
        int open = cart("open");
        item(open, "a", 0, 1, 5f, 0);
        assertPrices(open, 5f, 0f, 0f);
        // A cart without items gets zeros, an unknown id gets null.
        assertPrices(cart("empty"), 0f, 0f, 0f);
        assertNull(db.getCartPrices(999));
    }

    @Test
    public void countsTotalsAndSearchWorkUnderArabicDigits() {
        Locale device = Locale.getDefault();
        // The nu-arab extension makes default-locale number formatting use Arabic-Indic digits;
        // the finally block restores the device locale for later tests.
        Locale.setDefault(Locale.forLanguageTag("ar-EG-u-nu-arab"));
        try {
            int id = cart("c"), other = cart("other");
            item(id, "milk", 1, 2, 3f, 0);
            item(other, "milk", 0, 1, 1f, 0);
            assertPrices(id, 6f, 6f, 0f);
            assertEquals(1, ((Cart) db.getCarts(ctx, 0, 0).get(0)).getItemCount());
            // Excluding other leaves only the milk in c.
            assertEquals(id, db.searchItems(ctx, "milk", other).get(0).getCartId());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void insertItemsSkipsEmptyNamesAndRollsBackWhenNoneLeft() {
        int id = cart("c");
        // Empty and null names are skipped, so only a and b are stored.
        assertEquals(1, db.insertItems(id, items("a", "", null, "b")));
        assertEquals(Arrays.asList("a", "b"), itemNames(id, -1, 0, 2));
        BuyingItem a = (BuyingItem) db.getBuyingItems(ctx, id, -1, 0, 2).get(0);
        // Unset fields get count 1 and description ""; category 3 comes from the helper.
        assertEquals(1, a.getCount());
        assertEquals("", a.getDescription());
        assertEquals(3, a.getCategory());
        assertEquals(2, ((Cart) db.getCarts(ctx, 0, 0).get(0)).getItemCount());
        // 2 items × 1 × 2 = 4 total, nothing bought.
        assertPrices(id, 4f, 0f, 0f);

        int other = cart("other");
        // With every name skipped the call returns −1 and stores nothing.
        assertEquals(-1, db.insertItems(other, items("", null)));
        assertNull(db.getBuyingItems(ctx, other, -1, 0, 0));
        // By name, index 1 is other, whose item count is still 0.
        assertEquals(0, ((Cart) db.queryCarts(ctx, 0, 4, -1).get(1)).getItemCount());
    }

    @Test
    public void searchItemsAcrossCartsAndExcludingOne() {
        int a = cart("home"), b = cart("shop");
        item(a, "green apple", 1, 2, 1.5f, 7);
        item(b, "apple pie", 0, 1, 4f, 0);
        item(b, "bread", 0, 1, 2f, 0);
        // The term matches inside names, finding green apple and apple pie in two carts.
        assertEquals(2, db.searchItems(ctx, "apple", -1).size());
        // Passing b's id leaves out b's items; −1 leaves out none.
        ArrayList<CartItem> hits = db.searchItems(ctx, "apple", b);
        assertEquals(1, hits.size());
        CartItem hit = hits.get(0);
        assertEquals(a, hit.getCartId());
        assertEquals("home", hit.getCartName());
        assertEquals("green apple", hit.getItemName());
        assertEquals(1, hit.getItemState());
        assertEquals(2, hit.getItemCount());
        assertEquals(1.5f, hit.getItemPrice(), 0f);
        assertEquals("d", hit.getItemDescription());
        assertEquals(7, hit.getItemCategory());
        // No match gives null, not an empty list.
        assertNull(db.searchItems(ctx, "kiwi", -1));
    }

    @Test
    public void queryCartsLeavesOutGivenAndEmptyCarts() {
        int a = cart("a"), b = cart("b");
        cart("empty");
        item(a, "x", 0, 1, 1f, 0);
        item(b, "y", 0, 1, 1f, 0);
        // Of a, b and empty, a is excluded by id and empty holds no items, leaving b.
        ArrayList<?> carts = db.queryCarts(ctx, 0, 4, a);
        assertEquals(1, carts.size());
        assertEquals(b, ((Cart) carts.get(0)).getId());
    }

    @Test
    public void deleteCartRemovesItsItems() {
        int a = cart("a"), b = cart("b");
        item(a, "milk", 0, 1, 1f, 0);
        item(b, "milk", 0, 1, 1f, 0);
        assertTrue(db.deleteCart(a));
        // a's items are gone; only b's milk is still found.
        assertNull(db.getBuyingItems(ctx, a, -1, 0, 0));
        assertEquals(1, db.searchItems(ctx, "milk", -1).size());
        assertFalse(db.deleteCart(a));
    }

    @Test
    public void countCartsCountsRows() {
        assertEquals(0, db.countCarts());
        cart("a");
        cart("b");
        assertEquals(2, db.countCarts());
    }

    @Test
    public void releaseThenReopenKeepsData() {
        int id = cart("kept");
        // The file is not deleted, so its rows stay for the next instance.
        CartDatabase.companion.release();
        CartDatabase again = CartDatabase.companion.getInstance();
        assertNotSame(db, again);
        // An instance not yet opened counts 0 carts even though rows exist.
        assertEquals(0, again.countCarts());
        assertTrue(again.open(ctx));
        db = again;
        assertEquals(Arrays.asList("kept"), cartNames(0, 0));
        // The reopened cart keeps its id.
        assertEquals(id, ((Cart) db.getCarts(ctx, 0, 0).get(0)).getId());
    }

    @Test
    public void helperCloseClosesTheDatabaseItOpened() {
        CartSqliteHelper helper = new CartSqliteHelper(ctx);
        SQLiteDatabase opened = helper.getWritableDatabase();
        helper.close();
        assertFalse(opened.isOpen());
    }

    @Test
    public void upgradeFromVersionOneAddsDiscountColumn() {
        // Releases the singleton, then rebuilds the file by hand with the version 1 schema, whose
        // tb_cart has no discount column.
        CartDatabase.companion.release();
        ctx.deleteDatabase("CartBabara.db");
        java.io.File file = ctx.getDatabasePath("CartBabara.db");
        // openOrCreateDatabase needs the databases directory to exist.
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE tb_cart (cart_id INTEGER PRIMARY KEY AUTOINCREMENT, cart_name TEXT NOT NULL,"
                + " cart_state INTEGER NOT NULL DEFAULT 0, cart_created_date TIMESTAMP NOT NULL DEFAULT '0000-00-00 00:00:00',"
                + " cart_completed_date TIMESTAMP NULL, cart_item_count INTEGER NOT NULL DEFAULT 0,"
                + " cart_total_price REAL NULL, cart_buying_price REAL NULL)");
        v1.execSQL("CREATE TABLE tb_buying_item (item_id INTEGER PRIMARY KEY AUTOINCREMENT, cart_id INTEGER,"
                + " item_name TEXT NOT NULL, item_state INTEGER NOT NULL DEFAULT 0, item_count INTEGER NOT NULL DEFAULT 1,"
                + " item_price REAL NOT NULL DEFAULT 0, item_desc TEXT NULL,"
                + " item_created_date TIMESTAMP NOT NULL DEFAULT '0000-00-00 00:00:00',"
                + " item_completed_date TIMESTAMP NOT NULL DEFAULT '0000-00-00 00:00:00',"
                + " item_category INTEGER NOT NULL DEFAULT 0)");
        v1.execSQL("INSERT INTO tb_cart (cart_name) VALUES ('old')");
        // Stamping version 1 makes the later open take the upgrade path.
        v1.setVersion(1);
        v1.close();

        db = CartDatabase.companion.getInstance();
        assertTrue(db.open(ctx));
        // The cart written before the upgrade is still there.
        Cart old = (Cart) db.getCarts(ctx, 0, 0).get(0);
        assertEquals("old", old.getName());
        item(old.getId(), "coupon", 1, 1, -2f, 0);
        // A bought −2 coupon shows −2 as bought and as discount, which needs the discount column
        // the upgrade adds.
        assertPrices(old.getId(), 0f, -2f, -2f);
    }
}

/*
 * Wraps one SQLite database of carts and their buying items behind a process-wide instance that
 * the companion hands out. Callers must call open with a Context before other calls do any work;
 * until then most methods return an empty result (false, null, 0 or -1). Reads build a query from
 * filter and sort codes, then map each cursor row by column position into Cart, BuyingItem or
 * CartItem objects, with stored dates formatted for the given Context. Item writes share a
 * transaction with updates to the owning cart's item count and its recomputed price sums, so the
 * cart summary columns change only if every step succeeds.
 */
package app.cart;

import app.model.BuyingItem;
import app.model.Cart;
import app.model.CartItem;
import app.ui.AppUtils;
import app.ui.DbColumns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class CartDatabase {
    /**
     * Read and written only through getInstance and setInstance; volatile so the double-checked
     * creation in Companion.getInstance sees a fully set reference.
     */
    private static volatile CartDatabase instance;

    public static final Companion companion = new Companion();

    /**
     * Null until open succeeds and again after close; isOpen checks both for null and for the
     * handle's own open state.
     */
    private SQLiteDatabase database;

    private CartDatabase() {
    }

    /**
     * Clearing the field makes isOpen false, so later calls return their empty results until open
     * is called again.
     */
    public final void close() {
        SQLiteDatabase db = database;
        if (db != null) {
            db.close();
        }
        database = null;
    }

    public final NewBuyingItem createBuyingItem() {
        return new NewBuyingItem();
    }

    /**
     * Returns true only when the item row is removed, the cart's count drops by one and its price
     * sums are recomputed. If any step fails, the method returns before setTransactionSuccessful
     * and endTransaction rolls back all three. cartId is not read from the deleted row, so the
     * caller must pass the item's owning cart.
     */
    public final boolean deleteItem(int cartId, int itemId) {
        if ((itemId < 0) || (cartId < 0) || !isOpen()) {
            return false;
        }

        SQLiteDatabase db = database;
        db.beginTransaction();
        try {
            SQLiteDatabase txDb = database;
            if (txDb.delete("tb_buying_item", "item_id=" + itemId, null) <= 0) {
                return false;
            }

            // A negative delta makes updateCartItemCount emit "cart_item_count - 1".
            if (updateCartItemCount(cartId, -1) <= 0) {
                return false;
            }

            if (updateCartPrices(cartId) <= 0) {
                return false;
            }

            SQLiteDatabase txDb2 = database;
            txDb2.setTransactionSuccessful();
            return true;
        } finally {
            SQLiteDatabase txDb = database;
            txDb.endTransaction();
        }
    }

    /**
     * Removes the cart row first and only then its items; if no cart row matched, the items are
     * left and false is returned. The two deletes run without a transaction, and the item delete's
     * count is not checked, so a cart with no items still returns true.
     */
    public final boolean deleteCart(int cartId) {
        if (cartId < 0) {
            return false;
        }
        if (!isOpen()) {
            return false;
        }

        SQLiteDatabase db = database;
        int r = db.delete("tb_cart", "cart_id=" + cartId, null);
        if (r <= 0) {
            return false;
        }

        SQLiteDatabase txDb = database;
        txDb.delete("tb_buying_item", "cart_id=" + cartId, null);
        return true;
    }

    /**
     * Returns the items of one cart, filtered by category and state codes (-1 means no filter) and
     * ordered by the sort code. Returns null, not an empty list, when no row matches or the
     * database is closed. Columns are read by position, so DbColumns' item column list must follow
     * the order of indices 0 to 9 used below.
     */
    public final ArrayList getBuyingItems(Context context, int cartId, int category, int state, int sort) {
        if (!isOpen()) {
            return null;
        }

        SQLiteDatabase db = database;
        if (db == null) {
            return null;
        }

        Cursor c = db.query(
                "tb_buying_item",
                DbColumns.instance.getItemColumns(),
                buildItemWhere(cartId, category, state),
                null,
                null,
                null,
                itemSortOrder(sort)
        );
        if (c == null) {
            return null;
        }

        try {
            BuyingItem item;
            int count = c.getCount();
            ArrayList items;

            if (count > 0) {
                items = new ArrayList(count);
                c.moveToFirst();
                for (int n = 0; n < count; n++) {
                    item = new BuyingItem();
                    item.setId(c.getInt(0));
                    item.setCartId(c.getInt(1));
                    item.setName(c.getString(2));
                    item.setState(c.getInt(3));
                    item.setCount(c.getInt(4));
                    item.setPrice(c.getFloat(5));
                    item.setDescription(c.getString(6));
                    // Both date strings pass through formatStoredDateTime with the Context, so the
                    // item holds the formatted text rather than the stored string.
                    item.setCreatedDate(AppUtils.instance.formatStoredDateTime(context, c.getString(7)));
                    item.setCompletedDate(AppUtils.instance.formatStoredDateTime(context, c.getString(8)));
                    item.setCategory(c.getInt(9));
                    items.add(item);
                    c.moveToNext();
                }
            } else {
                items = null;
            }

            return items;
        } finally {
            c.close();
        }
    }

    /**
     * Counts every cart row regardless of state; returns 0 both when there are none and when the
     * database is closed.
     */
    public final int countCarts() {
        int count;
        if (!isOpen()) {
            return 0;
        }

        SQLiteDatabase db = database;
        if (db != null) {
            Cursor c = db.rawQuery("SELECT COUNT(cart_id) FROM tb_cart", null);
            if (c == null) {
                return 0;
            }

            try {
                // An aggregate COUNT without GROUP BY always yields exactly one row, so the result
                // of moveToFirst needs no check.
                c.moveToFirst();
                count = c.getInt(0);
            } finally {
                c.close();
            }

            return count;
        }

        return 0;
    }

    /**
     * Passing -1 as excludeCartId adds no exclusion, so buildCartWhere filters by state alone.
     */
    public final ArrayList getCarts(Context context, int state, int sort) {
        return queryCarts(context, state, sort, -1);
    }

    /**
     * Lists carts matching the state code, ordered by the sort code. An excludeCartId other than
     * -1 also drops that cart and every cart with no items (see buildCartWhere). Returns null when
     * nothing matches, and columns 0 to 8 are read by position against DbColumns' cart column
     * list.
     */
    public final ArrayList queryCarts(Context context, int state, int sort, int excludeCartId) {
        ArrayList cartArrayList;
        if (!isOpen()) {
            return null;
        }

        SQLiteDatabase db = database;
        if (db == null) {
            return null;
        }

        Cursor c = db.query(
                "tb_cart",
                DbColumns.instance.getCartColumns(),
                buildCartWhere(state, excludeCartId),
                null,
                null,
                null,
                cartSortOrder(sort)
        );
        if (c == null) {
            return null;
        }

        try {
            int count = c.getCount();
            if (count > 0) {
                cartArrayList = new ArrayList(count);
                c.moveToFirst();
                for (int n = 0; n < count; n++) {
                    Cart cart = new Cart();
                    cart.setId(c.getInt(0));
                    cart.setName(c.getString(1));
                    cart.setState(c.getInt(2));
                    cart.setCreatedDate(AppUtils.instance.formatStoredDateTime(context, c.getString(3)));
                    cart.setCompletedDate(AppUtils.instance.formatStoredDateTime(context, c.getString(4)));
                    cart.setItemCount(c.getInt(5));
                    cart.setTotalPrice(c.getFloat(6));
                    cart.setBuyingPrice(c.getFloat(7));
                    cart.setBuyingDiscountPrice(c.getFloat(8));
                    cartArrayList.add(cart);
                    c.moveToNext();
                }
            } else {
                cartArrayList = null;
            }

            return cartArrayList;
        } finally {
            c.close();
        }
    }

    /**
     * Returns a Cart holding only the three price sums of one cart, with every other field left at
     * its default. Returns null for a negative id, a closed database or no matching row.
     */
    public final Cart getCartPrices(int cartId) {
        Cart prices = null;
        if (cartId < 0) {
            return null;
        }

        if (!isOpen()) {
            return null;
        }

        SQLiteDatabase db = database;
        if (db == null) {
            return null;
        }

        Cursor c = db.query(
                "tb_cart",
                DbColumns.instance.getCartPriceColumns(),
                "cart_id=" + cartId,
                null,
                null,
                null,
                null
        );
        if (c == null) {
            return null;
        }

        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                Cart cart = new Cart();
                cart.setTotalPrice(c.getFloat(0));
                cart.setBuyingPrice(c.getFloat(1));
                cart.setBuyingDiscountPrice(c.getFloat(2));
                prices = cart;
            }
        } finally {
            c.close();
        }

        return prices;
    }

    /**
     * Finds items in any cart whose name contains the query, joins each with its cart's name and
     * dates, and orders them newest item first; -1 as excludeCartId searches every cart. The query
     * is wrapped in % wildcards, and SQLite's LIKE ignores ASCII case, so "milk" matches "Oat
     * Milk". Returns null for a null or empty query, a closed database or no match.
     */
    public final ArrayList<CartItem> searchItems(Context context, String query, int excludeCartId) {
        Cursor c;
        ArrayList cartItems = null;

        if (query == null || query.length() == 0) {
            return null;
        }

        if (!isOpen()) {
            return null;
        }

        // Only the integer id is formatted into the SQL, with Locale.ROOT's ASCII digits whatever
        // the device's language; the user text always goes through the ? binding.
        if (excludeCartId != -1) {
            SQLiteDatabase db = database;

            // %1$d is the only placeholder and takes excludeCartId; Arrays.copyOf with the same
            // length just passes the one-element array as the varargs.
            String format = String.format(
                    Locale.ROOT,
                    "SELECT c.cart_id, c.cart_name, c.cart_created_date, c.cart_completed_date, b.item_id, b.item_name, b.item_state, b.item_count, b.item_price, b.item_desc, b.item_category FROM tb_buying_item b, tb_cart c WHERE b.cart_id = c.cart_id AND c.cart_id <> %1$d AND b.item_name LIKE ? ORDER BY b.item_created_date DESC",
                    Arrays.copyOf(new Object[]{Integer.valueOf(excludeCartId)}, 1)
            );

            c = db.rawQuery(format, new String[]{"%" + query + "%"});
        } else {
            SQLiteDatabase db = database;

            c = db.rawQuery(
                    "SELECT c.cart_id, c.cart_name, c.cart_created_date, c.cart_completed_date, b.item_id, b.item_name, b.item_state, b.item_count, b.item_price, b.item_desc, b.item_category FROM tb_buying_item b, tb_cart c WHERE b.cart_id = c.cart_id AND b.item_name LIKE ? ORDER BY b.item_created_date DESC",
                    new String[]{"%" + query + "%"});
        }

        if (c == null) {
            return null;
        }

        // Indices 0 to 10 follow the SELECT list: cart fields first, then item fields.
        int count = c.getCount();
        if (count > 0) {
            cartItems = new ArrayList(count);
            c.moveToFirst();
            for (int idx = 0; idx < count; idx++) {
                CartItem item = new CartItem();
                item.setCartId(c.getInt(0));
                item.setCartName(c.getString(1));
                item.setCartCreatedDate(AppUtils.instance.formatStoredDateTime(context, c.getString(2)));
                item.setCartCompletedDate(AppUtils.instance.formatStoredDateTime(context, c.getString(3)));
                item.setItemId(c.getInt(4));
                item.setItemName(c.getString(5));
                item.setItemState(c.getInt(6));
                item.setItemCount(c.getInt(7));
                item.setItemPrice(c.getFloat(8));
                item.setItemDescription(c.getString(9));
                item.setItemCategory(c.getInt(10));
                cartItems.add(item);
                c.moveToNext();
            }
        }

        c.close();
        return cartItems;
    }

    /**
     * Returns 1 when the item row is inserted and the cart's count and price sums are updated in
     * the same transaction, otherwise -1 with everything rolled back. An itemState of -1 leaves
     * the column out, so the table default 0 applies. The created date is stamped with the current
     * time, and item_completed_date takes its column default.
     */
    public final int insertItem(int cartId, String itemName, int itemState, int itemCount, float itemPrice, int itemCategory, String itemDesc) {
        if (!isOpen()) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("cart_id", Integer.valueOf(cartId));
        if (itemState != -1) {
            values.put("item_state", Integer.valueOf(itemState));
        }
        values.put("item_name", itemName);
        values.put("item_count", Integer.valueOf(itemCount));
        values.put("item_price", Float.valueOf(itemPrice));
        values.put("item_desc", itemDesc);
        values.put("item_created_date", AppUtils.instance.currentDateTimeText());
        values.put("item_category", Integer.valueOf(itemCategory));

        SQLiteDatabase db = database;
        db.beginTransaction();
        try {
            SQLiteDatabase txDb = database;
            if (txDb.insert("tb_buying_item", null, values) == -1) {
                return -1;
            }

            if (updateCartItemCount(cartId, 1) <= 0) {
                return -1;
            }

            if (updateCartPrices(cartId) <= 0) {
                return -1;
            }

            SQLiteDatabase txDb2 = database;
            txDb2.setTransactionSuccessful();
            return 1;
        } finally {
            SQLiteDatabase txDb = database;
            txDb.endTransaction();
        }
    }

    /**
     * Inserts a batch of NewBuyingItem entries into one cart, each with count 1 and an empty
     * string for a null description. It then adds the number actually inserted to the cart's count
     * and recomputes the sums, all in one transaction. Entries with a null or empty name are
     * skipped: three entries with one unnamed insert 2 rows and add 2 to the count. If every entry
     * is skipped, insertedCount stays 0, updateCartItemCount returns 0 and the call returns -1.
     * Each element is cast, so the list must hold NewBuyingItem objects.
     */
    public final int insertItems(int cartId, ArrayList items) {
        if ((cartId == -1) || items == null || items.isEmpty()) {
            return -1;
        }
        if (!isOpen()) {
            return -1;
        }

        SQLiteDatabase db = database;
        db.beginTransaction();
        try {
            int insertedCount = 0;
            int itemsSize = items.size();
            for (int i = 0; i < itemsSize; i++) {
                NewBuyingItem buyingItem = (NewBuyingItem) items.get(i);
                CharSequence name = buyingItem.getName();
                if (name == null || name.length() == 0) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("cart_id", Integer.valueOf(cartId));
                values.put("item_name", buyingItem.getName());
                values.put("item_count", Integer.valueOf(1));
                values.put("item_price", Float.valueOf(buyingItem.getPrice()));
                values.put("item_desc", buyingItem.getDescription() != null ? buyingItem.getDescription() : "");
                values.put("item_created_date", AppUtils.instance.currentDateTimeText());
                values.put("item_category", Integer.valueOf(buyingItem.getCategory()));
                SQLiteDatabase txDb = database;
                if (txDb.insert("tb_buying_item", null, values) == -1) {
                    return -1;
                }
                insertedCount++;
            }
            if (updateCartItemCount(cartId, insertedCount) <= 0) {
                return -1;
            }
            if (updateCartPrices(cartId) <= 0) {
                return -1;
            }
            SQLiteDatabase txDb = database;
            txDb.setTransactionSuccessful();
            return 1;
        } finally {
            SQLiteDatabase txDb = database;
            txDb.endTransaction();
        }
    }

    /**
     * Returns the new cart_id from SQLiteDatabase.insert, or -1 on failure or a closed database.
     * State and item count take their column defaults of 0, and the price columns stay NULL until
     * an item write recomputes them.
     */
    public final long insertCart(String cartName) {
        if (!isOpen()) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("cart_name", cartName);
        values.put("cart_created_date", AppUtils.instance.currentDateTimeText());
        SQLiteDatabase db = database;
        return db.insert("tb_cart", null, values);
    }

    /**
     * A call while already open returns true without creating a helper. If getting the writable
     * database throws, the handle from getReadableDatabase is kept instead, and an exception from
     * that second call propagates to the caller.
     */
    public final boolean open(Context context) {
        if (!isOpen()) {
            CartSqliteHelper helper = new CartSqliteHelper(context);
            try {
                database = helper.getWritableDatabase();
            } catch (Exception e) {
                // fall back to a read-only database
                database = helper.getReadableDatabase();
            }
            // Reports false when the helper returned no open handle.
            if (!isOpen()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Updates only the fields given. State, count, category and price of -1, a null description,
     * and a null or empty name or completed date each leave that column unchanged, so a price of
     * -1.0 cannot be stored through this method. An empty description string does set the column
     * to empty. The row update and the recomputation of cartId's price sums share a transaction,
     * and cartId is not checked against the item's row. The cart's item count is left alone
     * because no row is added or removed. Returns 1 on success and 0 otherwise.
     */
    public final int updateItem(int cartId, int itemId, String itemName, int itemState, int itemCount, float itemPrice, int itemCategory, String itemDesc, String itemCompletedDate) {
        if ((itemId < 0) || !isOpen()) {
            return 0;
        }

        ContentValues values = new ContentValues();
        if (itemName != null && itemName.length() != 0) {
            values.put("item_name", itemName);
        }
        if (itemState != -1) {
            values.put("item_state", Integer.valueOf(itemState));
        }
        if (itemCount != -1) {
            values.put("item_count", Integer.valueOf(itemCount));
        }
        if (itemPrice != -1.0f) {
            values.put("item_price", Float.valueOf(itemPrice));
        }
        if (itemDesc != null) {
            values.put("item_desc", itemDesc);
        }
        if (itemCompletedDate != null && itemCompletedDate.length() != 0) {
            values.put("item_completed_date", itemCompletedDate);
        }
        if (itemCategory != -1) {
            values.put("item_category", Integer.valueOf(itemCategory));
        }

        SQLiteDatabase db = database;
        db.beginTransaction();
        try {
            SQLiteDatabase txDb = database;
            if (txDb.update("tb_buying_item", values, "item_id=" + itemId, null) <= 0) {
                return 0;
            }

            if (updateCartPrices(cartId) <= 0) {
                return 0;
            }

            SQLiteDatabase txDb2 = database;
            txDb2.setTransactionSuccessful();
            return 1;
        } finally {
            SQLiteDatabase txDb = database;
            txDb.endTransaction();
        }
    }

    /**
     * Uses the same sentinels as updateItem: an empty name or completed date, or a state of -1,
     * leaves that column unchanged. Returns the number of rows updated, which is 0 for a negative
     * id, a closed database or no such cart. Count and price columns are not touched here.
     */
    public final int updateCart(int cartId, String cartName, int cartState, String cartCompletedDate) {
        if (cartId < 0 || !isOpen()) {
            return 0;
        }
        ContentValues values = new ContentValues();
        if (cartName != null && cartName.length() != 0) {
            values.put("cart_name", cartName);
        }
        if (cartCompletedDate != null && cartCompletedDate.length() != 0) {
            values.put("cart_completed_date", cartCompletedDate);
        }
        if (cartState != -1) {
            values.put("cart_state", Integer.valueOf(cartState));
        }
        SQLiteDatabase db = database;
        return db.update("tb_cart", values, "cart_id=" + cartId, null);
    }

    /**
     * State code 1 selects cart_state 1 and code 2 selects cart_state 0; -1 or any other code adds
     * no state filter. Example: state 2 with excludeCartId 7 gives "cart_state=0 AND cart_id <> 7
     * AND cart_item_count > 0". Returns null when no condition applies, which the query takes as
     * all rows.
     */
    private final String buildCartWhere(int cartState, int excludeCartId) {
        StringBuilder where = new StringBuilder();
        if (cartState != -1) {
            if (cartState == 1) {
                where.append("cart_state=").append(1);
            } else if (cartState == 2) {
                where.append("cart_state=").append(0);
            }
        }
        if (excludeCartId != -1) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("cart_id <> ").append(excludeCartId).append(" AND cart_item_count > 0");
        }
        if (where.length() > 0) {
            return where.toString();
        }
        return null;
    }

    /**
     * Maps sort codes 0 to 9 to ORDER BY clauses, and any other code returns null, leaving row
     * order to SQLite. Codes 2 and 3 put cart_state 1 before 0 and only then order by completion
     * date.
     */
    private final String cartSortOrder(int sort) {
        switch (sort) {
            case 0: return "cart_created_date DESC";
            case 1: return "cart_created_date ASC";
            case 2: return "cart_state DESC, cart_completed_date DESC";
            case 3: return "cart_state DESC, cart_completed_date ASC";
            case 4: return "cart_name ASC";
            case 5: return "cart_name DESC";
            case 6: return "cart_buying_price DESC";
            case 7: return "cart_buying_price ASC";
            case 8: return "cart_item_count DESC";
            case 9: return "cart_item_count ASC";
            default: return null;
        }
    }

    /**
     * Always restricts to one cart, so the result is never null; category -1 and states other than
     * 1 or 2 add nothing. Example: cartId 4, category 2, state 2 gives "cart_id=4 AND
     * item_category=2 AND item_state=0".
     */
    private final String buildItemWhere(int cartId, int category, int state) {
        StringBuilder where = new StringBuilder();
        where.append("cart_id=").append(cartId);
        if (category != -1) {
            where.append(" AND item_category=").append(category);
        }
        if (state != -1) {
            if (state == 1) {
                where.append(" AND item_state=").append(1);
            } else if (state == 2) {
                where.append(" AND item_state=").append(0);
            }
        }
        String wheres = where.toString();
        return wheres;
    }

    /**
     * Codes 4 and 5 order by price times count. Ties under those codes, and equal names under
     * codes 2 and 3, fall back to oldest first. Any code other than 1 to 5 gives oldest first.
     */
    private final String itemSortOrder(int sort) {
        switch (sort) {
            case 1: return "item_created_date DESC";
            case 2: return "item_name ASC, item_created_date ASC";
            case 3: return "item_name DESC, item_created_date ASC";
            case 4: return "(item_price * item_count) DESC, item_created_date ASC";
            case 5: return "(item_price * item_count) ASC, item_created_date ASC";
            default: return "item_created_date ASC";
        }
    }

    /**
     * Both checks are needed: the field is null before open and after close, and a held handle can
     * still report closed.
     */
    private final boolean isOpen() {
        SQLiteDatabase db = database;
        return db != null && db.isOpen();
    }

    /**
     * Adds itemCount to the cart's stored count with one UPDATE, and a negative value subtracts.
     * Returns 1 once the statement runs, even when no cart row matches, and 0 for a negative id, a
     * zero delta or a closed database. The sign is written as a separate operator, so the
     * formatted number is never negative: -1 for cart 3 gives "cart_item_count - 1 WHERE cart_id =
     * 3".
     */
    private final int updateCartItemCount(int cartId, int itemCount) {
        String str;
        if (cartId < 0) {
            return 0;
        }
        if (itemCount == 0) {
            return 0;
        }
        if (!isOpen()) {
            return 0;
        }
        if (itemCount < 0) {
            str = String.format(Locale.ROOT,
                    "UPDATE tb_cart SET cart_item_count = cart_item_count %1$s %2$d WHERE cart_id = %3$d",
                    Arrays.copyOf(new Object[]{"-", Integer.valueOf(-itemCount), Integer.valueOf(cartId)}, 3));
        } else {
            str = String.format(Locale.ROOT,
                    "UPDATE tb_cart SET cart_item_count = cart_item_count %1$s %2$d WHERE cart_id = %3$d",
                    Arrays.copyOf(new Object[]{"+", Integer.valueOf(itemCount), Integer.valueOf(cartId)}, 3));
        }
        SQLiteDatabase db = database;
        db.execSQL(str);
        return 1;
    }

    /**
     * Recomputes three sums of item_price * item_count for one cart. The total covers
     * positive-price items, the buying sum covers state-1 items, and the discount covers state-1
     * items with negative prices. Example: items (2.5 x 2, state 1) and (-1 x 1, state 1) give
     * total 5, buying 4 and discount -1. SUM over no rows yields NULL, so a cart with no matching
     * items gets NULL rather than 0. Returns 1 whenever the statement runs.
     */
    private final int updateCartPrices(int cartId) {
        if (cartId < 0) {
            return 0;
        }
        if (!isOpen()) {
            return 0;
        }
        String format = String.format(
                Locale.ROOT,
                "UPDATE tb_cart SET cart_total_price = (SELECT SUM(item_price * item_count) FROM tb_buying_item WHERE cart_id = %1$d AND item_price > 0), cart_buying_price = (SELECT SUM(item_price * item_count) FROM tb_buying_item WHERE cart_id = %1$d AND item_state = 1), cart_buying_discount_price = (SELECT SUM(item_price * item_count) FROM tb_buying_item WHERE cart_id = %1$d AND item_state = 1 AND item_price < 0) WHERE cart_id = %1$d",
                Arrays.copyOf(new Object[]{Integer.valueOf(cartId)}, 1)
        );
        SQLiteDatabase db = database;
        db.execSQL(format);
        return 1;
    }

    /**
     * Raw accessor that may return null; Companion.getInstance creates the instance on demand.
     */
    public static final CartDatabase getInstance() {
        return instance;
    }

    public static final void setInstance(CartDatabase cartDatabase) {
        instance = cartDatabase;
    }

    /**
     * Holds the four fields insertItems reads for each entry; no count is carried, and insertItems
     * stores each item with count 1.
     */
    public static final class NewBuyingItem {
        private int category;
        private String description;
        private String name;
        private float price;

        public final int getCategory() {
            return this.category;
        }

        public final String getDescription() {
            return this.description;
        }

        public final String getName() {
            return this.name;
        }

        public final float getPrice() {
            return this.price;
        }

        public final void setCategory(int i) {
            this.category = i;
        }

        public final void setDescription(String str) {
            this.description = str;
        }

        public final void setName(String str) {
            this.name = str;
        }

        public final void setPrice(float f) {
            this.price = f;
        }
    }

    public static final class Companion {

        // lazily created singleton with double-checked locking
        public final CartDatabase getInstance() {
            CartDatabase instance = CartDatabase.getInstance();
            if (instance == null) {
                CartDatabase db;
                // The unsynchronized read before this lets calls after creation skip the lock. The
                // second read inside it stops two threads that both saw null from creating two
                // instances.
                synchronized (this) {
                    db = CartDatabase.getInstance();
                    if (db == null) {
                        db = new CartDatabase();
                        CartDatabase.setInstance(db);
                    }
                }
                return db;
            }
            return instance;
        }

        /**
         * Closes the database and clears the instance, so the next getInstance creates a new
         * unopened one that needs open again.
         */
        public final void release() {
            CartDatabase instance = CartDatabase.getInstance();
            if (instance != null) {
                instance.close();
            }
            setInstance(null);
        }

        private Companion() {
        }
    }
}
